/*
 * Checked exception holding a status code, a status message and a body, compared and hashed by
 * value across all three fields.
 */
package app.network;

/**
 * ResponseErrorException thrown when a response error occurs.
 */
public class ResponseErrorException extends Exception {

    private final int statusCode;

    private final String statusMessage;

    private final String body;

    public ResponseErrorException(int statusCode, String statusMessage, String body) {
        // The status message also becomes the exception's own message, so getMessage returns it.
        super(statusMessage);
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means a subclass instance never equals a base instance, even with
        // identical fields.
        if (o == null || ResponseErrorException.class != o.getClass()) return false;

        ResponseErrorException that = (ResponseErrorException) o;

        if (statusCode != that.statusCode) return false;
        if (statusMessage != null ? !statusMessage.equals(that.statusMessage) : that.statusMessage != null)
            return false;
        return body != null ? body.equals(that.body) : that.body == null;
    }

    @Override
    public int hashCode() {
        // Example: code 404 with a null message and body gives 404, then 12524, then 388244.
        int result = statusCode;
        result = 31 * result + (statusMessage != null ? statusMessage.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResponseErrorException{" +
                "statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
