/*
 * Wraps one ExoPlayer instance built with an adaptive track selector and a bandwidth meter. It
 * plays the file at PlayerState's current video path as a progressive media source. The player
 * starts with playWhenReady true, so prepareAndPlay begins playback as soon as the source is
 * ready. savePlaybackState copies the position and the play/pause flag into the shared
 * PlayerState. release drops the player, after which the null-checking methods do nothing.
 */
package cynevio.saxplayer.playvideo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import watch.hd.videoquality.invideos.playerapp.R;

public class VideoPlayer {
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    Context context;
    PlayerState playerState = PlayerState.getInstance();

    public VideoPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Data sources built here send a user agent derived from the app name.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        player.setPlayWhenReady(true);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        // Reports playWhenReady, so it is also true while buffering, not only while frames
        // actually play.
        if (player == null) return false;
        return player.getPlayWhenReady();
    }

    public SimpleExoPlayer getExoPlayer() {
        return player;
    }

    public void savePlaybackState() {
        if (player == null) return;

        // Position in milliseconds, later read by BaseMediaActivity.resumePlayback.
        playerState.position = player.getCurrentPosition();
        playerState.playWhenReady = player.getPlayWhenReady();
    }

    /**
     * Both flags go straight to ExoPlayer.prepare. resetPosition true starts from the default
     * position; resetState true clears the previous playlist and error state.
     */
    public void prepareAndPlay(boolean resetPosition, boolean resetState) {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        mediaSourceFactory.setExtractorsFactory(extractorsFactory);
        // DefaultDataSourceFactory chooses the source by URI scheme and treats a path with no
        // scheme as a local file.
        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(
                Uri.parse(PlayerState.getInstance().getCurrentVideoPath())
        );
        player.prepare(mediaSource, resetPosition, resetState);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
            // Nulling the player makes later calls to the guarded methods no-ops.
            trackSelector = null;
        }
    }

    public void setPlayWhenReady(boolean shouldPlay) {
        if (player == null) return;

        player.setPlayWhenReady(shouldPlay);
    }

    public void setVolume(float volume) {
        if (player == null) return;

        player.setVolume(volume);
    }
}
