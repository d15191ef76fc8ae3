/*
 * Parse failure whose three constructors pass the message and/or cause straight to
 * DataParseException.
 */
package app.userx.core;

public final class JsonSyntaxException2 extends DataParseException {

    public JsonSyntaxException2(String message) {
        super(message);
    }

    public JsonSyntaxException2(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonSyntaxException2(Throwable cause) {
        super(cause);
    }
}
