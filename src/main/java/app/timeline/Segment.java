/*
 * Empty class with no fields or methods of its own.
 */
package app.timeline;

public class Segment {
}
