/*
 * Checked exception for reader failures, with or without a message.
 */
package unnamed;

public class ReaderException extends Exception {
    public ReaderException() {
        super();
    }

    public ReaderException( String message) {
        super(message);
    }
}
