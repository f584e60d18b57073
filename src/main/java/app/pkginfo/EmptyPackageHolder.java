/*
 * A class with no fields or methods, holding nothing.
 */
package app.pkginfo;

public class EmptyPackageHolder {
}
