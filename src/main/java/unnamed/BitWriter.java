/*
 * Stores bits one per byte, as 0 or 1, in a fixed array. fill appends at the shared position,
 * while setBit and setByte write at a given index and leave position unchanged.
 */
package unnamed;

public final class BitWriter {

    public final byte[] bits;
    public int position;

    public BitWriter(final int length) {
        this.bits = new byte[length];
        this.position = 0;
    }

    /**
     * Repeats each element factor times, so {1,0} with factor 3 gives {1,1,1,0,0,0}.
     */
    public byte[] expand(final int factor) {
        byte[] expanded = new byte[bits.length * factor];
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = bits[i / factor];
        }
        return expanded;
    }

    public void setByte(final int index, final byte value) {
        bits[index] = value;
    }

    public final void setBit(final int index, final boolean value) {
        bits[index] = (byte)(value ? 1 : 0);
    }

    public void fill(final boolean value, final int count) {
        int offset = 0;
        while (offset < count) {
            setBit(position++, value);
            ++offset;
        }
    }
}
