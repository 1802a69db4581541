/*
 * Plays one local video file, whose path arrives in the "link" intent extra, in an ExoPlayer bound
 * to the layout's PlayerView. onCreate builds the player, wraps the file in a progressive media
 * source, prepares it and starts playback, with a listener that hides the loading spinner and
 * reports errors. onPause only pauses, while onBackPressed and onDestroy pause, stop and release
 * the same player field.
 */
package cynevio.saxplayer.playvideo.Whatsapp.wctivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;

import watch.hd.videoquality.invideos.playerapp.R;

public class VideoPlayerActivity extends AppCompatActivity {


    private PlayerView playerView;
    /**
     * Created in onCreate and kept for the activity's life; each lifecycle override checks it for
     * null before using it.
     */
    private SimpleExoPlayer player;
    private ProgressBar progressBar;
    private SettingsStore settings;

    @Override
    public void onBackPressed() {
        // Playback is halted and the player freed before the default back handling finishes the
        // activity.
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            this.player.stop();
            this.player.release();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videoplayer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lay the content out behind the system bars
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        this.settings = new SettingsStore(VideoPlayerActivity.this);
        this.settings.init();
        this.settings.apply();


        Intent intent = getIntent();

        // Expected to be a file system path. A missing extra gives null, and new File(null) then
        // throws a NullPointerException when the media source is built below.
        String path = intent.getStringExtra("link");


        playerView = (PlayerView) findViewById(R.id.player_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_video_play);
        progressBar.setVisibility(View.VISIBLE);
        // DefaultTrackSelector picks the tracks, and the player is attached to the view before any
        // media is prepared.
        this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(this)).build();
        this.playerView.setPlayer(this.player);

        // Uri.fromFile turns the path into a file URI, which the default data source factory reads
        // from local storage; the user agent built from the app name is only used by its HTTP
        // source.
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(VideoPlayerActivity.this, Util.getUserAgent(VideoPlayerActivity.this, getResources().getString(R.string.app_name)))).createMediaSource(Uri.fromFile(new File(path)));

        this.player.prepare(mediaSource);
        this.player.setPlayWhenReady(true);
        this.player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // playWhenReady was set to true before this listener was added. So the spinner
                // goes at the first reported state change, such as the move into buffering, not
                // when the video is actually ready.
                if (playWhenReady){
                    progressBar.setVisibility(View.GONE);
                }

                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Errors are logged under "show_error", and the person is told the file cannot play.
                Log.d("show_error",error.toString());
                Toast.makeText(VideoPlayerActivity.this, R.string.status_play_failed, Toast.LENGTH_SHORT).show();
                Player.EventListener.super.onPlayerError(error);

            }
        });
    }



    @Override
    protected void onDestroy() {

        // Same teardown as on back press, also reached when the activity ends without a back
        // press.
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            this.player.stop();
            this.player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only setPlayWhenReady(false) runs here. The player instance is kept, and stop and release
        // run only on back press or destroy.
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        super.onPause();
    }
}
