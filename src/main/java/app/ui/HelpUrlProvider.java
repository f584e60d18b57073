/*
 * Declares a single method, getHelpUrl, that returns a String.
 */
package app.ui;

public interface HelpUrlProvider {
    String getHelpUrl();
}
