package unnamed;

public final class NodeImpl implements Node {
    private final Cell[] cells;

    public NodeImpl(Cell[] cells) {
        this.cells = cells;
    }

    @Override
    public Cell[] cells() {
        // Returns the stored array itself, so changes to it reach the node.
        return cells;
    }

    /** Narrows every cell to the values that fit in config's maxBits bits (below 2^maxBits). */
    public void init(Config config) {
        // With maxBits 2 the mask is (1 << 4) - 1 = 0b1111, allowing values 0..3. At 5 or more the
        // shift would pass 31 and wrap, so -1 allows all 32 values.
        int mask = config.maxBits() >= 5 ? -1 : (1 << (1 << config.maxBits())) - 1;
        for (Cell cell : cells) {
            if (cell != null) {
                cell.restrict(mask);
            }
        }
    }
}
