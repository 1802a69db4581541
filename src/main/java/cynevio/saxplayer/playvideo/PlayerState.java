/*
 * Holds process-wide playback state in one eagerly created instance: the current video, queue,
 * history, saved position, the bound service, and one-shot flags that activities set and later
 * consume. The service field is filled when an activity's service connection succeeds. Until then
 * each delegating method returns -1, null or false, or does nothing. Transport controls are passed
 * to the service as fixed action strings.
 */
package cynevio.saxplayer.playvideo;

import com.google.android.exoplayer2.SimpleExoPlayer;

import cynevio.saxplayer.playvideo.Models.VService;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.folder.Folder;

import java.util.ArrayList;

public class PlayerState {
    private static final PlayerState INSTANCE = new PlayerState();
    public Folder folder;

    public VideoItem currentVideo;
    public ArrayList<VideoItem> queue;
    public boolean isMuted;
    public VService service;

    /**
     * Written by VideoPlayer.savePlaybackState and read by BaseMediaActivity.resumePlayback.
     */
    public long position;
    public boolean playWhenReady;
    public boolean selectionMode;
    /**
     * Set by StartActivity when a view intent arrives before the service connects; cleared in
     * onServiceConnected.
     */
    public boolean pendingPlay;
    public ArrayList<VideoItem> history;
    /**
     * Consumed and cleared in StartActivity.onResume, which then rebuilds the folder list
     * fragment.
     */
    public boolean pendingFolderRefresh;
    /**
     * Set while the user drags the player screen's time bar, so its update loop leaves the bar
     * where the finger is.
     */
    public boolean seeking;

    private PlayerState() {
        selectionMode = false;
        position = 0L;
        // Defaults to playing as soon as media is ready.
        playWhenReady = true;
        pendingFolderRefresh = false;
        pendingPlay = false;
        queue = new ArrayList<>();
        history = new ArrayList<>();
        isMuted = false;
    }

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    public void stopPlayback() {
        if (service == null) return;
        service.resetPlayer();
    }

    public int getCurrentIndex() {
        if (service == null) return -1;
        return service.getCurrentIndex();
    }

    public String getCurrentVideoPath() {
        // With no current video this returns a fixed literal, which VideoPlayer.prepareAndPlay
        // still parses as its URI.
        return currentVideo != null ? currentVideo.getPath() : "77777777777";
    }

    public SimpleExoPlayer getPlayer() {
        if (service == null) return null;
        return service.getExoPlayer();
    }

    public boolean isPopupShowing() {
        if (service == null) return false;
        return service.isPopupShowing();
    }

    public void reset() {
        if (service == null) return;
        service.stopPlayer();
    }

    public void togglePause() {
        if (service == null) return;
        service.handleCommand("watch.hd.videoquality.invideos.playerapp.togglepause");
    }

    public void playNext() {
        if (service == null) return;
        service.handleCommand("watch.hd.videoquality.invideos.playerapp.next");
    }

    public void playPrevious() {
        if (service == null) return;
        service.handleCommand("watch.hd.videoquality.invideos.playerapp.previous");
    }
}
