package ru.dalvetix.model;

/**
 * The account's paid features as the server reports them. It is kept in SalonUtils.bradaVel and
 * stored as JSON in the preferences; the app reads no field of it.
 */
public class BradaVel {
}
