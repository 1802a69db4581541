package cynevio.saxplayer.playvideo;

import android.content.Context;
import android.net.Uri;

import c.h.b.a.f0;
import c.h.b.a.j;
import c.h.b.a.o0.e_2;
import c.h.b.a.q0.a_2;
import c.h.b.a.q0.c_2;
import c.h.b.a.r0.g;
import c.h.b.a.r0.k;
import c.h.b.a.r0.m;
import c.h.b.a.s0.z;

import com.karumi.dexter.R;

/**
 * Owns one player instance. After release, every method except prepareAndPlay becomes a no-op.
 */
public class VideoPlayer {
    private f0 player;
    private c_2 trackSelector;
    private g.a_2 dataSourceFactory;
    Context context;
    PlayerState playerState = PlayerState.getInstance();

    public VideoPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    private void initPlayer() {
        k bandwidthMeter = new k();
        dataSourceFactory = new m(context, z.y(context, context.getString(R.string.app_name)));
        a_2.a_3 videoTrackSelectionFactory = new a_2.a_3(bandwidthMeter);
        trackSelector = new c_2(videoTrackSelectionFactory);
        player = j.a(context, trackSelector);
        player.t(true);
    }

    public f0 getPlayer() {
        return player;
    }

    public boolean isPlaying() {
        if (player == null) return false;
        return player.g();
    }

    public f0 getExoPlayer() {
        return player;
    }

    /**
     * The position and play state are written to PlayerState so another screen or player can
     * resume from them.
     */
    public void savePlaybackState() {
        if (player == null) return;

        playerState.position = player.getCurrentPosition();
        playerState.playWhenReady = player.g();
    }

    /**
     * Builds a new media source from the current video path on each call, so set currentVideo
     * before calling.
     */
    public void prepareAndPlay(boolean startFromZero, boolean resumePlayback) {
        c.h.b.a.l0.c_2 extractorsFactory = new c.h.b.a.l0.c_2();
        e_2.b_2 mediaSourceFactory = new e_2.b_2(dataSourceFactory);
        mediaSourceFactory.b(extractorsFactory);
        e_2 mediaSource = mediaSourceFactory.a(
                Uri.parse(PlayerState.getInstance().getCurrentVideoId())
        );
        player.b(mediaSource, startFromZero, resumePlayback);
    }

    /**
     * Safe to call twice. The null check makes the second call a no-op.
     */
    public void release() {
        if (player != null) {
            player.a();
            player = null;
            trackSelector = null;
        }
    }

    public void setPlayWhenReady(boolean shouldPlay) {
        if (player == null) return;

        player.t(shouldPlay);
    }

    public void setVolume(float nowVolume) {
        if (player == null) return;

        player.f0(nowVolume);
    }
}
