/*
 * Empty class with no fields or methods declared.
 */
package app.nativeformats;

public class MediaContentInfo {
}
