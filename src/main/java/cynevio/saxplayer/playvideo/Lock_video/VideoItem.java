package cynevio.saxplayer.playvideo.Lock_video;

/**
 * A video of the private list. AppPreferences stores a list of these as JSON, so every field is
 * kept under its own name. For videos read from the MediaStore, name holds the full file path,
 * which is what LockedList compares with the stored paths.
 */
public class VideoItem {
    private String name, path, idString;
    private long id, size;
    /**
     * Length in milliseconds as text, or null when unknown.
     */
    private String duration;
    private int viewType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDuration(long duration) {
        this.duration = String.valueOf(duration);
    }

    /**
     * 1 to 3 are list rows, 4 is a grid cell (see VideoListAdapter).
     */
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The video file itself: Glide draws a frame of it.
     */
    public String getThumbnail() {
        return path;
    }
}
