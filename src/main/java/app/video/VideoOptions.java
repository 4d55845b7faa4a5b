/*
 * Empty class with no fields or methods declared.
 */
package app.video;

public class VideoOptions {
}
