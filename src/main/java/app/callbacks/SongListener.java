/*
 * Callback pair: onClick takes a position, and onEmpty takes nothing.
 */
package app.callbacks;

public interface SongListener {
    void onClick(int position);

    void onEmpty();
}
