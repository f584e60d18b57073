/*
 * Empty package-private final class with no members.
 */
package ccc71.placeholders;

final class EmptyPlaceholder {}
