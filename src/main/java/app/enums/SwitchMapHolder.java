/*
 * Declares an empty public class with no fields or methods.
 */
package app.enums;

public class SwitchMapHolder {
}
