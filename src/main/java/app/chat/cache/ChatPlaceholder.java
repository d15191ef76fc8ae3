/*
 * Declares an empty class with no fields or methods.
 */
package app.chat.cache;

public class ChatPlaceholder {
}
