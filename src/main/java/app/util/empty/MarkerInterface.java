package app.util.empty;

/**
 * Interface with no methods.
 */
public interface MarkerInterface {
}
