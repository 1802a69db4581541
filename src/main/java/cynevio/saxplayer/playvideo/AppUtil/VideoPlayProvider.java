/*
 * A FileProvider that hands out content URIs under one fixed authority and wraps every query
 * result in LegacyCompatCursorWrapper.
 */
package cynevio.saxplayer.playvideo.AppUtil;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.commonsware.cwac.provider.LegacyCompatCursorWrapper;

import java.io.File;
import java.util.Objects;

public class VideoPlayProvider extends FileProvider {
    public static Uri getUriForFile(Context mcontext, File file) {
        // The authority must match the provider's manifest entry. Files outside its configured
        // paths make this throw IllegalArgumentException, which callers catch.
        return FileProvider.getUriForFile(mcontext, "cynevio.saxplayer.playvideo.provider", file);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return new LegacyCompatCursorWrapper(Objects.requireNonNull(super.query(uri, projection, selection, selectionArgs, sortOrder)));
    }
}
