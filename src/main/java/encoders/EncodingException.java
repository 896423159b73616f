package encoders;

/**
 * Thrown when an object cannot be encoded, e.g. its class has no encoder.
 */
public class EncodingException extends RuntimeException {

    public EncodingException(String message) {
        super(message);
    }
}
