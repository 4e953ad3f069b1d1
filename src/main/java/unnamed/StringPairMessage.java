/*
 * Message type on LiteMessage holding two strings that start empty rather than null. dispatch
 * answers the base class's numbered requests, and the static block creates and registers the
 * shared default instance.
 */
package unnamed;

public final class StringPairMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final StringPairMessage DEFAULT_INSTANCE;
    private int bitField0_;
    private String name_;
    private String value_;

    public StringPairMessage() {
        this.name_ = "";
        this.value_ = "";
    }
    
    public static StringPairMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    @Override
    public final Object dispatch(final int method, final Object arg0, final Object arg1) {
        // Request codes are 1-based: 1 returns byte 1, 2 null, 3 message info over the default
        // instance, 4 a fresh message, 5 a fresh builder and 6 the default instance; the rest
        // return null.
        switch (method - 1) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                final Object[] array = { "", "", "" };
                return LiteMessage.newMessageInfo(StringPairMessage.DEFAULT_INSTANCE, "", array);
            }
            case 3: {
                return new StringPairMessage();
            }
            case 4: {
                return new StringPairMessageBuilder(null);
            }
            case 5: {
                return StringPairMessage.DEFAULT_INSTANCE;
            }
            default: {
                return null;
            }
        }
    }
    
    static {
        registerDefault(StringPairMessage.class, DEFAULT_INSTANCE = new StringPairMessage());
    }
}
