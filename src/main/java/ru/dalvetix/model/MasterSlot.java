package ru.dalvetix.model;

/**
 * A free slot of a master on a day: slot is its index in the day, consumer_occupied is set when the
 * customer asking already has a session at that time.
 */
public class MasterSlot {
    public int slot;
    public boolean consumer_occupied;
}
