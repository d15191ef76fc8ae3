package ru.dalvetix.model;

import java.util.ArrayList;

/**
 * A list of strings stored in one column through StringListSerializer.
 */
public class StringList extends ArrayList<String> {
}
