/*
 * Callback receiving a position and two strings when a status changes.
 */
package cynevio.saxplayer.playvideo.ads;

public interface DownloadListener {
    void onStatusChanged(int position, String placement, String value);
}
