/*
 * Callbacks a PlaybackController sends to its registered listeners when playback is prepared,
 * progress moves, or the state changes.
 */
package cynevio.saxplayer.playvideo.AudioPlayer.Audioplay;

public abstract class PlaybackListener {
    public abstract void onPlaybackPrepared();

    public abstract void onProgressUpdate(int position);

    public abstract void onStateChanged(int state);
}
