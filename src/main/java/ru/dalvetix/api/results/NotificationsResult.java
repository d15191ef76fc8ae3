/*
 * Response model holding one page of notifications; pagination is inherited from PaginationResult,
 * and the public field is detected by LoganSquare.
 */
package ru.dalvetix.api.results;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

import ru.dalvetix.model.Notification;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class NotificationsResult extends PaginationResult {

    public ArrayList<Notification> notifications;

}
