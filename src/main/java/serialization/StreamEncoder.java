/*
 * Acts as the ObjectEncoderContext that encoders write into. encode picks an encoder by the
 * object's class and hands it this context, and each add call writes one key-then-value field
 * straight to output, in the order the calls are made. A nested object recurses through a fresh
 * StreamEncoder that writes to a byte buffer and shares the same encoder maps, so the nested
 * length is known before its bytes are copied. Every tag comes from the field descriptor's
 * @Protobuf property, looked up anew on each write.
 */
package serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;

/**
 * Writes an object in the protobuf wire format: the encoder registered for its class, or the
 * fallback encoder when there is none, adds its fields, each numbered by its @Protobuf tag.
 * Integers and booleans are varints (zigzag for SIGNED, fixed width for FIXED), doubles and
 * floats are fixed width; strings, byte arrays and nested objects are length-delimited. A nested
 * object whose class has a value encoder is written as the one value that encoder adds.
 */
final class StreamEncoder implements ObjectEncoderContext {

    /**
     * Every field of this encoder goes here, in call order; this class does no buffering of its
     * own.
     */
    private final OutputStream output;

    /**
     * Looked up by exact runtime class, so a subclass with no entry of its own goes to the
     * fallback encoder.
     */
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;

    /**
     * Also keyed by exact class; a value whose class has an entry bypasses the built-in String,
     * byte[] and nested-object handling.
     */
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    /**
     * Used by encode for any class missing from objectEncoders, and passed on to every nested
     * encoder.
     */
    private final ObjectEncoder<Object> fallbackEncoder;

    /**
     * The maps are held as given, not copied, so nested encoders share the same instances.
     */
    StreamEncoder(OutputStream output, Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @SuppressWarnings("unchecked")
    void encode(Object object) throws IOException {
        // A missing entry yields null and the fallback takes over; object must not be null, as
        // getClass would throw.
        ObjectEncoder<Object> encoder = (ObjectEncoder<Object>) objectEncoders.get(object.getClass());
        (encoder != null ? encoder : fallbackEncoder).encode(object, this);
    }

    @Override
    public ObjectEncoderContext add(String name, Object value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public ObjectEncoderContext add(String name, double value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public ObjectEncoderContext add(String name, int value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public ObjectEncoderContext add(String name, long value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    public ObjectEncoderContext add(String name, boolean value) throws IOException {
        return add(FieldDescriptor.of(name), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException {
        // A null value writes nothing, not even the key, so the field is simply absent from the
        // output.
        if (value == null) {
            return this;
        }
        // Boxed numbers and booleans are unboxed so they reach the primitive overloads and their
        // varint or fixed-width forms, not the length-delimited path below.
        if (value instanceof Integer) {
            return add(field, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            return add(field, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            return add(field, ((Boolean) value).booleanValue());
        } else if (value instanceof Double) {
            return add(field, ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            return add(field, ((Float) value).floatValue());
        }
        // Checked before the String and byte[] cases, so a registered value encoder takes
        // precedence over them.
        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(value.getClass());
        if (valueEncoder != null) {
            // The value encoder writes through this field's tag, so each value it adds becomes a
            // field under that tag, not a nested message.
            valueEncoder.encode(value, valueContext(field));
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
            // Shares the maps but writes to its own buffer; the bytes are then framed below
            // exactly like a string.
            new StreamEncoder(nested, objectEncoders, valueEncoders, fallbackEncoder).encode(value);
            bytes = nested.toByteArray();
        }
        // Wire type 2 is length-delimited. For tag 3 the key is 3<<3|2 = 26, followed by the byte
        // count and then the bytes; an empty string writes the key and a zero length.
        writeVarint(tag(field) << 3 | 2);
        writeVarint(bytes.length);
        output.write(bytes);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        // Wire type 5 is 32-bit fixed; the float's IEEE bits are written low byte first.
        writeVarint(tag(field) << 3 | 5);
        writeFixed(Float.floatToIntBits(value), 4);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        // Wire type 1 is 64-bit fixed, also low byte first.
        writeVarint(tag(field) << 3 | 1);
        writeFixed(Double.doubleToLongBits(value), 8);
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        // Only FIXED is handled here. DEFAULT and SIGNED widen to long, so an int and a long share
        // one encoding, and a negative int under DEFAULT becomes a ten-byte varint.
        if (protobuf(field).intEncoding() == Protobuf.IntEncoding.FIXED) {
            writeVarint(tag(field) << 3 | 5);
            // The int is sign-extended to long, but only the low four bytes are written, so they
            // are the int's own bits.
            writeFixed(value, 4);
            return this;
        }
        return add(field, (long) value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        switch (protobuf(field).intEncoding()) {
            case SIGNED:
                writeVarint(tag(field) << 3);
                // Zigzag maps signed values to unsigned so small negatives stay short: 0→0, -1→1,
                // 1→2, -2→3. For -1, -1<<1 is -2 and -1>>63 is -1, and -2 ^ -1 = 1.
                writeVarint(value << 1 ^ value >> 63);
                break;
            case FIXED:
                // A FIXED long uses wire type 1 and eight bytes, low byte first.
                writeVarint(tag(field) << 3 | 1);
                writeFixed(value, 8);
                break;
            default:
                // DEFAULT writes the raw value as a varint; the low three key bits left clear mark
                // wire type 0.
                writeVarint(tag(field) << 3);
                writeVarint(value);
        }
        return this;
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        // A boolean becomes the int 1 or 0 and follows the field's int encoding, so under DEFAULT
        // true writes a single 0x01 byte after the key.
        return add(field, value ? 1 : 0);
    }

    @Override
    public ObjectEncoderContext inline(Object value) throws IOException {
        // Writes the value's fields into this same stream with no key or length, so they merge
        // into the enclosing message.
        if (value != null) {
            encode(value);
        }
        return this;
    }

    @Override
    public ObjectEncoderContext nested(String name) {
        return nested(FieldDescriptor.of(name));
    }

    @Override
    public ObjectEncoderContext nested(FieldDescriptor field) {
        // Unlike add, which frames a nested object itself, this method always throws.
        throw new EncodingException("nested() is not supported by the protobuf encoding");
    }

    private static Protobuf protobuf(FieldDescriptor field) {
        // Every write that needs a tag passes through here, so a descriptor without @Protobuf
        // fails at its first write; fields written before it remain in output.
        Protobuf protobuf = field.getProperty(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config: " + field.getName());
        }
        return protobuf;
    }

    private static int tag(FieldDescriptor field) {
        return protobuf(field).tag();
    }

    /**
     * The context a value encoder writes its one value to, as the given field.
     */
    private ValueEncoderContext valueContext(FieldDescriptor field) {
        // Each add forwards to the matching StreamEncoder overload with the captured field. A
        // value encoder that adds several values therefore writes several entries under the same
        // tag.
        return new ValueEncoderContext() {
            @Override
            public ValueEncoderContext add(String value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(float value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(double value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(int value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(long value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(boolean value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }

            @Override
            public ValueEncoderContext add(byte[] value) throws IOException {
                StreamEncoder.this.add(field, value);
                return this;
            }
        };
    }

    private void writeVarint(long value) throws IOException {
        // Seven bits per byte, lowest group first, with the high bit set on every byte except the
        // last: 300 gives 0xAC then 0x02. The unsigned shift lets a negative value end after ten
        // bytes.
        while ((value & ~0x7FL) != 0) {
            output.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write((int) value);
    }

    private void writeFixed(long value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            // Byte i holds bits 8i to 8i+7, so 0x01020304 over four bytes writes 04 03 02 01.
            output.write((int) (value >>> 8 * i) & 0xFF);
        }
    }
}
