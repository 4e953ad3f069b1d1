package unnamed;

/** Sizes of a Trellis: rows between the boundaries, bits of a value, depth. */
public interface Config {
    int stateCount();

    /**
     * NodeImpl.init allows values below 2^maxBits. A maxBits of 5 or more allows all 32 values.
     */
    int maxBits();

    int maxDepth();
}
