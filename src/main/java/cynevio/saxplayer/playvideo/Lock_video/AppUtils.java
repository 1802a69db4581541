/*
 * Static helpers show a short toast, show a long snackbar recoloured with app colours, and test
 * for a second external storage volume. An instance method asks the media scanner to index one
 * file path.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import watch.hd.videoquality.invideos.playerapp.R;

public class AppUtils {

    public static boolean hasMultipleStorages(Activity activity) {
        File[] storage = androidx.core.content.ContextCompat.getExternalFilesDirs(activity, null);
        // True only when there are at least two app-specific external directories and the first
        // two are non-null. getExternalFilesDirs reports an unavailable volume as a null entry.
        return storage.length > 1 && storage[0] != null && storage[1] != null;
    }



    public static void showSnackbar(Context context, View v, String message) {

        // Any failure while building or styling the snackbar is printed and swallowed. In that
        // case no message appears.
        try {
            Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.control_background));
            // Uses the Material library's own text view id inside the snackbar, because the
            // message colour can only be set on that view.
            TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white));
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void scanMediaFile(String path, Context context) {
        // A null MIME type lets the scanner infer the type from the file. The completion callback
        // is empty, so the caller learns nothing about the result.
        MediaScannerConnection.scanFile(context, new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }
}
