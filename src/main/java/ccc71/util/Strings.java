package ccc71.util;

/**
 * Another name of ccc71.text.Strings.
 */
public class Strings extends ccc71.text.Strings {
}
