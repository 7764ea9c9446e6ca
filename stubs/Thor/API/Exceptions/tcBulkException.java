// Stand-in for Thor.API.Exceptions.tcBulkException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Stand-in exception, raised as the project expects it. */
public class tcBulkException extends Exception {

    public String isMessage;

    public String[] isErrorMessages;

    public tcBulkException() {
        super();
    }

    public tcBulkException(String message) {
        super(message);
        isMessage = message;
    }
}
