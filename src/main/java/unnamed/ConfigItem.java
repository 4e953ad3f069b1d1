package unnamed;

/** An element of ConfigMessage's repeated items. */
public final class ConfigItem {
}
