/*
 * A Fragment subclass used here only for its static helper. The helper lists the root paths of
 * removable storage volumes, taken from the app's external files directories.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageVolumeFragment  extends Fragment {

    public static String[] getExternalStorageDirs(Context context) {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        File[] files = context.getExternalFilesDirs(null);
        List<String> allStorages = new ArrayList<>();

        for (File file : files) {
            // unavailable volumes are reported as null entries
            if (file == null) {
                continue;
            }
            // Strips the app-specific suffix, e.g. "/storage/ABCD-1234/Android/data/pkg/files"
            // becomes "/storage/ABCD-1234".
            String path = file.getPath().split("/Android")[0];

            // Because && binds tighter than ||, a path is kept if it is removable on Lollipop or
            // later, or, on any version, if the SECONDARY_STORAGE variable contains it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file) ||
                    secondaryStorage != null && secondaryStorage.contains(path)) {
                allStorages.add(path);
            }
        }

        return allStorages.toArray(new String[0]);
    }

}
