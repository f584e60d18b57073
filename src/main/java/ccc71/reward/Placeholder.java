/*
 * Empty final class with no members.
 */
package ccc71.reward;

public final class Placeholder {
}
