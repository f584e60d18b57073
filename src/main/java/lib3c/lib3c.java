package lib3c;

/**
 * Another name of {@link Lib3c}.
 */
public class lib3c extends Lib3c {
}
