/*
 * Immutable song record. DownloadService reads it as a Serializable intent extra, and Database
 * stores it as Gson JSON. Gson writes all eight fields, including views, downloads and favourite,
 * which have no getters here. DownloadService stores a rebuilt copy whose url is the saved file.
 */
package app.models;

import java.io.Serializable;

public class Song implements Serializable {
    private final String id;
    private final String url;
    private final String imageUrl;
    private final String title;
    private final String rating;
    private final String views;
    private final String downloads;
    private final boolean favourite;

    public Song(String id, String url, String imageUrl, String title, String rating, String views, String downloads, boolean favourite) {
        this.id = id;
        this.url = url;
        this.imageUrl = imageUrl;
        this.title = title;
        this.rating = rating;
        this.views = views;
        this.downloads = downloads;
        this.favourite = favourite;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }
}
