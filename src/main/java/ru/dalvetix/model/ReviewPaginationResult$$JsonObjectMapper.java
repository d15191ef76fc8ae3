/*
 * Maps a paged list of reviews to and from JSON. The reviews key is handled here as an array of
 * Review objects, and every other key goes to the mapper of PaginationResult, so the page fields
 * and the list share one JSON object. Both mappers are looked up once through LoganSquare when the
 * class loads.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

import ru.dalvetix.api.results.PaginationResult;
import ru.dalvetix.model.marketplace.Review;

public final class ReviewPaginationResult$$JsonObjectMapper extends JsonMapper<ReviewPaginationResult> {

  public static final JsonMapper<PaginationResult> parentObjectMapper = LoganSquare.mapperFor(PaginationResult.class);
  public static final JsonMapper<Review> RU_SALON_MODEL_MARKETPLACE_REVIEW__JSONOBJECTMAPPER = LoganSquare.mapperFor(Review.class);

  @Override
  public ReviewPaginationResult parse(JsonParser jsonParser) throws IOException {
    ReviewPaginationResult object = new ReviewPaginationResult();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each key's value is parsed and any unread nested value is then skipped, so unknown keys do
    // not break the loop.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ReviewPaginationResult object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("reviews".equals(fieldName)) {
      ArrayList<Review> collection2;
      // Only an array gives a list. A JSON null or any other value sets reviews to null, and an
      // empty array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        collection2 = new ArrayList<Review>();
        // Each nextToken moves onto one element, which the Review mapper parses; whatever it
        // returns, null included, is added.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Review item = RU_SALON_MODEL_MARKETPLACE_REVIEW__JSONOBJECTMAPPER.parse(jsonParser);
          collection2.add(item);
        }
      } else {
        collection2 = null;
      }
      object.reviews = collection2;
    } else {
      // Keys other than reviews, known or not, are left to the parent mapper.
      parentObjectMapper.parseField(object, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(ReviewPaginationResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<Review> lvalue = object.reviews;
    if (lvalue != null) {
      jsonGenerator.writeFieldName("reviews");
      jsonGenerator.writeStartArray();
      for (Review reviews_element : lvalue) {
        // Null entries in the list are dropped from the output, so a list of three with one null
        // writes two objects.
        if (reviews_element != null) {
          RU_SALON_MODEL_MARKETPLACE_REVIEW__JSONOBJECTMAPPER.serialize(reviews_element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Passing false makes the parent write its fields into this same object instead of opening a
    // nested one; they come after the reviews array.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
