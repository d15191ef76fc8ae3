package ru.dalvetix.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Another master's login kept on this device, to switch to it without signing in again. The master
 * column holds the master's local row id.
 */
@Table(name = "Accounts")
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class Account extends Model {

    @Column(name = "AccountId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;

    @Column(name = "AccountMaster", index = true)
    public Master master;

    @Column(name = "SessionKey")
    public String session_key;

    public Account() {
    }
}
