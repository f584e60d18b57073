package lib3c;

/**
 * Another name of {@link Lib3c}.
 */
public class lib3c_2 extends Lib3c {
}
