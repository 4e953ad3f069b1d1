package unnamed;

/** Builds a StatsMessage, starting from prototype or, when it is null, an empty one. */
public final class StatsMessageBuilder {
    final StatsMessage message;

    StatsMessageBuilder(StatsMessage prototype) {
        // A given prototype is used itself, not copied, so building changes it.
        this.message = prototype != null ? prototype : new StatsMessage();
    }
}
