package cynevio.saxplayer.playvideo.Models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the device's videos from MediaStore. load() runs the query on the calling thread and hands
 * the result to the callback before it returns.
 */
public class VideoLoader {
    private final Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * Newest first. Each VideoItem has the file name as title, the parent directory's name as
     * folder, the duration in seconds, the date added as text, "widthxheight" as resolution and the
     * MediaStore content URI. Rows whose file no longer exists (deleted or renamed since the last
     * scan) are left out. A missing provider gives an empty list; a failed query (e.g. no storage
     * permission) goes to onError.
     */
    public void load(LoadCallback callback) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
                int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH);
                int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT);

                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    if (path == null) continue;
                    File file = new File(path);
                    if (!file.exists()) continue;

                    File parent = file.getParentFile();
                    String folder = parent == null ? "" : parent.getName();
                    // MediaStore keeps milliseconds; AppUtils.formatDuration takes seconds.
                    long duration = cursor.getLong(durationColumn) / 1000;
                    // DATE_ADDED is in seconds since the epoch.
                    String dateAdded = dateFormat.format(new Date(cursor.getLong(dateColumn) * 1000));
                    String resolution = cursor.getInt(widthColumn) + "x" + cursor.getInt(heightColumn);
                    String uri = ContentUris.withAppendedId(contentUri, cursor.getLong(idColumn)).toString();

                    videos.add(new VideoItem(file.getName(), path, path, resolution, dateAdded, folder, duration, uri));
                }
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onLoaded(videos);
    }
}
