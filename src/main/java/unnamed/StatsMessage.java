/*
 * Message type on LiteMessage with four int counters and a bit field, all starting at zero.
 * dispatch answers the base class's numbered requests, and the static block creates and registers
 * the shared default instance.
 */
package unnamed;

public final class StatsMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final StatsMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private int countA_;
    private int countB_;
    private int countC_;
    private int countD_;

    public StatsMessage() {
    }
    
    public static StatsMessage getDefaultInstance() {
        return StatsMessage.DEFAULT_INSTANCE;
    }
    
    @Override
    public final Object dispatch(final int method, final Object arg0, final Object arg1) {
        // Codes count from 1: 1 gives byte 1, 2 null, 3 message info from the default instance, 4
        // a new message, 5 a new builder and 6 the default instance; other codes give null.
        switch (method - 1) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                final Object[] array = { "", "", "", "", "" };
                return LiteMessage.newMessageInfo(StatsMessage.DEFAULT_INSTANCE, "", array);
            }
            case 3: {
                return new StatsMessage();
            }
            case 4: {
                return new StatsMessageBuilder(null);
            }
            case 5: {
                return StatsMessage.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
    
    static {
        registerDefault(StatsMessage.class, DEFAULT_INSTANCE = new StatsMessage());
    }
}
