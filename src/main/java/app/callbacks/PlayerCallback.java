/*
 * Single-method callback that receives a position and a link string.
 */
package app.callbacks;

public interface PlayerCallback {
    void onClick(int position, String link);
}
