package app.client.ui;

/**
 * Where clauses for the local Contacts table; the arguments are passed separately.
 */
public final class ContactQueries {
    /** Contacts owned by one master; one argument, the master id. */
    public static final String BY_MASTER = "OwnerId = ?";

    private ContactQueries() {
    }
}
