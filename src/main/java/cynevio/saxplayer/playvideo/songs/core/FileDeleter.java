package cynevio.saxplayer.playvideo.songs.core;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stateless singleton, reached through INSTANCE. Deletes a song's file together with its
 * MediaStore entry, so that SongLoader no longer lists it.
 */
public final class FileDeleter {
    public static final FileDeleter INSTANCE = new FileDeleter();

    private FileDeleter() {
    }

    /**
     * The entry is matched on "_data", the path SongLoader reads. Returns whether the file is gone.
     */
    public final boolean delete(Context context, File file) {
        boolean deleted = file.delete() || !file.exists();
        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    "_data=?", new String[]{file.getAbsolutePath()});
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return deleted;
    }
}
