package unnamed;

/** A row of a Trellis; a null cell is a hole. */
public interface Node {
    /**
     * A cell may be null, and NodeImpl.init skips those holes.
     */
    Cell[] cells();
}
