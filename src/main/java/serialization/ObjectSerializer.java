/*
 * Encodes objects to a stream or byte array using per-class encoders registered on a Builder. The
 * builder keeps separate maps of object encoders and value encoders. Registering a class in one
 * map removes it from the other, so each class has at most one encoder. build copies both maps, so
 * later registrations don't change a serializer that is already built. Each encode call creates a
 * new StreamEncoder over the given output with these maps and a fallback encoder.
 */
package serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

public class ObjectSerializer {

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;

    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;

    private final ObjectEncoder<Object> fallbackEncoder;

    ObjectSerializer(Map<Class<?>, ObjectEncoder<?>> objectEncoders, Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void encode(Object object, OutputStream output) throws IOException {
        // A new StreamEncoder is built for each call over the caller's stream, which is not closed
        // here.
        new StreamEncoder(
                output, objectEncoders, valueEncoders, fallbackEncoder).encode(object);
    }

    public byte[] encodeToBytes(Object object) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // IOExceptions are ignored, so after a failure the result holds whatever bytes were
        // written before the error.
        try {
            encode(object, output);
        } catch (IOException ignored) {

        }

        return output.toByteArray();
    }

    public static final class Builder implements EncoderConfig<Builder> {

        /**
         * The default fallback always throws EncodingException naming the object's canonical class
         * name.
         */
        private static final ObjectEncoder<Object> defaultEncoder = (obj, ctx) -> {
            encodeUnsupported(obj, ctx);
        };

        private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

        private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

        private ObjectEncoder<Object> fallbackEncoder = defaultEncoder;

        private static void encodeUnsupported(Object obj, ObjectEncoderContext ctx) throws IOException {
            throw new EncodingException("Couldn't find encoder for type "
                    + obj.getClass().getCanonicalName());
        }

        public ObjectSerializer build() {
            // Copies the maps so the built serializer is not affected by later registrations on
            // this builder.
            return new ObjectSerializer(new HashMap<>(objectEncoders), new HashMap<>(valueEncoders), fallbackEncoder);
        }

        public Builder configure(Configurator configuration) {
            // Lets a configurator register encoders on this builder, then returns the builder for
            // chaining.
            configuration.configure(this);

            return this;
        }

        @Override
        public <U> Builder registerEncoder(Class<U> clazz, ObjectEncoder<? super U> encoder) {
            objectEncoders.put(clazz, encoder);
            // Removing the class from the other map keeps a single encoder kind per class; e.g.
            // registering an object encoder for a class that has a value encoder leaves only the
            // object encoder.
            valueEncoders.remove(clazz);

            return this;
        }

        @Override
        public <U> Builder registerEncoder(Class<U> clazz, ValueEncoder<? super U> encoder) {
            valueEncoders.put(clazz, encoder);
            objectEncoders.remove(clazz);

            return this;
        }
    }
}
