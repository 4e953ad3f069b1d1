package unnamed;

/** Builds the tag property of a field. */
public final class InferenceTagBuilder {
    private int tag;

    public InferenceTagBuilder tag(int tag) {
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
