/*
 * Declares no methods; it serves only as a type name.
 */
package unnamed;

public interface EncoderContext {
}
