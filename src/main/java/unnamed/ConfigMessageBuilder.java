package unnamed;

/** Builds a ConfigMessage, starting from prototype or, when it is null, an empty one. */
public final class ConfigMessageBuilder {
    final ConfigMessage message;

    ConfigMessageBuilder(ConfigMessage prototype) {
        // A given prototype is used itself, not copied.
        this.message = prototype != null ? prototype : new ConfigMessage();
    }
}
