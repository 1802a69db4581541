/*
 * Callback receiving a loaded flag and the name of an ad network.
 */
package cynevio.saxplayer.playvideo.ads;

public interface ResultCallback {
    void onSelectionChanged(boolean loaded, String adNetwork);
}
