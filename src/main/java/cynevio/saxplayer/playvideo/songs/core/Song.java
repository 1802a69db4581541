/*
 * Holds one audio track's metadata as an immutable value: title, track number, year, duration,
 * file path, album, artist id and artist name. Equality and hashing cover all eight fields. Lists
 * that call contains or remove on songs therefore match them by content, not by object identity.
 */
package cynevio.saxplayer.playvideo.songs.core;

import kotlin.jvm.internal.Intrinsics;

public final class Song {
    private final int year;
    private final int trackNumber;
    private final String title;
    private final int duration;
    private final int artistId;
    private final String path;
    private final String artistName;
    private final String albumName;


    /**
     * Title, album name and artist name are rejected when null. Path is not checked and may be
     * null, which equals and hashCode both allow for.
     */
    public Song(String title, int trackNumber, int year, int duration, String path, String albumName,
                int artistId,
                String artistName) {

        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(albumName, "albumName");
        Intrinsics.checkParameterIsNotNull(artistName, "artistName");
        this.title = title;
        this.trackNumber = trackNumber;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
    }

    public final String getAlbumName() {
        return this.albumName;
    }

    public final String getArtistName() {
        return this.artistName;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof Song) {
                Song other = (Song) object;
                // Two distinct Song objects are equal only when every field matches, with strings
                // compared null-safely. For example, two rows with the same title but different
                // paths are not equal.
                if (Intrinsics.areEqual(this.title, other.title)
                        && this.trackNumber == other.trackNumber
                        && this.year == other.year
                        && this.duration == other.duration
                        && Intrinsics.areEqual(this.path, other.path)
                        && Intrinsics.areEqual(this.albumName, other.albumName)
                        && this.artistId == other.artistId
                        && Intrinsics.areEqual(this.artistName, other.artistName)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field in as result * 31 + value, using 0 for a null string, so songs that are
        // equal by equals always produce the same hash. With a null path, only that step adds 0.
        String value = this.title;
        int result;
        if (value != null) {
            result = value.hashCode();
        } else {
            result = 0;
        }

        result = result * 31 + this.trackNumber;
        result = result * 31 + this.year;
        result = result * 31 + this.duration;
        value = this.path;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.albumName;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        result = result * 31 + this.artistId;
        value = this.artistName;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field for logging, starting with a lowercase "song(".
        return "song(title=" + this.title + ", trackNumber=" + this.trackNumber + ", year=" + this.year
                + ", duration=" + this.duration + ", path=" + this.path + ", albumName=" + this.albumName + ", artistId=" + this.artistId
                + ", artistName=" + this.artistName + ")";
    }
}
