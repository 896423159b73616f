package serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoders.EncodingException;
import encoders.ObjectEncoder;
import org.junit.Test;

public class ObjectSerializerTest {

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

    private static final ObjectEncoder<Msg> MSG = (m, ctx) -> ctx.add(1, m.a).add(2, m.b).add(3, m.c);

    @Test
    public void encodesThroughTheRegisteredEncoders() {
        ObjectSerializer serializer = ObjectSerializer.builder()
                .configure(registry -> registry.register(Msg.class, MSG)).build();

        byte[] bytes = serializer.encodeToBytes(new Msg(150, "testing", new Msg(150, null, null)));

        assertArrayEquals(new byte[] {0x08, (byte) 0x96, 0x01, 0x12, 7, 't', 'e', 's', 't', 'i', 'n', 'g',
                0x1a, 3, 0x08, (byte) 0x96, 0x01}, bytes);
    }

    @Test
    public void classWithoutEncoderGoesToTheFallback() {
        ObjectSerializer.Builder builder = ObjectSerializer.builder().register(Msg.class, MSG);
        ObjectSerializer serializer = builder.build();
        builder.register(Object.class, (o, ctx) -> { });

        EncodingException e = assertThrows(EncodingException.class, () -> serializer.encodeToBytes(new Object()));
        assertEquals("Couldn't find encoder for type java.lang.Object", e.getMessage());
        assertThrows(EncodingException.class, () -> serializer.encodeToBytes(new Msg(1, "", new Object())));
    }
}
