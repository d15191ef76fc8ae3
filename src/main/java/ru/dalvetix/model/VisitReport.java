/*
 * Holds report data bound to JSON: a client total split into new and regular groups, each with its
 * own client list, and an event total with an average price.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class VisitReport {
  public Clients clients;
  public Events events;

  @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
  public static class Clients {
    public int total;
    public ClientsGroup regular;
    /**
     * Because new is a Java keyword, the field has a different name, and this annotation binds it
     * to the JSON key "new".
     */
    @JsonField(name = "new")
    public ClientsGroup newClients;
  }

  @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
  public static class Events {
    public int total;
    public Price price;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Price {
      public BigDecimal average;
    }
  }

  @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
  public static class ClientsGroup {
    public int total;
    public List<ReportClient> clients;
  }

  @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
  public static class ReportClient {
    public int customer_id;
    public String name;
  }
}
