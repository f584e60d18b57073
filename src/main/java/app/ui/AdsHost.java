/*
 * Declares no members; BaseFragmentActivity and DrawerActivity both implement it.
 */
package app.ui;

public interface AdsHost {
}
