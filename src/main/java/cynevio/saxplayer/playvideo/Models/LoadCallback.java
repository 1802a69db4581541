/*
 * Callback that receives either a loaded list of videos or the exception that stopped the loading.
 */
package cynevio.saxplayer.playvideo.Models;

import java.util.ArrayList;

public interface LoadCallback {
    void onLoaded(ArrayList<VideoItem> videos);
    void onError(Exception e);
}
