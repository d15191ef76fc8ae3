/*
 * Page of employees whose list arrives under the JSON key "employees" and is handed to the generic
 * pagination code through getItems.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.api.results.GenericPaginationResult;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmployeePaginationResult extends GenericPaginationResult<Master> {
    public ArrayList<Master> employees;

    @Override
    public ArrayList<Master> getItems() {
        return employees;
    }
}
