/*
 * Empty class with no fields, constructors or methods.
 */
package app.nativeformats;

public class NativeImage {
}
