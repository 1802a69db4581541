package cynevio.saxplayer.playvideo.Lock_video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the device's videos from the external MediaStore. The query runs on the first
 * getVideos() call; later calls return the same list.
 */
public class VideoLoader {
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION};

    private Context context;
    private ArrayList<VideoItem> videos;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Name and path both hold the file path ("_data"), so getName() matches the paths kept in the
     * private list. Duration stays null when the store has none. A refused query gives an empty
     * list.
     */
    public ArrayList<VideoItem> getVideos() {
        if (videos != null) return videos;
        videos = new ArrayList<>();

        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
            return videos;
        }
        if (cursor == null) return videos;

        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                VideoItem video = new VideoItem();
                video.setId(cursor.getLong(0));
                video.setName(path);
                video.setPath(path);
                video.setSize(cursor.getLong(2));
                video.setDuration(cursor.getString(3));
                video.setViewType(1);
                videos.add(video);
            }
        } finally {
            cursor.close();
        }
        return videos;
    }
}
