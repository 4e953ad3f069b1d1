package unnamed;

import java.util.ArrayList;

/** A repeated field of a message. */
public final class ProtoList extends ArrayList<Object> {
}
