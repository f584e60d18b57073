package lib3c;

/**
 * Another name of {@link Lib3c}.
 */
public class lib3c_context extends Lib3c {
}
