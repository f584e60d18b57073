/*
 * Declares an empty class with no fields or methods.
 */
package app.util.empty;

public class EmptyHolder {
}
