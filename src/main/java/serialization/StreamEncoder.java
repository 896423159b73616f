package serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import encoders.EncoderContext;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;

/**
 * Writes an object in the protobuf wire format: the encoder registered for its class, or the
 * fallback encoder when there is none, adds its fields by number. Integers and booleans are
 * varints; strings, byte arrays and nested objects are length-delimited.
 */
final class StreamEncoder implements EncoderContext {

    private final OutputStream output;

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;

    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    private final ObjectEncoder<Object> fallbackEncoder;

    StreamEncoder(OutputStream output, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @SuppressWarnings("unchecked")
    void encode(Object object) throws IOException {
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(object.getClass());
        (encoder != null ? encoder : fallbackEncoder).encode(object, this);
    }

    @Override
    public EncoderContext add(int field, Object value) throws IOException {
        if (value == null) {
            return this;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Boolean) {
            writeVarint(field << 3);
            writeVarint(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue());
            return this;
        }
        byte[] bytes;
        if (value instanceof String) {
            bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else {
            // A nested object is encoded first, as its length goes before it.
            ByteArrayOutputStream nested = new ByteArrayOutputStream();
            new StreamEncoder(nested, objectEncoders, valueEncoders, fallbackEncoder).encode(value);
            bytes = nested.toByteArray();
        }
        writeVarint(field << 3 | 2);
        writeVarint(bytes.length);
        output.write(bytes);
        return this;
    }

    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            output.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write((int) value);
    }
}
