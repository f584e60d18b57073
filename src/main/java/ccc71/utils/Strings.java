package ccc71.utils;

/**
 * Another name of ccc71.text.Strings.
 */
public class Strings extends ccc71.text.Strings {
}
