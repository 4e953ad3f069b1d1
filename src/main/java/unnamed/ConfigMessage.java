/*
 * Message type built on LiteMessage that holds a flag, a ratio defaulting to 0.2 and an item list
 * whose schema names ConfigItem. dispatch answers the base class's numbered requests, and the
 * static block creates and registers the shared default instance.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private boolean flag_;
    private float ratio_;
    private ProtoList items_;

    public ConfigMessage() {
        this.ratio_ = 0.2f;
        this.items_ = LiteMessage.emptyList();
    }
    
    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    @Override
    public final Object dispatch(final int method, final Object arg0, final Object arg1) {
        // Codes are 1-based: 1 gives byte 1, 2 gives null, 3 the message info, 4 a new message, 5
        // a new builder and 6 the default instance; any other code gives null.
        switch (method - 1) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                final Object[] array = { "", "", "", "", ConfigItem.class };
                return LiteMessage.newMessageInfo(ConfigMessage.DEFAULT_INSTANCE, "", array);
            }
            case 3: {
                return new ConfigMessage();
            }
            case 4: {
                return new ConfigMessageBuilder(null);
            }
            case 5: {
                return ConfigMessage.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
    
    static {
        registerDefault(ConfigMessage.class, DEFAULT_INSTANCE = new ConfigMessage());
    }
}
