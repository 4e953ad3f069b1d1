package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Base of the small generated messages: dispatch answers the runtime's method codes. */
public abstract class LiteMessage {
    /**
     * Threads may register at the same time. Registering a class again replaces its earlier
     * default.
     */
    private static final Map<Class<?>, Object> DEFAULTS = new ConcurrentHashMap<>();

    public abstract Object dispatch(int method, Object arg0, Object arg1);

    public static ProtoList emptyList() {
        // Returns a new list on every call, never a shared one.
        return new ProtoList();
    }

    /** Describes a message: its default instance, its field layout and the objects it names. */
    public static Object newMessageInfo(LiteMessage defaultInstance, String info, Object[] objects) {
        // The objects array is stored as given, not copied.
        return new MessageInfo(defaultInstance, info, objects);
    }

    public static <T> void registerDefault(Class<T> type, T defaultInstance) {
        DEFAULTS.put(type, defaultInstance);
    }

    public static final class MessageInfo {
        public final LiteMessage defaultInstance;
        public final String info;
        public final Object[] objects;

        MessageInfo(LiteMessage defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }
}
