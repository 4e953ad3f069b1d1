package unnamed;

/**
 * A type with no methods; only its name is declared.
 */
public interface LogEventCount {
}
