package encoders;

import java.io.IOException;

/**
 * What an ObjectEncoder writes its object's fields to.
 */
public interface EncoderContext {

    /**
     * Adds value as field number field. Null adds nothing.
     */
    EncoderContext add(int field, Object value) throws IOException;
}
