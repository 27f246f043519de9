/*
 * Runtime exception that carries a numeric billing response code along with its message.
 */
package billing;

public class BillingException extends RuntimeException {
    public int code;

    public BillingException(int code, String message) {
        super(message);
        this.code = code;
    }
}
