/*
 * Single-method test: apply returns true or false for one value.
 */
package app.system;

public interface Predicate<T>
{
    boolean apply(T type);
}
