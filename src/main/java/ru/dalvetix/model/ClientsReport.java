package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

/**
 * Clients report: the master's clients split into regular, sleeping, lost, not visited and new.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ClientsReport {
    public Clients clients;

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Clients {
        public int total;
        public ClientsGroup regular;
        public ClientsGroup sleeping;
        public ClientsGroup lost;
        public ClientsGroup not_visited;
        /**
         * The JSON key is "new", which cannot be a Java field name.
         */
        @JsonField(name = "new")
        public ClientsGroup new_clients;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ClientsGroup {
        public int total;
        public ArrayList<ReportClient> clients;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class ReportClient {
        public int contact_id;
        public int customer_id;
        public String name;
    }
}
