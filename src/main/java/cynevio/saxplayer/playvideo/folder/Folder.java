package cynevio.saxplayer.playvideo.folder;

import cynevio.saxplayer.playvideo.Models.VideoItem;

import java.util.ArrayList;

/**
 * A directory that holds videos: its name (the last path segment), its full path and the videos
 * found directly inside it. PlayerState keeps the folder last opened.
 */
public class Folder {
    private String name, path;
    private ArrayList<VideoItem> videos;

    /**
     * The video list starts empty, never null, so getVideos().size() works on a fresh folder.
     */
    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
        this.videos = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the live list; callers that queue it share it with this folder.
     */
    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }
}
