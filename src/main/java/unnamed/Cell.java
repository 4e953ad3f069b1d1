package unnamed;

/**
 * A slot of a Trellis row: a key, the values it may take (bit v of candidates set for value v,
 * 0..31) and its value once resolved (-1 before).
 */
public final class Cell {
    private final int key;
    private final Object tag;
    private int candidates;
    /**
     * -1 means unresolved. A resolved value is always in 0..31.
     */
    private int value = -1;

    public Cell(int key, int candidates, Object tag) {
        this.key = key;
        this.candidates = candidates;
        this.tag = tag;
    }

    public int key() {
        return key;
    }

    public Object tag() {
        return tag;
    }

    public int value() {
        return value;
    }

    public boolean isResolved() {
        return value >= 0;
    }

    public boolean accepts(int v) {
        // Values outside 0..31 are refused before the shift, because an int shift uses only the
        // low five bits, so 1 << 32 equals 1.
        return v >= 0 && v < 32 && (candidates & (1 << v)) != 0;
    }

    /** Takes v when it is one of the candidates; otherwise nothing changes. */
    public void setValue(int v) {
        if (accepts(v)) {
            value = v;
        }
    }

    /**
     * Narrowing can remove the resolved value, which then goes back to -1.
     */
    void restrict(int mask) {
        candidates &= mask;
        if (isResolved() && !accepts(value)) {
            value = -1;
        }
    }
}
