/*
 * Persisted user base; getPrefixedId prefixes the id with "c_" for Customer instances, otherwise
 * "m_".
 */
package ru.dalvetix.model;

import com.activeandroid.Model;

public abstract class User extends Model {
    public abstract int getUserId();

    public String getPrefixedId() {
        return (this instanceof Customer ? "c_" : "m_") + getUserId();
    }
}
