/*
 * Empty class with no state and no behaviour of its own.
 */
package app.ads;

public class AdapterInfo {
}
