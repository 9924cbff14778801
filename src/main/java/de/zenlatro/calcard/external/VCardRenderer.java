/*
 * Declares a public class with no fields or methods.
 */
package de.zenlatro.calcard.external;

public class VCardRenderer {
}
