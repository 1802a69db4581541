/*
 * Reads the device's audio files from MediaStore into Song objects. loadSongs queries the external
 * audio table with a fixed eight-column projection. readSongs then walks the cursor, builds a Song
 * per row with readSong, keeps only tracks at least 30000 ms long, and closes the cursor. The
 * static allSongs list is shared by all callers and is refilled on each load.
 */
package cynevio.saxplayer.playvideo.songs.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SongLoader {
    private static final int albumColumn;
    private static final int artistColumn;
    private static final int artistIdColumn;
    public static final SongLoader INSTANCE;
    private static final int pathColumn;
    private static final String[] projection;
    private static final int durationColumn;
    private static final int yearColumn;
    private static final int trackColumn;
    private static final int titleColumn;
    private static final ArrayList<Song> allSongs;

    private final Song readSong(Cursor cursorLocale) {
        String titleLocale = cursorLocale.getString(titleColumn);
        int trackLocale = cursorLocale.getInt(trackColumn);
        int yearLocale = cursorLocale.getInt(yearColumn);
        int durationLocale = cursorLocale.getInt(durationColumn);
        String pathLocale = cursorLocale.getString(pathColumn);
        String albumLocale = cursorLocale.getString(albumColumn);
        int artistIdLocale = cursorLocale.getInt(artistIdColumn);
        String artistLocale = cursorLocale.getString(artistColumn);
        // A row with a null title, album or artist makes these checks throw instead of skipping
        // the row. Path is not checked and may stay null.
        Intrinsics.checkExpressionValueIsNotNull(titleLocale, "title");
        Intrinsics.checkExpressionValueIsNotNull(albumLocale, "albumName");
        Intrinsics.checkExpressionValueIsNotNull(artistLocale, "artistName");
        return new Song(titleLocale, trackLocale, yearLocale, durationLocale, pathLocale, albumLocale, artistIdLocale, artistLocale);
    }

    private final List<Song> readSongs(Cursor cursorLocale) {
        ArrayList<Song> songsLocale = new ArrayList<Song>();
        allSongs.clear();
        // A null cursor, as returned when the query is refused, or an empty cursor yields an empty
        // list. For example, a 29000 ms clip is left out, while a 30000 ms track is kept.
        if (cursorLocale != null && cursorLocale.moveToFirst()) {
            do {
                Song songLocale = this.readSong(cursorLocale);
                // Skip tracks shorter than 30 seconds
                if (songLocale.getDuration() >= 30000) {
                    songsLocale.add(songLocale);
                    // allSongs is cleared above, so it holds the songs of the last load only.
                    allSongs.add(songLocale);
                }
            } while(cursorLocale.moveToNext());
        }

        // The cursor is closed here after reading, so it cannot be reused by the caller.
        if (cursorLocale != null) {
            cursorLocale.close();
        }

        return songsLocale;
    }

    public final List<Song> loadSongs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Cursor cursorLocale = this.queryMediaStore(context);
        return this.readSongs(cursorLocale);
    }

    public final Cursor queryMediaStore(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        try {
            return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        } catch (SecurityException e) {
            return null;
        }

    }

    private SongLoader() {
    }

    static {
        // Each index is the position of its column in projection below. readSong reads by these
        // indexes, so projection and these values must be reordered together.
        titleColumn = 0;
        trackColumn = 1;
        yearColumn = 2;
        durationColumn = 3;
        pathColumn = 4;
        albumColumn = 5;
        artistIdColumn = 6;
        artistColumn = 7;
        INSTANCE = new SongLoader();
        projection = new String[]{"title", "track", "year", "duration", "_data", "album", "artist_id", "artist"};
        allSongs = new ArrayList<Song>();
    }

}
