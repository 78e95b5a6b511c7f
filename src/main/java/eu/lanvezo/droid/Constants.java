/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package eu.lanvezo.droid;

public final class Constants {}
