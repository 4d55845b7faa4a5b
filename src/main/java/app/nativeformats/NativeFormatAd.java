/*
 * Empty class that declares no state or behaviour.
 */
package app.nativeformats;

public class NativeFormatAd {
}
