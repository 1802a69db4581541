/*
 * Holds the metadata of one video together with its selection and favorite flags; the path serves
 * as its identity when the player service matches the current video against the queue.
 */
package cynevio.saxplayer.playvideo.Models;

public class VideoItem {
    private String path, thumbnailPath, title, dateAdded, uri, resolution, folder;
    private boolean selected = false, favorite = false;
    private long duration;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves title, path and thumbnailPath non-null so string calls on them work; the other
     * strings stay null.
     */
    public VideoItem() {
        title = "";
        path = "";
        thumbnailPath = "";
    }

    public VideoItem(String title, String path, String thumbnailPath, String resolution, String dateAdded, String folder, long duration, String uri) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.title = title;
        this.resolution = resolution;
        this.dateAdded = dateAdded;
        this.folder = folder;
        this.duration = duration;
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    /**
     * The stored long is widened to float; its unit is whatever the caller passed to the
     * constructor.
     */
    public float getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolder() {
        return folder;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
