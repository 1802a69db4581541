package cynevio.saxplayer.playvideo.Whatsapp.wctivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import c.h.b.a.f0;
import c.h.b.a.h;
import c.h.b.a.j;
import c.h.b.a.o0.e_2;
import c.h.b.a.q0.c_2;
import c.h.b.a.r0.m;
import c.h.b.a.s0.z;
import c.h.b.a.y;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Plays the local file whose path arrives in the "link" extra. The spinner shows from start-up
 * until the first listener callback with playWhenReady true.
 */
public class VideoPlayerActivity extends AppCompatActivity {


    private PlayerView playerView;
    private f0 player;
    private ProgressBar progressBar;
    private SettingsStore settings;

    @Override
    public void onBackPressed() {
        // This is the same null-checked sequence as onDestroy. The check covers a back press
        // before onCreate has assigned player.
        f0 exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.t(false);
            this.player.g0();
            this.player.a();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videoplayer);
        int i = Build.VERSION.SDK_INT;
        if (i >= 21) {
            // Lay the content out behind the system bars
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        this.settings = new SettingsStore(VideoPlayerActivity.this);
        this.settings.init();
        this.settings.apply();


        Intent intent = getIntent();

        // The extra must be present, because new File throws NullPointerException on a null path.
        String path = intent.getStringExtra("link");


        playerView = (PlayerView) findViewById(R.id.player_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_video_play);
        progressBar.setVisibility(View.VISIBLE);
        this.player = j.a(this, new c_2());
        this.playerView.setPlayer(this.player);

        e_2 mediaSource = new e_2.b_2(new m(VideoPlayerActivity.this, z.y(VideoPlayerActivity.this, getResources().getString(com.karumi.dexter.R.string.app_name)))).a(Uri.fromFile(new File(path)));

        this.player.b0(mediaSource);
        this.player.t(true);
        this.player.m(new y.a_2() {
            @Override
            public void t(boolean playWhenReady, int playbackState) {

                // The spinner is hidden whatever playbackState is, and nothing shows it again.
                if (playWhenReady){
                    progressBar.setVisibility(View.GONE);
                }

                super.t(playWhenReady, playbackState);
            }
            @Override
            public void i( h error) {
                // Errors are only logged under "show_error", so the spinner stays up if no earlier
                // callback hid it.
                Log.d("show_error",error.toString());
                super.i(error);

            }
        });
    }



    @Override
    protected void onDestroy() {

        f0 exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.t(false);
            this.player.g0();
            this.player.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only t(false) runs here. The player instance is kept, and g0 and a run only on back
        // press or destroy.
        f0 exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.t(false);
        }
        super.onPause();
    }
}
