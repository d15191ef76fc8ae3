package app.userx.core;

/**
 * This exception is raised if there is a serious issue that occurs during parsing of a Json
 * data stream.
 *
 */
public class DataParseException extends RuntimeException {

  /**
   * Constructs a new DataParseException instance.
   *
   * @param message the error details.
   */
  public DataParseException(String message) {
    // Extends RuntimeException, so callers need no throws clause. Each constructor only forwards
    // its arguments to the superclass.
    super(message);
  }

  /**
   * Create a new exception instance.
   *
   * @param message the error details.
   * @param cause the cause.
   */
  public DataParseException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a new DataParseException instance.
   *
   * @param cause the root cause.
   */
  public DataParseException(Throwable cause) {
    super(cause);
  }
}
