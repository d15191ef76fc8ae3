/*
 * A client record, stored as a row of the "Customers" table and mapped from JSON by its public
 * field names. It extends User and reports its own id as the user id.
 */
package ru.dalvetix.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Модель хранения данных клиента
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
@Table(name = "Customers")
public class Customer extends User {
    /**
     * A unique index with REPLACE means saving a customer whose id is already stored replaces the
     * existing row.
     */
    @Column(name = "CustomerId", unique = true, index = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "Name")
    public String name;

    @Column(name = "Email")
    public String email;

    @Column(name = "CountryCode")
    public String country_code;

    /**
     * Ссылка на аватар пользователя
     */
    @Column(name = "Avatar")
    public String avatar;

    @Column(name = "Phone")
    public String phone;

    /**
     * Filled from "unread_notifications_count" and defaults to 0 when the JSON lacks it.
     */
    @Column(name = "UnreadNotificationsCount")
    public int unread_notifications_count;

    /**
     * Stored as a double so that fractional balances survive both storage and JSON.
     */
    @Column(name = "BonusPoints")
    public double bonus_points;

    @Column(name = "Place")
    public Place place;

    @Column(name = "IsEmailConfirmed")
    public boolean is_email_confirmed;

    @Column(name = "IsInfoNotificationsAllowed")
    public boolean is_info_notifications_allowed;

    @Column(name = "IsPhoneVerified")
    public boolean is_phone_verified;

    @Column(name = "IsReceiveSms")
    public boolean is_receive_sms;

    /**
     * Статус завершенности регистрации
     */
    @Column(name = "RegistrationStatus")
    public String registration_status;

    @Override
    public int getUserId() {
        return id;
    }
}
