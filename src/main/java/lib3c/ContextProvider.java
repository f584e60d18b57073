package lib3c;

/**
 * Another name of {@link Lib3c}.
 */
public class ContextProvider extends Lib3c {
}
