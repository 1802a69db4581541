/*
 * Keeps an in-memory SQLite database behind the media authority, so the app's media queries run
 * against rows the tests insert. install registers the provider, and onCreate creates the two
 * tables, each with only an _id column. addVideo and addSong write a small file and insert a row
 * built from it. query, insert, update and delete pick the table from the URI path and add any
 * column a caller names, so an unknown column reads as null instead of failing. A trailing numeric
 * path segment narrows the where-clause to that _id.
 */
package cynevio.saxplayer.playvideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The device's media store for tests: a provider on the "media" authority whose video and audio
 * tables hold what a test adds, queried, updated and deleted as the platform's would be.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider, runs onCreate and registers it under MediaStore.AUTHORITY,
     * so resolver calls on media URIs reach this instance.
     */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes a small file at path and lists it as a video of the given length. */
    public Uri addVideo(File file, long durationMs) throws IOException {
        write(file);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        String name = file.getName();
        values.put("_display_name", name);
        // The title drops only the last extension: "clip.mp4" becomes "clip", and a name with no
        // dot is kept whole.
        values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put("duration", durationMs);
        values.put("_size", file.length());
        values.put("bucket_display_name", file.getParentFile().getName());
        // lastModified counts milliseconds while these date columns count seconds, hence the
        // division by 1000.
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", "video/mp4");
        values.put("resolution", "640x360");
        values.put("width", 640);
        values.put("height", 360);
        // Going through this class's own insert adds the columns first; the returned URI ends with
        // the new row's _id.
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes a small file at path and lists it as a song. */
    public Uri addSong(File file, String title, String artist, long durationMs) throws IOException {
        write(file);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", "Album");
        values.put("artist_id", 1);
        values.put("album_id", 1);
        values.put("track", 1);
        values.put("year", 2020);
        values.put("duration", durationMs);
        values.put("_size", file.length());
        values.put("mime_type", "audio/mpeg");
        return insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes gives the row a nonzero _size, and a length that reads as 2.00 Kb (2048 /
            // 1024).
            out.write(new byte[2048]);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each installed provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return true;
    }

    private String table(Uri uri) {
        // Any URI with an "audio" path segment uses the audio table; every other URI, images
        // included, falls to video.
        return uri.getPathSegments().contains("audio") ? "audio" : "video";
    }

    /** Adds the columns a caller names that the table lacks, as a store of any Android version has them. */
    private void ensureColumns(String table, Iterable<String> columns) {
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                existing.add(c.getString(1));
            }
        }
        for (String column : columns) {
            // Only plain identifiers become columns, so expressions such as "count(*)" are
            // skipped. HashSet.add returns false for a known name, so a column is never added
            // twice. Columns get no type, so SQLite stores whatever value is given.
            if (column.matches("[A-Za-z_][A-Za-z0-9_]*") && existing.add(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
    }

    /**
     * Builds the where-clause into the given builder and returns the URI unchanged. For example,
     * "a=? OR b=?" on ".../media/7" becomes "(a=? OR b=?) AND _id = 7"; the brackets stop the OR
     * from escaping the id test.
     */
    private Uri itemUri(Uri uri, String selection, String[] args, StringBuilder where) {
        where.append(selection == null ? "" : selection);
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            if (where.length() > 0) {
                where.insert(0, "(").append(") AND ");
            }
            where.append("_id = ").append(ContentUris.parseId(uri));
        }
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        if (projection != null) {
            // Creating the requested columns first means a projection naming columns no row has
            // set still succeeds, with those columns null.
            ensureColumns(table, java.util.Arrays.asList(projection));
        }
        StringBuilder where = new StringBuilder();
        itemUri(uri, selection, args, where);
        // An empty builder becomes a null where-clause, which matches all rows.
        return db.query(table, projection, where.length() == 0 ? null : where.toString(), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ensureColumns(table, values.keySet());
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        StringBuilder where = new StringBuilder();
        itemUri(uri, selection, args, where);
        // Deleting names no columns, so it adds none.
        return db.delete(table(uri), where.length() == 0 ? null : where.toString(), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        ensureColumns(table, values.keySet());
        StringBuilder where = new StringBuilder();
        itemUri(uri, selection, args, where);
        return db.update(table, values, where.length() == 0 ? null : where.toString(), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
