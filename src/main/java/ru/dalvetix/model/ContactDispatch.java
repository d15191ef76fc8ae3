package ru.dalvetix.model;

/**
 * One contact of a DispatchTicket's list. The list is kept as JSON in the ticket's payload; the
 * app reads no field of it.
 */
public class ContactDispatch {
}
