package unnamed;

/** Builds a StringPairMessage, starting from prototype or, when it is null, an empty one. */
public final class StringPairMessageBuilder {
    final StringPairMessage message;

    StringPairMessageBuilder(StringPairMessage prototype) {
        // A given prototype is used itself, not copied, so building changes it.
        this.message = prototype != null ? prototype : new StringPairMessage();
    }
}
