/*
 * Generic type with key and value parameters that declares no members.
 */
package app.util;

public class Pair<KeyType, ValueType> {
}
