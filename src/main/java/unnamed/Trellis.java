package unnamed;

import java.util.Formatter;

/**
 * Grid of {@link Node} rows between an optional top and bottom boundary node.
 *
 * <p>{@link #solve()} propagates values between the {@link Cell}s of the rows:
 * a cell takes the value of a resolved neighbour with the same key, and the
 * values of the boundary nodes are offered down and up each column. Passes are
 * repeated while the number of unresolved cells keeps dropping.
 */
public final class Trellis {

    public static final int WINDOW_SIZE = 2;

    public final Config params;
    public final int stateCount;
    public Tracker tracker;
    public final Node[] nodes;

    public Trellis(Config params, Tracker tracker) {
        this.params = params;
        this.stateCount = params.stateCount();
        this.tracker = tracker;
        this.nodes = new Node[stateCount + WINDOW_SIZE];
    }

    /**
     * Copies {@code donor}'s value into {@code target} when donor is fully resolved
     * and shares target's key.
     *
     * @return true when target was modified
     */
    public static boolean mergeIfMatch(Cell target, Cell donor) {
        if (donor == null) {
            return false;
        }
        boolean donorReady = donor.isResolved() && donor.key() == target.key();
        if (donorReady) {
            target.setValue(donor.value());
            return true;
        }
        return false;
    }

    /**
     * Offers {@code value} to an unresolved cell. A cell that accepts it takes the
     * value and resets the tally to 0; a refusing cell raises the tally by one.
     * Null or resolved cells leave the tally unchanged.
     *
     * @return the new tally; pass it back into the next call to continue
     */
    public static int countRun(int value, int tally, Cell cell) {
        if (cell == null) {
            return tally;
        }
        if (cell.isResolved()) {
            return tally;
        }
        if (cell.accepts(value)) {
            cell.setValue(value);
            return 0;
        }
        return tally + 1;
    }

    public final void bindNode(Node node) {
        if (node != null) {
            ((NodeImpl) node).init(params);
        }
    }

    /**
     * Executes one full propagation pass.
     *
     * @return the unresolved-cell count reported by {@link #eliminate()}
     */
    public final int pass() {
        final int unresolved = eliminate();
        if (unresolved == 0) {
            return 0;
        }
        for (int depth = 1; depth < nodes.length - 1; depth++) {
            Cell[] row = nodes[depth].cells();
            for (int col = 0; col < row.length; col++) {
                Cell cell = row[col];
                if (cell == null || cell.isResolved()) {
                    continue;
                }
                relaxColumn(depth, col, row);
            }
        }
        return unresolved;
    }

    /**
     * Gives the cell at {@code col} the value of the first resolved neighbour with
     * the same key, looking up to two columns away in this row and the rows above
     * and below.
     */
    public final void relaxColumn(int depth, int col, Cell[] row) {
        Cell target = row[col];
        Node topNode = nodes[depth - 1];
        Node bottomNode = nodes[depth + 1];
        Cell[] above = (topNode != null) ? topNode.cells() : bottomNode.cells();
        Cell[] below = (bottomNode != null) ? bottomNode.cells() : above;

        Cell[] probe = new Cell[14];
        probe[2] = above[col];
        probe[3] = below[col];

        if (col > 0) {
            probe[0] = row[col - 1];
            probe[4] = above[col - 1];
            probe[5] = below[col - 1];
        }
        if (col > 1) {
            probe[8] = row[col - 2];
            probe[10] = above[col - 2];
            probe[11] = below[col - 2];
        }
        if (col < row.length - 1) {
            probe[1] = row[col + 1];
            probe[6] = above[col + 1];
            probe[7] = below[col + 1];
        }
        if (col < row.length - 2) {
            probe[9] = row[col + 2];
            probe[12] = above[col + 2];
            probe[13] = below[col + 2];
        }
        for (Cell donor : probe) {
            if (mergeIfMatch(target, donor)) {
                return;
            }
        }
    }

    /**
     * Aligns columns whose boundary values match, then offers the boundary values
     * down from the top node and up from the bottom node.
     *
     * @return sum of the unresolved-cell counts of both walks
     */
    public final int eliminate() {
        reduceEnds();
        return walkDown() + walkUp();
    }

    /**
     * Where the top and bottom boundary nodes hold the same value in a column,
     * assigns that value to the inner cells of the column and clears the cells
     * that stay unresolved.
     */
    public final void reduceEnds() {
        Node head = nodes[0];
        Node tail = nodes[nodes.length - 1];
        if (head == null || tail == null) {
            return;
        }
        Cell[] headRow = head.cells();
        Cell[] tailRow = tail.cells();
        for (int col = 0; col < headRow.length; col++) {
            Cell headCell = headRow[col];
            Cell tailCell = tailRow[col];
            boolean mayPropagate = headCell != null && tailCell != null
                    && headCell.value() == tailCell.value();
            if (!mayPropagate) {
                continue;
            }
            for (int row = 1; row <= stateCount; row++) {
                Cell target = nodes[row].cells()[col];
                if (target == null) {
                    continue;
                }
                target.setValue(headRow[col].value());
                if (!target.isResolved()) {
                    nodes[row].cells()[col] = null;
                }
            }
        }
    }

    /**
     * Walks each column downward from the top node, offering its value to the
     * cells, and leaves a column after two refusals without an acceptance between.
     *
     * @return number of visited cells still unresolved after the offer
     */
    public final int walkDown() {
        Node top = nodes[0];
        if (top == null) {
            return 0;
        }
        Cell[] head = top.cells();
        int unresolved = 0;
        for (int col = 0; col < head.length; col++) {
            Cell seed = head[col];
            if (seed == null) {
                continue;
            }
            int needle = seed.value();
            int run = 0;
            for (int row = 1; row < stateCount + 1 && run < WINDOW_SIZE; row++) {
                Cell c = nodes[row].cells()[col];
                if (c == null) {
                    continue;
                }
                run = countRun(needle, run, c);
                if (!c.isResolved()) {
                    unresolved++;
                }
            }
        }
        return unresolved;
    }

    /** Same as {@link #walkDown()}, walking upward from the bottom node. */
    public final int walkUp() {
        if (nodes[stateCount + 1] == null) {
            return 0;
        }
        Cell[] tail = nodes[stateCount + 1].cells();
        int unresolved = 0;
        for (int col = 0; col < tail.length; col++) {
            Cell seed = tail[col];
            if (seed == null) {
                continue;
            }
            int needle = seed.value();
            int run = 0;
            for (int row = stateCount; row > 0 && run < WINDOW_SIZE; row--) {
                Cell c = nodes[row].cells()[col];
                if (c == null) {
                    continue;
                }
                run = countRun(needle, run, c);
                if (!c.isResolved()) {
                    unresolved++;
                }
            }
        }
        return unresolved;
    }

    public Node[] solve() {
        bindNode(nodes[0]);
        bindNode(nodes[nodes.length - 1]);

        int floor = 928;
        while (true) {
            int remaining = pass();
            if (remaining > 0 && remaining < floor) {
                floor = remaining;
                continue;
            }
            break;
        }
        return nodes;
    }

    @Override
    public String toString() {
        Node sample = (nodes[0] != null) ? nodes[0] : nodes[nodes.length - 1];
        Formatter fmt = new Formatter();
        for (int col = 0; col < sample.cells().length; col++) {
            fmt.format("", col);
            for (int row = 0; row < stateCount + WINDOW_SIZE; row++) {
                Node bucket = nodes[row];
                if (bucket == null) {
                    fmt.format("    |   ");
                    continue;
                }
                Cell cell = bucket.cells()[col];
                if (cell == null) {
                    fmt.format("    |   ");
                    continue;
                }
                fmt.format("", cell.value(), cell.tag());
            }
            fmt.format("");
        }
        String schematic = fmt.toString();
        fmt.close();
        return schematic;
    }

    public int getStateCount() {
        return stateCount;
    }

    public int getMaxBits() {
        return params.maxBits();
    }

    public int getMaxDepth() {
        return params.maxDepth();
    }

    public Tracker getTracker() {
        return tracker;
    }

    public Node getNode(int index) {
        return nodes[index];
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setNode(int index, Node node) {
        nodes[index] = node;
    }
}
