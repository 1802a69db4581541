package cynevio.saxplayer.playvideo.songs.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

/**
 * Stateless singleton, reached through INSTANCE. Reads the album art embedded in an audio file.
 */
public final class BitmapLoader {
    public static final BitmapLoader INSTANCE = new BitmapLoader();

    private BitmapLoader() {
    }

    /**
     * The picture embedded in the file at path, or null when it has none or cannot be read.
     */
    public final Bitmap loadBitmap(String path, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
