package encoders;

import java.io.IOException;

/**
 * Encodes an object of type T by adding its fields to the context.
 */
public interface ObjectEncoder<T> {

    void encode(T obj, EncoderContext ctx) throws IOException;
}
