/*
 * Empty class that declares no fields or methods at all.
 */
package app.ads;

public class AdFailure {
}
