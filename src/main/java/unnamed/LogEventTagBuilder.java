package unnamed;

/** Builds the tag property of a field. */
public final class LogEventTagBuilder {
    private int tag;

    public LogEventTagBuilder tag(int tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Boxed, and 0 when tag was never set.
     */
    public Integer build() {
        return tag;
    }
}
