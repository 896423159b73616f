package encoders.config;

import encoders.ObjectEncoder;

/**
 * Takes the encoder to use for each class; T is the registry itself, so calls can be chained.
 */
public interface EncoderRegistry<T> {

    <U> T register(Class<U> clazz, ObjectEncoder<? super U> encoder);
}
