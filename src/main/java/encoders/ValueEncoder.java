package encoders;

/**
 * Encoder of a single value. Registries take object encoders only, so none is ever looked up.
 */
public interface ValueEncoder<T> {
}
