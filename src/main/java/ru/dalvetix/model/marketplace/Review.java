/*
 * Data holder for a review, read and written through its public fields. Equality and hash code
 * cover all seven fields, with null-safe checks on the three reference fields.
 */
package ru.dalvetix.model.marketplace;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Date;

import ru.dalvetix.model.Contact;

/**
 * NONPRIVATE_FIELDS makes each public field a JSON property named exactly like the field, so
 * renaming a field changes its JSON key.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Review
{
	public int id;
	public int master_id;
	public int event_id;
	public Contact customer;
	public String body;
	public int rating;
	public Date created_at;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes exactly means an instance of a subclass is never equal to a Review,
		// which keeps equals symmetric.
		if (o == null || Review.class != o.getClass()) return false;

		final Review review = (Review) o;

		if (id != review.id) return false;
		if (master_id != review.master_id) return false;
		if (event_id != review.event_id) return false;
		if (rating != review.rating) return false;
		if (customer != null ? !customer.equals(review.customer) : review.customer != null) return false;
		if (body != null ? !body.equals(review.body) : review.body != null) return false;
		return created_at != null ? created_at.equals(review.created_at) : review.created_at == null;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same fields that equals compares, so equal reviews get equal hashes; for
		// example, id 1 and master_id 2 give 31 * 1 + 2 = 33 after two steps.
		int result = id;
		result = 31 * result + master_id;
		result = 31 * result + event_id;
		result = 31 * result + (customer != null ? customer.hashCode() : 0);
		result = 31 * result + (body != null ? body.hashCode() : 0);
		result = 31 * result + rating;
		result = 31 * result + (created_at != null ? created_at.hashCode() : 0);
		return result;
	}
}
