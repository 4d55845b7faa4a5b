/*
 * Immutable album record holding a name, a song count and an image address, all kept as the
 * strings given.
 */
package app.models;

public class Album {
    private final String name;
    private final String songCount;
    private final String imageUrl;

    public Album(String name, String songCount, String imageUrl) {
        this.name = name;
        this.songCount = songCount;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getSongCount() {
        return songCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
