package cynevio.saxplayer.playvideo.folder;

import cynevio.saxplayer.playvideo.Models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups videos into the folders that contain them.
 */
public class FolderUtils {

    /**
     * One Folder per parent directory, in the order each directory is first met in items. A video
     * keeps its place within its folder. For example "/a/x.mp4", "/b/y.mp4", "/a/z.mp4" give
     * folder "a" with x and z, then folder "b" with y. A null list gives an empty result.
     */
    public static ArrayList<Folder> groupByFolder(ArrayList<VideoItem> items) {
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        if (items == null) return new ArrayList<>();

        for (VideoItem item : items) {
            File parent = new File(item.getPath()).getParentFile();
            // A bare file name has no parent; it is grouped under the root path.
            String path = parent == null ? "/" : parent.getPath();
            Folder folder = folders.get(path);
            if (folder == null) {
                String name = parent == null || parent.getName().isEmpty() ? path : parent.getName();
                folder = new Folder(name, path);
                folders.put(path, folder);
            }
            folder.getVideos().add(item);
        }
        return new ArrayList<>(folders.values());
    }
}
