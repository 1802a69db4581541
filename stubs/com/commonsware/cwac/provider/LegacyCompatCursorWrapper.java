package com.commonsware.cwac.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for cwac-provider's LegacyCompatCursorWrapper (com.commonsware.cwac:provider is not
 * served): written from its one caller, VideoPlayProvider.query. Older clients that read a
 * FileProvider's cursor expect a _data and a mime_type column and fail when they are missing.
 * This wrapper keeps the wrapped cursor's columns and appends whichever of the two it lacks:
 * _data is always null (a content URI has no file path to give out) and mime_type comes from the
 * extension of the _display_name column, or null when that is missing or unknown.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {
    private final String[] columnNames;
    private final int dataColumn;
    private final int mimeTypeColumn;

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(cursor);
        ArrayList<String> names = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        int data = -1;
        int mimeType = -1;
        if (cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0) {
            data = names.size();
            names.add(MediaStore.MediaColumns.DATA);
        }
        if (cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE) < 0) {
            mimeType = names.size();
            names.add(MediaStore.MediaColumns.MIME_TYPE);
        }
        dataColumn = data;
        mimeTypeColumn = mimeType;
        columnNames = names.toArray(new String[0]);
    }

    private boolean isAdded(int columnIndex) {
        return columnIndex == dataColumn || columnIndex == mimeTypeColumn;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String[] getColumnNames() {
        return columnNames.clone();
    }

    @Override
    public int getColumnIndex(String columnName) {
        return Arrays.asList(columnNames).indexOf(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        int index = getColumnIndex(columnName);
        if (index < 0) {
            throw new IllegalArgumentException("column '" + columnName + "' does not exist");
        }
        return index;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public String getString(int columnIndex) {
        if (columnIndex == dataColumn) return null;
        if (columnIndex == mimeTypeColumn) return guessMimeType();
        return super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        if (isAdded(columnIndex)) {
            return getString(columnIndex) == null ? Cursor.FIELD_TYPE_NULL : Cursor.FIELD_TYPE_STRING;
        }
        return super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        if (isAdded(columnIndex)) return getString(columnIndex) == null;
        return super.isNull(columnIndex);
    }

    /**
     * "clip.mp4" gives "video/mp4".
     */
    private String guessMimeType() {
        int nameColumn = super.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        if (nameColumn < 0) return null;
        String name = super.getString(nameColumn);
        if (name == null || name.lastIndexOf('.') < 0) return null;
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
