package cynevio.saxplayer.playvideo.Whatsapp.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The file lists the status screens share. Each fragment publishes its scan here, and
 * ActivityShowItem reads the list named by its "type" extra: "all" (saved files), "video" or
 * "image". The lists start empty, so a caller may clear them before the first scan.
 */
public class MediaLists {

    /** Everything saved under the "status" folder of external storage (AllStatusFragment). */
    public static List<File> allMedia = new ArrayList<>();

    /** Status .mp4 videos (VideoStatusFragment). */
    public static List<File> videos = new ArrayList<>();

    /** Status .jpg and .gif images (ImageStatusFragment). */
    public static List<File> images = new ArrayList<>();
}
