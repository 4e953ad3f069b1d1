/*
 * Has no members; it stands only as a marker type.
 */
package unnamed;

public interface LiteMessageOrBuilder {
}
