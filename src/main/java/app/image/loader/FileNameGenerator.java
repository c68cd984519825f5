/*
 * Declares an empty file name generator class with no members.
 */
package app.image.loader;

public class FileNameGenerator {
}
