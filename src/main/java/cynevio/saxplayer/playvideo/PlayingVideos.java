/*
 * Runs a full-screen player screen that attaches its views to the ExoPlayer held by the
 * PlayerState singleton, which owns the player, the queue, the current video and index, and a
 * seeking flag. onCreate inflates the layout, then setupPlayerView binds the player views, and
 * setupControls wires every button, slider and the playlist; setupControls expects the player to
 * exist and the player views to be bound already. A 500 ms runnable posted on the control
 * container hides idle controls and copies player state into the play icon, time bar, title and
 * playlist scroll; onPause stops it and onResume starts it again. The popup button hands playback
 * to the shared service and finishes, while onStop pauses playback unless background audio is on
 * or that hand-off is under way.
 */
package cynevio.saxplayer.playvideo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rubensousa.previewseekbar.PreviewBar;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.adapters.PlayingVideosAdapter;
import cynevio.saxplayer.playvideo.ui_custom.PlayPauseDrawable;
import cynevio.saxplayer.playvideo.ui_custom.WrapContLinearLayout;

import net.cachapa.expandablelayout.ExpandableLayout;
import net.steamcrafted.materialiconlib.MaterialIconView;

import watch.hd.videoquality.invideos.playerapp.R;

import java.io.File;

/**
 * The PreviewBar scrub callbacks here are empty; scrubbing is tracked by the ExoPlayer TimeBar
 * listener attached in setupControls.
 */
public class PlayingVideos extends AppCompatActivity implements PreviewBar.OnScrubListener {

    Toolbar toolbar;

    GestureFrameLayout gestureLayout;

    FloatingActionButton playPauseButton;
    RelativeLayout allControlContainer;
    RelativeLayout volumeRegion, brightnessRegion;
    RelativeLayout titleTopLayout, bottomButtonsLayout, skipNextLayout, skipPreviousLayout;
    MaterialIconView expandControlButton, rotationButton, volumeButton, brightnessButton;
    MaterialIconView popupButton, closePlaylistButton, skipPreviousButton, skipNextButton, nextButton;
    MaterialIconView previousButton, lockButton, resizeButton, enableAllControlButton, bgAudioButton;
    MaterialIconView repeatModeButton;
    SeekBar volumeSeekBar, brightnessSeekBar;
    /**
     * Current AspectRatioFrameLayout resize mode; onCreate sets it to RESIZE_MODE_FIT before
     * setupPlayerView applies it, and the resize button steps it from there.
     */
    int resizeMode;
    FrameLayout previewFrameLayout;
    ImageView previewImageView;
    RequestOptions previewRequest;
    PreviewTimeBar previewTimeBar;
    PlayerControlView playerControlView;
    RecyclerView playlistView;
    private ExpandableLayout expandControlLayout, playlistExpandableLayout;
    /**
     * Self-reposting UI sync loop built in setupControls; it is posted on and removed from
     * allControlContainer.
     */
    Runnable updateTask;
    private PlayerView playerView;
    /**
     * Last video whose title and duration were copied to the time bar. It starts as a fresh
     * instance, so it never matches the player's current video by reference until the first sync.
     */
    private VideoItem currentVideo = new VideoItem();
    /**
     * Starts at -999 so the first comparison with the player's index always differs and forces an
     * initial playlist scroll.
     */
    private int currentIndex = -999;
    /**
     * Shared singleton, also used by the service hand-off in saveAndFinish; nothing in this class
     * creates the player.
     */
    PlayerState playerManager = PlayerState.getInstance();
    /**
     * Last play-when-ready value seen; the update loop only touches the play icon and title when
     * the player's value differs from it.
     */
    private boolean wasPlaying = false;
    PlayPauseDrawable playPauseIcon = new PlayPauseDrawable();
    /**
     * While true, showControls and hideControls only toggle the unlock button and leave the player
     * controls hidden.
     */
    boolean locked = false;
    /**
     * Set only by saveAndFinish so the onStop that follows does not pause playback; onStop clears
     * it again.
     */
    boolean exiting = false;
    PlayingVideosAdapter playlistAdapter;
    /**
     * Epoch millis of the last touch on any control. It starts at 0, so unless an interaction is
     * recorded first, the first tick of the update loop hides the controls.
     */
    private long lastInteractionTime;
    /**
     * Request code matched in onActivityResult to recognise the return from the overlay permission
     * screen.
     */
    int overlayRequestCode = 1;

    private void pauseUpdates() {

    }

    /**
     * Sets the repeat button icon from the player's current modes. It runs once at setup; after
     * that, the click handler sets the icons itself.
     */
    private void updateRepeatIcon() {
        if (playerManager.getPlayer() == null)
            return;

        // The first branch wins: with shuffle on, the shuffle icon shows whatever the repeat mode
        // holds. Repeat modes other than off or one get the repeat-all icon.
        if (playerManager.getPlayer().getShuffleModeEnabled()) {
            repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SHUFFLE);
        } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_OFF) {
            repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT_OFF);
        } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
            repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
        } else {
            repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT);
        }
    }

    /**
     * Applies the orientation and persists it, since updateRotationIcon also saves the value to
     * preferences.
     */
    private void setOrientation(int orientation){
        setRequestedOrientation(orientation);
        updateRotationIcon(orientation);
    }

    /**
     * Records the interaction first, so the update loop's idle timer restarts even when the screen
     * is locked and only the unlock button appears.
     */
    private void showControls() {
        markUserInteraction();

        if(!locked) {
            if (playerControlView != null) {
                playerControlView.show();
            }
        } else {
            if (enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets content lay out behind the status and navigation bars while leaving them visible; used
     * when the controls appear, with LAYOUT_STABLE keeping the layout from shifting when the bars
     * hide again.
     */
    private void enterLayoutFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Picks an icon for the landscape, portrait and sensor families; any other orientation value
     * keeps the current icon. The value is saved to preferences in every case, even while
     * rotationButton is still null.
     */
    private void updateRotationIcon(int orientation) {
        if (rotationButton != null) {
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    rotationButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.PHONE_ROTATE_LANDSCAPE);

                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    rotationButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.PHONE_ROTATE_PORTRAIT);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    rotationButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SCREEN_ROTATION);
                    break;

            }
        }
        AppPrefs.getInstance(this).saveOrientation(orientation);
    }

    /**
     * Values at or under 5 are raised to 5, so the window never goes fully dark: progress 3 gives
     * 0.05 and progress 60 gives 0.6. Only this window's brightness changes, not the system
     * setting.
     */
    private void setScreenBrightness(int progressBrightness) {
        if (progressBrightness <= 5) {
            progressBrightness = 5;
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = progressBrightness / 100f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Fills the info dialog from the item's fields. The file size comes from File.length on the
     * stored path, which reads 0 when the file is missing.
     */
    private void showVideoInfo(VideoItem video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.content_video_info, null);
        ((TextView) view.findViewById(R.id.txtVideoTitle)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.txtLocation_value)).setText(video.getPath());
        ((TextView) view.findViewById(R.id.txtFormat_value)).setText(AppUtils.getExtension(video.getPath()));
        ((TextView) view.findViewById(R.id.txtDuration_value)).setText(AppUtils.formatDuration(this, (long) video.getDuration()));

        ((TextView) view.findViewById(R.id.txtDateAdded_value)).setText(video.getDateAdded());
        ((TextView) view.findViewById(R.id.txtFileSize_value)).setText(AppUtils.formatFileSize(new File(video.getPath()).length()));

        ((TextView) view.findViewById(R.id.txResolution_value)).setText(video.getResolution());

        builder.setView(view);
        builder.create().show();

    }

    /**
     * The only place lastInteractionTime is written; the control handlers call it so the auto-hide
     * countdown restarts.
     */
    private void markUserInteraction() {
        lastInteractionTime = System.currentTimeMillis();
    }

    /**
     * Takes a Configuration orientation. Portrait hides the 10-second skip buttons and uses end
     * margins of 10 per density unit; landscape shows the buttons and uses 50. Any other value
     * changes nothing.
     */
    private void adjustControlMargins(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (skipPreviousLayout != null) {
                skipPreviousLayout.setVisibility(View.GONE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.GONE);
            }
            if (toolbar != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // The cast applies before the multiplication, so a density of 2.75 truncates to 2
                // and gives a 20 px margin.
                layoutParams.setMarginEnd((int) getDensity() * 10);
            }

            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                layoutParams.setMarginEnd((int) getDensity() * 10);
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (toolbar != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                layoutParams.setMarginEnd((int) getDensity() * 50);
            }
            if (expandControlButton != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) expandControlButton.getLayoutParams();
                layoutParams.setMarginEnd((int) getDensity() * 50);
            }

            if (skipPreviousLayout != null) {
                skipPreviousLayout.setVisibility(View.VISIBLE);
            }
            if (skipNextLayout != null) {
                skipNextLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The system's 0-255 brightness on the slider's 0-100 scale. This falls back to 70 when the
     * setting is missing.
     */
    private int getSystemBrightness() {
        try {
            // The integer division rounds down: a stored 128 becomes 12800 / 255 = 50.
            return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 70;
    }

    /**
     * Returns Configuration orientation constants, not ActivityInfo screen orientations; the lock
     * handler maps one onto the other.
     */
    private int getOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the music stream's maximum. It is raised to 1 when the audio service is missing or
     * reports 0, and it is -1 when the query throws.
     */
    private int getMaxVolume() {
        int maxVolume = 0;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if(audioManager!=null) {
            try {
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return -1;
            }
        }
        if (maxVolume < 1)
            maxVolume = 1;

        return maxVolume;
    }

    private Point getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Reads the music stream level, the same stream the volume slider controls; 0 when the audio
     * service is unavailable.
     */
    private int getCurrentVolume() {
        int currentVolume = 0;
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if(audioManager!=null) {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return currentVolume;
    }

    /**
     * When unlocked, hides the player controls and both slider regions; when locked, hides only
     * the unlock button, because the lock already hid the controls.
     */
    private void hideControls() {
        if(!locked) {
            if (playerControlView != null)
            {
                playerControlView.hide();
            }
            if (volumeRegion != null) {
                volumeRegion.setVisibility(View.GONE);
            }
            if (brightnessRegion != null) {
                brightnessRegion.setVisibility(View.GONE);
            }
        } else {
            if(enableAllControlButton != null) {
                enableAllControlButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the status and navigation bars in non-sticky immersive mode, so a swipe from the edge
     * brings them back and clears these flags; applied whenever the control overlay becomes GONE.
     */
    private void enterImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Must run after setupPlayerView, since the resize handler, show and hide, and the update loop
     * use playerView and playerControlView. When the shared player is null it returns right after
     * finding the repeat button, leaving the other controls unbound and the update loop unposted.
     */
    private void setupControls() {
        repeatModeButton = (MaterialIconView) findViewById(R.id.btn_repeatMode);
        if (playerManager.getPlayer() == null) {
            return;
        }
        updateRepeatIcon();
        // Cycles shuffle -> repeat all -> repeat one -> repeat off -> shuffle
        repeatModeButton.setOnClickListener(view -> {
            if (playerManager.getPlayer().getShuffleModeEnabled()) {
                playerManager.getPlayer().setShuffleModeEnabled(false);
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
                repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT);

            } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ALL) {
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
                repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT_ONCE);

            } else if (playerManager.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
                playerManager.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
                repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.REPEAT_OFF);


            } else {
                playerManager.getPlayer().setShuffleModeEnabled(true);
                repeatModeButton.setIcon(net.steamcrafted.materialiconlib.MaterialDrawableBuilder.IconValue.SHUFFLE);

            }
        });

        // Green marks background audio as on; each tap flips the stored preference and recolours
        // the button from the stored value.
        bgAudioButton=(MaterialIconView)findViewById(R.id.btn_bgAudio);
        bgAudioButton.setColor(AppPrefs.getInstance(this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        bgAudioButton.setOnClickListener(view -> {
            AppPrefs.getInstance(PlayingVideos.this).setBackgroundAudioEnabled(!AppPrefs.getInstance(PlayingVideos.this).isBackgroundAudioEnabled());
            bgAudioButton.setColor(AppPrefs.getInstance(PlayingVideos.this).isBackgroundAudioEnabled() ? Color.GREEN : Color.WHITE);
        });

        // Cycles portrait to sensor landscape, landscape to full sensor, and sensor or full sensor
        // to sensor portrait. Any other requested orientation is left as it is, and the icon is
        // then refreshed and saved.
        rotationButton = (MaterialIconView) findViewById(R.id.btn_btnRotation);
        rotationButton.setOnClickListener(view -> {
            switch (getRequestedOrientation()) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
            updateRotationIcon(getRequestedOrientation());
        });
        // Restores the orientation saved by the last updateRotationIcon call.
        setOrientation(AppPrefs.getInstance(PlayingVideos.this).getSavedOrientation());

        // The slider uses a 0-100 range and starts from the system brightness, so it matches the
        // screen before the first change.
        brightnessSeekBar = findViewById(R.id.seekBar_brightness);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setProgress(getSystemBrightness());
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){



            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags apply, so the setProgress call made during setup does not change
                // the window brightness.
                if(fromUser) {
                    markUserInteraction();
                    setScreenBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Slider steps map directly to stream volume steps: with a maximum of 15, position 7 sets
        // volume 7.
        volumeSeekBar = findViewById(R.id.seekBar_volume);
        if(getMaxVolume()>=-1) {
            volumeSeekBar.setMax(getMaxVolume());
            volumeSeekBar.setProgress(getCurrentVolume());
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    setSystemVolume(progress);
                    markUserInteraction();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The brightness and volume regions are exclusive: opening one hides the other, and both
        // count as an interaction for the idle timer.
        brightnessButton = findViewById(R.id.btnBrightness);
        brightnessButton.setOnClickListener(view -> {
            if(brightnessRegion != null) {
                brightnessRegion.setVisibility(View.VISIBLE);
            }
            if(volumeRegion != null) {
                volumeRegion.setVisibility(View.GONE);
            }
            markUserInteraction();
        });
        volumeButton = findViewById(R.id.btnVolumes);
        volumeButton.setOnClickListener(view -> {
            if(volumeRegion != null) {
                volumeRegion.setVisibility(View.VISIBLE);
            }
            if(brightnessRegion != null) {
                brightnessRegion.setVisibility(View.GONE);
            }
            markUserInteraction();
        });

        titleTopLayout = (RelativeLayout) findViewById(R.id.layout_title_top);

        // Goes through the overlay permission check, which hands playback to the service and
        // closes this screen once drawing over other apps is allowed.
        popupButton = (MaterialIconView) findViewById(R.id.btn_popup);
        popupButton.setOnClickListener(view -> {

            requestOverlayPermission(PlayingVideos.this, true);
        });

        expandControlButton = findViewById(R.id.btn_btnExpandControl);
        expandControlButton.setOnClickListener(view -> {
            markUserInteraction();
            if(expandControlLayout!=null){
                expandControlLayout.toggle();
            }
        });

        gestureLayout = findViewById(R.id.frame_item_layout);

        expandControlLayout = findViewById(R.id.expandable_layout);
        // The arrow turns with the expansion fraction and reaches 180 degrees when the layout is
        // fully open.
        expandControlLayout.setOnExpansionUpdateListener((fraction, state) -> {
            expandControlButton.setRotation(180*fraction);
        });

        volumeRegion=findViewById(R.id.region_volume);
        brightnessRegion=findViewById(R.id.region_brightness);

        // Unlock: clears the lock, shows the controls and releases the orientation back to full
        // sensor, then saves it through updateRotationIcon.
        enableAllControlButton = findViewById(R.id.btnEnableAllControl);
        enableAllControlButton.setOnClickListener(view -> {
            enableAllControlButton.setVisibility(View.GONE);

            locked = false;
            showControls();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            updateRotationIcon(getRequestedOrientation());
        });

        skipPreviousLayout = (RelativeLayout) findViewById(R.id.layout_skip_pre_10s);
        skipNextLayout = (RelativeLayout) findViewById(R.id.layout_skip_next_10s);

        previewFrameLayout = (FrameLayout) findViewById(R.id.previewFrameLayout);
        previewImageView = (ImageView) findViewById(R.id.preImageView);
        previewTimeBar = (PreviewTimeBar) findViewById(R.id.previewTimebar);
        // While the user drags, the shared seeking flag stops the update loop from moving the bar;
        // the seek happens only on release.
        previewTimeBar.addListener(new com.google.android.exoplayer2.ui.TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(com.google.android.exoplayer2.ui.TimeBar timeBar, long position) {
                markUserInteraction();
            }

            @Override
            public void onScrubStop(com.google.android.exoplayer2.ui.TimeBar timeBar, long position, boolean fromUser) {
                // Seeks once at release and clears the shared flag so the update loop resumes
                // writing playback positions.
                playerManager.getPlayer().seekTo(position);
                playerManager.seeking = false;
                previewTimeBar.setPosition(position);
                markUserInteraction();

            }

            @Override
            public void onScrubStart(com.google.android.exoplayer2.ui.TimeBar timeBar, long position) {
                playerManager.seeking = true;
                markUserInteraction();

            }


        });

        // Glide's frame option takes microseconds while the bar reports milliseconds, hence the
        // factor of 1000: 12 000 ms requests the frame at 12 000 000 µs. Integer.MIN_VALUE in
        // override is Glide's original-size value, so the frame is not scaled to a target size.
        previewTimeBar.setPreviewLoader((currentPosition, max) -> {
            if (previewImageView != null) {
                previewRequest = new RequestOptions().frame(currentPosition * 1000L);
            }
            Glide.with(PlayingVideos.this)
                    .load(playerManager.currentVideo.getPath())
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE).apply(previewRequest).into(previewImageView);
        });

        previewTimeBar.addOnScrubListener(PlayingVideos.this);

        bottomButtonsLayout = (RelativeLayout) findViewById(R.id.layout_btn_bot);

        // The icon shows the player's state at setup; later changes come from the click handler
        // and the update loop.
        playPauseButton = (FloatingActionButton) findViewById(R.id.btnPlayPause);
        playPauseButton.setImageDrawable(playPauseIcon);

        if (playerManager.getPlayer().getPlayWhenReady()) {
            playPauseIcon.setPlaying(true);
        } else {
            playPauseIcon.setPaused(true);
        }

        // wasPlaying is set to the state the player will have after the toggle, so the update loop
        // finds no difference and does not change the icon a second time.
        playPauseButton.setOnClickListener(view -> {
            markUserInteraction();
            if (playerManager.getPlayer() != null) {
                wasPlaying = !playerManager.getPlayer().getPlayWhenReady();
                playerManager.togglePause();
                if (wasPlaying) {
                    playPauseIcon.setPlaying(true);
                } else {
                    playPauseIcon.setPaused(true);
                }

            }
        });

        // Steps through each resize constant up to RESIZE_MODE_ZOOM, then wraps to
        // RESIZE_MODE_FIT. The mode lives only in this field and goes back to fit on each
        // onCreate.
        resizeButton = (MaterialIconView) findViewById(R.id.btnResize);
        resizeButton.setOnClickListener(view -> {
            markUserInteraction();
            resizeMode++;
            if (resizeMode > AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            playerView.setResizeMode(resizeMode);
        });

        skipPreviousButton = (MaterialIconView) findViewById(R.id.btn_skip_pre_10s);
        // Jumps back 10 s, clamped at 0: from 7 000 ms the target is -3 000, so it seeks to 0.
        skipPreviousButton.setOnClickListener(view -> {
            long currentPosition = playerManager.getPlayer().getCurrentPosition();
            long previousPosition = currentPosition - 10 * 1000;
            if (previousPosition < 0)
                previousPosition = 0;
            playerManager.getPlayer().seekTo(previousPosition);
        });

        skipNextButton = (MaterialIconView) findViewById(R.id.btn_skip_next_10s);
        skipNextButton.setOnClickListener(view -> {
            long currentPosition = playerManager.getPlayer().getCurrentPosition();

            // The compound assignment also advances currentPosition, so the check below compares
            // the target with the duration: at 95 000 ms of a 100 000 ms video the target is 105
            // 000, and nothing happens.
            long nextPosition = currentPosition += 10 * 1000;

            if (currentPosition < playerManager.getPlayer().getDuration()) {
                playerManager.getPlayer().seekTo(nextPosition);
            }
        });

        nextButton = (MaterialIconView) findViewById(R.id.btn_skip_next);
        // Playlist moves go through the shared state; the update loop later picks up the new index
        // and video.
        nextButton.setOnClickListener(view -> playerManager.playNext());

        previousButton = (MaterialIconView) findViewById(R.id.btn_skip_pre);
        previousButton.setOnClickListener(view -> playerManager.playPrevious());

        lockButton = (MaterialIconView) findViewById(R.id.btnLock);
        // Lock: hides the controls, shows only the unlock button and pins the orientation to the
        // sensor variant of the current one, so the device can turn 180 degrees but cannot switch
        // between portrait and landscape.
        lockButton.setOnClickListener(view -> {
            if(allControlContainer!=null && enableAllControlButton != null) {

                locked = true;

                if (playerControlView != null) {
                    playerControlView.hide();
                }
                enableAllControlButton.setVisibility(View.VISIBLE);

                switch (getOrientation()) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        break;

                    case Configuration.ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        break;
                }
                updateRotationIcon(getRequestedOrientation());
            }

        });

        allControlContainer = (RelativeLayout) findViewById(R.id.layout_all_control_container);

        // Every 500 ms: hides idle controls and syncs play state, seek bar and playlist selection
        updateTask = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Hides the controls after more than 3 s without interaction; with ticks every 500
                // ms, a touch at time 0 hides them at about the 3 500 ms tick.
                if (now - lastInteractionTime > 3000L) {
                    hideControls();
                }
                // Reposted before the player checks, so the loop keeps running while the player is
                // null; only removeCallbacks in onPause stops it.
                allControlContainer.postDelayed(this, 500L);

                if (playerManager.getPlayer() != null) {
                    // Updates the icon and title only when play-when-ready changes, and leaves the
                    // icon alone on steady ticks.
                    if (playerManager.getPlayer().getPlayWhenReady() != wasPlaying) {
                        wasPlaying = playerManager.getPlayer().getPlayWhenReady();

                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());
                        }

                        if (wasPlaying) {
                            playPauseIcon.setPlaying(false);
                        } else {
                            playPauseIcon.setPaused(false);
                        }
                    }

                    if (previewTimeBar != null) {
                        // currentVideo is compared by reference. It starts as a fresh VideoItem,
                        // so the first video that passes this check always gets its title and
                        // duration copied. While the check fails, including for a new video whose
                        // playback state is not yet STATE_READY, the bar only has its position updated.
                        if (currentVideo != playerManager.currentVideo && (playerManager.getPlayer().getPlaybackState() == Player.STATE_READY)) {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(playerManager.currentVideo.getTitle());
                            }
                            currentVideo = playerManager.currentVideo;
                            previewTimeBar.setDuration(playerManager.getPlayer().getDuration());
                        } else {
                            // While the user drags, the bar keeps the drag position instead of
                            // following playback.
                            if (!playerManager.seeking) {
                                previewTimeBar.setPosition(playerManager.getPlayer().getCurrentPosition());
                            }
                        }
                    }

                    // Scrolls the playlist only when the shared index changes and lies inside the
                    // queue, so the user can scroll freely between track changes.
                    if (currentIndex != playerManager.getCurrentIndex()) {
                        currentIndex = playerManager.getCurrentIndex();
                        if (currentIndex >= 0 && currentIndex < playerManager.queue.size()) {
                            playlistView.scrollToPosition(currentIndex);
                        }
                    }
                }
            }
        };
        // First post of the loop; onResume also posts it.
        allControlContainer.postDelayed(updateTask, 500L);

        // Tapping the area under the overlay shows the controls, or only the unlock button when
        // locked.
        allControlContainer.setOnClickListener(view -> {
            showControls();
        });

        playlistView = findViewById(R.id.recyclerView_playlist);
        playlistView.setLayoutManager(new WrapContLinearLayout(this, RecyclerView.VERTICAL,false));
        playlistAdapter = new PlayingVideosAdapter(this);
        playlistView.setAdapter(playlistAdapter);
        // The adapter is given the shared queue list itself.
        playlistAdapter.setItems(playerManager.queue);

        // With currentIndex still at its starting value, this always takes the shared index, and
        // it scrolls when the index lies inside the queue; an index below 0 skips the scroll.
        if (currentIndex != playerManager.getCurrentIndex()) {
            currentIndex = playerManager.getCurrentIndex();
            if (currentIndex >= 0 && currentIndex < playerManager.queue.size()) {
                playlistView.scrollToPosition(currentIndex);
            }
        }

        playlistExpandableLayout=findViewById(R.id.expandable_recyclerView_layout);
        closePlaylistButton=findViewById(R.id.btn_CloseList);
        closePlaylistButton.setOnClickListener(view -> {
            if(playlistExpandableLayout!=null) {
                playlistExpandableLayout.toggle();
            }
        });

        // Applies margins for the orientation at creation; onConfigurationChanged applies them
        // again later.
        adjustControlMargins(getOrientation());
    }

    /**
     * Binds the control overlay even when there is no player, but returns before attaching the
     * player view when the shared player is null.
     */
    private void setupPlayerView() {
        playerControlView = (PlayerControlView) findViewById(R.id.player_control_view);
        // The overlay's visibility drives the system UI: hidden controls mean a hidden toolbar,
        // immersive mode and closed slider regions, while shown controls bring back the toolbar
        // and restart the idle timer.
        playerControlView.addVisibilityListener(visibility -> {
            if (visibility == View.GONE) {
                toolbar.setVisibility(View.GONE);
                enterImmersiveMode();

                if(volumeRegion != null){
                    volumeRegion.setVisibility(View.GONE);
                }
                if(brightnessRegion != null){
                    brightnessRegion.setVisibility(View.GONE);
                }
            }

            if (visibility == View.VISIBLE) {
                toolbar.setVisibility(View.VISIBLE);

                markUserInteraction();
                enterLayoutFullscreen();
            }

        });
        // Tapping the overlay itself hides it, while tapping the container beneath it shows it.
        playerControlView.setOnClickListener(view -> playerControlView.hide());
        playerControlView.setPlayer(playerManager.getPlayer());

        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();

        if (playerManager.getPlayer() == null) {
            return;
        }

        playerView.setPlayer(playerManager.getPlayer());
        playerView.setResizeMode(resizeMode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * The raise-or-lower nudge comes first, with flags 0 so no system volume UI appears, then
     * setStreamVolume sets the exact level. Both calls swallow exceptions, so a refused change
     * leaves the slider with no effect.
     */
    public void setSystemVolume(int progressVolume){
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        int currentVolume = getCurrentVolume();
        if(audioManager!=null) {
            int direction = progressVolume >= currentVolume ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            try{
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,direction,0);
            }catch(Throwable throwable) {

            }
        }
        if(audioManager!=null) {
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressVolume, 0);
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * At LOLLIPOP_MR1 or below, overlays need no runtime grant, so it hands off at once; above
     * that it hands off when the grant is already present, and otherwise opens this package's
     * overlay settings page when request is true. onActivityResult calls it again with request
     * false, so a user who still declines is not sent back to settings.
     */
    @SuppressLint("NewApi")
    public void requestOverlayPermission(Context context, boolean request){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            saveAndFinish();
            return;
        }

        if (Settings.canDrawOverlays(context)) {
            saveAndFinish();
            return;
        }


        if (request) {

            Intent settingsIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())
            );

            startActivityForResult(settingsIntent, overlayRequestCode);
        }
    }

    /**
     * Passes the shared player position to the service's prepareAndPlay and sets exiting, so the
     * onStop that follows skips its pause while this screen finishes.
     */
    public void saveAndFinish(){
        PlayerState.getInstance().service.prepareAndPlay(this.playerManager.position, true);
        exiting = true;
        finish();
    }

    @Override
    public void onScrubStart(PreviewBar previewBar) {

    }

    @Override
    public void onScrubStop(PreviewBar previewBar) {

    }

    /**
     * Only the overlay request code is handled; the result code is ignored because the grant is
     * checked again directly.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(overlayRequestCode == requestCode){
            requestOverlayPermission(this, false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the margin and skip-button layout again for the new orientation.
        adjustControlMargins(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playing_video);

        // Set before setupPlayerView, which passes it to the player view.
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

        getScreenSize();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Order matters: setupPlayerView binds playerView and playerControlView, which the
        // handlers and the update loop in setupControls use.
        setupPlayerView();
        setupControls();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.more_option,menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggling the playlist also re-enters immersive mode; info and share act on the shared
        // current video and do nothing when it is null.
        switch (item.getItemId()) {

            case R.id.action_menu:
                if (playlistExpandableLayout != null) {
                    playlistExpandableLayout.toggle();
                    enterImmersiveMode();
                }
                break;

            case R.id.action_info:
                VideoItem videoItem = playerManager.currentVideo;
                if (videoItem != null)
                    showVideoInfo(videoItem);
                break;

            case R.id.action_share:
                VideoItem curentVideo = playerManager.currentVideo;
                if (curentVideo != null) {
                    startActivity(Intent.createChooser(AppUtils.createShareIntent(PlayingVideos.this, curentVideo), getString(R.string.action_share)));
                }
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseUpdates();
        // Removes every pending post of the loop so it stops while the screen is paused.
        if (allControlContainer != null)
            allControlContainer.removeCallbacks(updateTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the loop again; the container is null when setup returned early because the
        // player was missing.
        if (allControlContainer != null)
            allControlContainer.postDelayed(updateTask, 500L);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pauses when the screen is left unless background audio is enabled or the popup hand-off
        // set exiting; the flag is then cleared, so a later stop pauses as usual.
        if (!AppPrefs.getInstance(PlayingVideos.this).isBackgroundAudioEnabled() && !exiting) {
            if (playerManager.getPlayer() != null && playerManager.getPlayer().getPlayWhenReady()) {
                playerManager.togglePause();
            }
        }
        exiting = false;
    }

    @Override
    public void onScrubMove(PreviewBar previewBar, int progress, boolean fromUser) {

    }

}
