/*
 * Checks ObjectSerializer, which encodes objects to protobuf bytes through encoders registered per
 * class, either via builder.configure or via registerEncoder. MSG writes Msg's three fields under
 * tags 1 to 3, and field() builds a descriptor that carries only the protobuf tag. Expected bytes
 * are compared exactly, covering a nested message, signed and double fields and a value encoder
 * for an enum. The last test covers the error raised for a class without an encoder.
 */
package serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.Protobuf;
import org.junit.Test;

public class ObjectSerializerTest {

    /**
     * c is typed Object so it can hold a nested Msg, an enum constant or an object that has no
     * encoder.
     */
    static final class Msg {
        final int a;
        final String b;
        final Object c;

        Msg(int a, String b, Object c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    private static final ObjectEncoder<Msg> MSG = (m, ctx) -> ctx.add(field("a", 1), m.a).add(field("b", 2), m.b).add(field("c", 3), m.c);

    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    @Test
    public void encodesThroughTheRegisteredEncoders() {
        ObjectSerializer serializer = ObjectSerializer.builder()
                .configure(registry -> registry.registerEncoder(Msg.class, MSG)).build();

        // The inner Msg is encoded with the same registered MSG, and its null fields are passed on
        // to the context like any other value.
        byte[] bytes = serializer.encodeToBytes(new Msg(150, "testing", new Msg(150, null, null)));

        assertArrayEquals(new byte[] {0x08, (byte) 0x96, 0x01, 0x12, 7, 't', 'e', 's', 't', 'i', 'n', 'g',
                0x1a, 3, 0x08, (byte) 0x96, 0x01}, bytes);
    }

    @Test
    public void valueEncodersAndNumberEncodingsFollowTheField() {
        // SIGNED integer encoding is requested for field a only, so the -2 in the test below goes
        // through that encoding.
        FieldDescriptor signed = FieldDescriptor.builder("a")
                .withProperty(AtProtobuf.builder().tag(1).intEncoding(Protobuf.IntEncoding.SIGNED).build()).build();
        ObjectSerializer serializer = ObjectSerializer.builder()
                .registerEncoder(Msg.class, (Msg m, ObjectEncoderContext ctx) -> ctx.add(signed, m.a).add(field("c", 3), m.c).add(field("d", 4), 1.0))
                .registerEncoder(Thread.State.class, (Thread.State s, ValueEncoderContext ctx) -> ctx.add(s.ordinal() + 1))
                .build();

        assertArrayEquals(new byte[] {0x08, 3, 0x18, 1, 0x21, 0, 0, 0, 0, 0, 0, (byte) 0xf0, 0x3f},
                serializer.encodeToBytes(new Msg(-2, null, Thread.State.NEW)));
    }

    @Test
    public void classWithoutEncoderGoesToTheFallback() {
        ObjectSerializer.Builder builder = ObjectSerializer.builder().registerEncoder(Msg.class, MSG);
        ObjectSerializer serializer = builder.build();
        // This Object encoder is registered after build(), and the exception below shows that the
        // built serializer does not use it.
        builder.registerEncoder(Object.class, (Object o, ObjectEncoderContext ctx) -> { });

        EncodingException e = assertThrows(EncodingException.class, () -> serializer.encodeToBytes(new Object()));
        assertEquals("Couldn't find encoder for type java.lang.Object", e.getMessage());
        // A Msg whose c has no encoder fails as well, so the missing-encoder error comes up
        // through a nested field.
        assertThrows(EncodingException.class, () -> serializer.encodeToBytes(new Msg(1, "", new Object())));
    }
}
