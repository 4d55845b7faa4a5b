/*
 * Listener told of a selected position and of changes to the items.
 */
package interfaces;

public interface SongListener {
    void onItemSelected(int position);

    void onItemsChanged();
}
