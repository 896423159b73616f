package encoders.config;

/**
 * Registers a set of encoders at once.
 */
public interface ConfigModule {

    void configure(EncoderRegistry<?> registry);
}
