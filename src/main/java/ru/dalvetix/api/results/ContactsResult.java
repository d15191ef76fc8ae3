/*
 * Paged contacts response. getItems hands the contacts list to the pagination base as a raw
 * ArrayList.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.model.Contact;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ContactsResult extends GenericPaginationResult {

    public ArrayList<Contact> contacts;

    @Override
    public ArrayList getItems() {
        return contacts;
    }
}
