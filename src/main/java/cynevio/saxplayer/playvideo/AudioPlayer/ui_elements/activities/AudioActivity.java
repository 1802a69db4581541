/*
 * Screen for the audio player: it binds to Sound_Service, takes the service's player and
 * notification helper once the connection arrives, and routes button clicks, seek bar drags and
 * menu picks to that player. A PlaybackCallback registered on the player feeds progress into the
 * seek bar and redraws the title, art and play/pause icon on state changes. Code that reads player
 * throws NullPointerException while the service has not connected, except inside playSong's try
 * block. loadSongs runs from the permission check that each connection triggers, or from the
 * permission result. userSeeking is shared by the seek bar listener and the callback so a drag is
 * not overwritten.
 */
package cynevio.saxplayer.playvideo.AudioPlayer.ui_elements.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.NotificationHelper;
import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.PlaybackController;
import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.PlaybackListener;
import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.Sound_Service;
import cynevio.saxplayer.playvideo.StartActivity;
import cynevio.saxplayer.playvideo.ViewIds;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.songs.core.BitmapLoader;
import cynevio.saxplayer.playvideo.songs.core.EqualizerHelper;
import cynevio.saxplayer.playvideo.songs.core.Song;
import cynevio.saxplayer.playvideo.songs.core.SongAdapter;
import cynevio.saxplayer.playvideo.songs.core.SongLoader;
import cynevio.saxplayer.playvideo.songs.ui.SongListActivity;

import java.util.HashMap;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

public final class AudioActivity extends SongListActivity implements View.OnClickListener, SongAdapter.SongClickListener {
    private ImageButton nextButton;
    private NotificationHelper notificationHelper;
    private ImageButton playPauseButton;
    private PlaybackCallback playbackCallback;
    /**
     * Comes from the service's MusicPlayer and is kept after onPause unbinds and after a
     * disconnection.
     */
    private PlaybackController player;
    private ImageButton previousButton;
    private SeekBar seekBar;
    /**
     * Null until bindSoundService runs; unbindSoundService throws on null, so onCreate must bind
     * before any onPause.
     */
    private Boolean serviceBound;
    private Sound_Service soundService;
    /**
     * Song list from SongLoader, reloaded on each song tap and handed to the player together with
     * the tapped song.
     */
    private List<Song> playlist;
    private TextView songTitleView;
    /**
     * True while a finger is on the seek bar; PlaybackCallback then drops progress updates so the
     * thumb stays under the finger.
     */
    private boolean userSeeking;
    /**
     * Maps a view id to the View found for it, for findCachedView.
     */
    private HashMap viewCache;
    private AdManager adManager;
    private LinearLayout adLayout;

    /**
     * Android delivers these callbacks on the main thread after bindService, so player,
     * soundService and notificationHelper stay null until onServiceConnected runs.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds because Sound_Service.onBind returns its LocalBinder; the player it
            // hands back was created in that first onBind.
            AudioActivity.this.soundService = ((Sound_Service.LocalBinder) iBinder).getService();
            Sound_Service service = AudioActivity.this.soundService;
            if (service != null) {
                player = service.getPlayer();
            } else {
                throw new NullPointerException();
            }
            if (soundService != null) {
                notificationHelper = soundService.getNotificationHelper();
            } else {
                throw new NullPointerException();
            }
            // The listener is registered once per activity instance and removed in onDestroy.
            // Reconnecting after onResume reuses playbackCallback, so no duplicate listener is
            // added.
            if (AudioActivity.this.playbackCallback == null) {
                playbackCallback = new PlaybackCallback();
                PlaybackController playbackController = AudioActivity.this.player;
                if (playbackController != null) {
                    playbackController.addListener(AudioActivity.this.playbackCallback);
                } else {
                    throw new NullPointerException();
                }
            }
            // The UI is redrawn here only while something plays; a paused song keeps whatever the
            // views already show.
            if (AudioActivity.this.player != null) {
                PlaybackController playbackController = AudioActivity.this.player;
                if (playbackController == null) {
                    throw new NullPointerException();
                } else if (playbackController.isPlaying()) {
                    AudioActivity.this.refreshPlaybackUi();
                }
            }
            // Running the permission check here means loadSongs follows every connection,
            // including the rebind from onResume.
            AudioActivity.this.checkStoragePermission();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the service reference is cleared; player and notificationHelper keep their last
            // values.
            AudioActivity.this.soundService = null;
        }
    };

    private final void playPrevious() {
        // Does nothing when the player has no current song.
        if (isPlaybackActive()) {
            PlaybackController playbackController = this.player;
            if (playbackController != null) {
                playbackController.playPrevious();
            } else {
                throw new NullPointerException();
            }
        }
    }

    /**
     * Redraws the current song's title, seek bar maximum and cover art. With startPlaying it first
     * starts the MediaPlayer directly and, 200 ms later, moves the service into the foreground
     * with a newly built notification. With syncProgress it also sets the seek bar position and
     * icon and, 200 ms later, takes the service out of the foreground while keeping its
     * notification.
     */
    private final void updateUi(boolean syncProgress, boolean startPlaying) {
        if (startPlaying) {
            PlaybackController playbackController = this.player;

            if (playbackController != null) {
                MediaPlayer mediaPlayer = playbackController.getMediaPlayer();
                if (mediaPlayer != null) {
                    // A null MediaPlayer skips the start, but the foreground step below is still
                    // scheduled.
                    mediaPlayer.start();
                }
                // new Handler() uses the calling thread's Looper, so the delayed task runs on the
                // thread that called updateUi.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        Sound_Service service = AudioActivity.this.soundService;
                        if (service != null) {
                            int notificationId = NotificationHelper.Companion.getNotificationId();
                            NotificationHelper helper = AudioActivity.this.notificationHelper;
                            if (helper != null) {
                                // startForeground keeps the service running with the notification
                                // shown while this screen is away.
                                service.startForeground(notificationId, helper.buildNotification());
                            } else {
                                throw new NullPointerException();
                            }
                        } else {
                            throw new NullPointerException();
                        }
                    }
                }, 200);
            } else {
                throw new NullPointerException();
            }
        }
        PlaybackController playbackController = this.player;
        if (playbackController != null) {
            Song currentSong = playbackController.getCurrentSong();
            TextView textView = this.songTitleView;
            // With no current song the title is set to null, which clears the text.
            if (textView != null) {
                textView.setText(currentSong != null ? currentSong.getTitle() : null);
            }

            // Expects a current song: with a seek bar present, a null song leaves duration null
            // and ends in NullPointerException.
            Integer duration = currentSong != null ? currentSong.getDuration() : null;
            SeekBar seekBar2 = this.seekBar;
            if (seekBar2 != null) {
                if (duration != null) {
                    seekBar2.setMax(duration);
                } else {
                    throw new NullPointerException();
                }
            }

            ImageView imageView = (ImageView) findCachedView(ViewIds.imageViewControl);
            if (imageView != null) {
                String path = currentSong.getPath();
                if (path != null) {
                    // loadBitmap runs synchronously on this thread and its result is set straight
                    // on the view.
                    imageView.setImageBitmap(BitmapLoader.INSTANCE.loadBitmap(path, this));
                } else {
                    throw new NullPointerException();
                }
            }

            if (syncProgress) {
                SeekBar seekBar3 = this.seekBar;
                if (seekBar3 != null) {
                    PlaybackController playbackController3 = this.player;
                    if (playbackController3 != null) {
                        seekBar3.setProgress(playbackController3.getCurrentPosition());
                        updatePlayPauseIcon();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Sound_Service service = AudioActivity.this.soundService;
                                if (service != null) {
                                    if (service.isInForeground()) {
                                        if (soundService != null) {
                                            // stopForeground(false) drops the foreground state but
                                            // keeps the notification; posting it again under the
                                            // same id then replaces the shown one with the
                                            // builder's current build.
                                            soundService.stopForeground(false);
                                            if (soundService != null) {
                                                NotificationHelper notificationHelper = soundService.getNotificationHelper();
                                                if (notificationHelper != null) {
                                                    NotificationManager notificationManager = notificationHelper.getNotificationManager();
                                                    int notificationId = NotificationHelper.Companion.getNotificationId();
                                                    if (soundService != null) {
                                                        NotificationHelper notificationHelper2 = soundService.getNotificationHelper();
                                                        if (notificationHelper2 != null) {
                                                            NotificationCompat.Builder notificationBuilder = notificationHelper2.getNotificationBuilder();
                                                            if (notificationBuilder != null) {
                                                                notificationManager.notify(notificationId, notificationBuilder.build());
                                                                if (soundService != null) {
                                                                    // Cleared last, so isInForeground stays true if any
                                                                    // step above throws.
                                                                    soundService.setInForeground(false);
                                                                } else {
                                                                    throw new NullPointerException();
                                                                }
                                                            } else {
                                                                throw new NullPointerException();
                                                            }
                                                        } else {
                                                            throw new NullPointerException();
                                                        }
                                                    } else {
                                                        throw new NullPointerException();
                                                    }
                                                } else {
                                                    throw new NullPointerException();
                                                }
                                            } else {
                                                throw new NullPointerException();
                                            }
                                        } else {
                                            throw new NullPointerException();
                                        }
                                    }
                                } else {
                                    throw new NullPointerException();
                                }
                            }
                        }, 200);
                        return;
                    }
                    throw new NullPointerException();
                }
                throw new NullPointerException();
            }
            return;
        }
        throw new NullPointerException();
    }

    private final void updatePlayPauseIcon() {
        PlaybackController playbackController = this.player;
        if (playbackController != null) {
            // Example: state 1 shows the play icon, any other state the pause icon. The id is
            // chosen now and only setting it is posted.
            int i = playbackController.getState() == 1 ? R.drawable.ic_play_white : R.drawable.ic_pause_white;
            ImageButton imageButton = this.playPauseButton;
            if (imageButton != null) {
                // View.post runs the change on the UI thread, so this can be reached from a player
                // callback on another thread.
                imageButton.post(new Runnable() {
                    @Override
                    public final void run() {
                        ImageButton button = AudioActivity.this.playPauseButton;
                        if (button != null) {
                            button.setImageResource(i);
                        } else {
                            throw new NullPointerException();
                        }
                    }
                });
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Loads the banner, finds the controls, wires the clicks and loads playlist, which onSongClick
     * needs. Throws if any of the three buttons is missing from the layout.
     */
    private final void setupControls() {
        adManager = new AdManager(AudioActivity.this);

        adLayout = findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adLayout);

        this.playPauseButton = findViewById(R.id.buttonPlayPause);
        this.nextButton = findViewById(R.id.buttonNext);
        this.previousButton = findViewById(R.id.buttonPrevious);
        this.seekBar = findViewById(R.id.seekBar);
        this.songTitleView = findViewById(R.id.songTitle);
        ImageButton imageButton = this.playPauseButton;
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
            ImageButton imageButton2 = this.nextButton;
            if (imageButton2 != null) {
                imageButton2.setOnClickListener(this);
                ImageButton imageButton3 = this.previousButton;
                if (imageButton3 != null) {
                    imageButton3.setOnClickListener(this);
                    this.playlist = SongLoader.INSTANCE.loadSongs(this);
                    setSupportActionBar((Toolbar) findCachedView(ViewIds.toolbar));
                    return;
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    /**
     * True only if the player has a current song; before the service connects, player is null and
     * this throws.
     */
    private final boolean isPlaybackActive() {
        PlaybackController playbackController = this.player;

        if (playbackController != null) {
            return playbackController.hasCurrentSong();
        }
        throw new NullPointerException();

    }

    private final void checkStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked, but both read and write are requested under code
        // 1, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        // Already granted: songs load at once with no prompt.
        loadSongs();
    }

    private final void bindSoundService() {
        // BIND_AUTO_CREATE creates the service if needed. startService also marks it started, so
        // unbinding in onPause does not destroy the player.
        bindService(new Intent(this, Sound_Service.class), this.serviceConnection, BIND_AUTO_CREATE);
        // Set right after bindService so that onPause knows to unbind.
        this.serviceBound = Boolean.valueOf(true);
        startService(new Intent(this, Sound_Service.class));
    }

    private final void unbindSoundService() {
        // The flag stops a second unbindService with the same connection, which Android rejects
        // with IllegalArgumentException.
        Boolean bool = this.serviceBound;
        if (bool != null) {
            if (bool.booleanValue()) {
                unbindService(this.serviceConnection);
                this.serviceBound = Boolean.valueOf(false);
            }
        } else {
            throw new NullPointerException();
        }
    }

    private final void setupSeekBar() {
        SeekBar seekBar2 = this.seekBar;
        if (seekBar2 != null) {
            seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Last value set by the user; setProgress calls from code pass fromUser false and
                // leave it alone. If a touch ends with no user change, the previous value, 0 at
                // first, goes to seekTo.
                private int progress;

                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                    if (z) {
                        this.progress = i;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    AudioActivity.this.userSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Cleared before seeking so that progress updates resume at once.
                    AudioActivity.this.userSeeking = false;
                    PlaybackController playbackController = AudioActivity.this.player;
                    if (playbackController != null) {
                        playbackController.seekTo(this.progress);
                    } else {
                        throw new NullPointerException();
                    }
                }
            });
        } else {
            throw new NullPointerException();
        }
    }

    private final void playSong(Song song, List<Song> list) {
        SeekBar seekBar2 = this.seekBar;
        if (seekBar2 != null) {
            // The bar is enabled because a song is about to play; refreshPlaybackUi can disable it
            // again when there is no current song.
            if (!seekBar2.isEnabled()) {
                SeekBar seekBar3 = this.seekBar;
                if (seekBar3 != null) {
                    seekBar3.setEnabled(true);
                } else {
                    throw new NullPointerException();
                }
            }
            // Any exception here, including the NullPointerException thrown while the service has
            // not connected, ends in a stack trace and a short toast, so the screen stays open.
            try {
                PlaybackController playbackController = this.player;
                if (playbackController != null) {
                    playbackController.playSong(song, list);
                    if (player != null) {
                        player.startPlayback();
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.song_play_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * The seek bar is enabled only if there is a current song. With a current song, the UI is
     * redrawn for it via updateUi(false, false) and the icon; playback goes on untouched.
     */
    private final void refreshPlaybackUi() {
        SeekBar seekBar2 = this.seekBar;
        if (seekBar2 != null) {
            PlaybackController playbackController = this.player;
            if (playbackController != null) {
                seekBar2.setEnabled(playbackController.hasCurrentSong());
                if (this.player != null) {
                    if (player == null) {
                        throw new NullPointerException();
                    } else if (player.hasCurrentSong()) {
                        PlaybackController playbackController3 = this.player;
                        if (playbackController3 != null) {
                            updateUi(false, false);
                            updatePlayPauseIcon();
                        } else {
                            throw new NullPointerException();
                        }
                    }
                }
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    private final void togglePlayPause() {
        // With a current song this only toggles. Otherwise the first song of a freshly loaded list
        // starts, with that list as the playlist; an empty list does nothing, and this.playlist is
        // not updated on this path.
        if (isPlaybackActive()) {
            PlaybackController playbackController = this.player;
            if (playbackController != null) {
                playbackController.togglePlayPause();
            } else {
                throw new NullPointerException();
            }
        } else {
            List loadSongs = SongLoader.INSTANCE.loadSongs(this);
            if (!loadSongs.isEmpty()) {
                playSong((Song) loadSongs.get(0), loadSongs);
            }
        }
    }

    private final void playNextSong() {
        // Skips forward, and only when a song is current.
        if (isPlaybackActive()) {
            PlaybackController playbackController = this.player;
            if (playbackController != null) {
                playbackController.skip(true);
            } else {
                throw new NullPointerException();
            }
        }
    }

    @Override
    public View findCachedView(int id) {
        // The map is created on first lookup. A null result from findViewById is stored too, but
        // get then returns null, so that id is searched again next time.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished; StartActivity opens
        // on top of it.
        startActivity( new Intent(AudioActivity.this, StartActivity.class));
    }


    @Override
    public void onClick(View view) {
        // Ids other than the three control buttons are ignored.
        int id = view.getId();
        if (id != R.id.buttonNext) {
            if (id != R.id.buttonPlayPause) {
                if (id == R.id.buttonPrevious) {
                    playPrevious();
                }
            } else {
                togglePlayPause();
            }
        } else {
            playNextSong();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binding comes first, but its callback can only arrive after onCreate returns, so the
        // controls below exist before onServiceConnected uses them.
        bindSoundService();
        // setupSeekBar needs the seek bar that setupControls finds, so this order is required.
        setupControls();
        setupSeekBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Integer valueOf = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
        if (valueOf != null && valueOf.intValue() == R.id.action_equalizer) {
            // Before the service connects, the equalizer gets a null MediaPlayer.
            EqualizerHelper.INSTANCE.openEqualizer(this, this.player != null ? this.player.getMediaPlayer() : null);
        }
        // The event always goes on to the superclass, even after the equalizer opens.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After unbinding, the player is still reached through the kept reference to pause it.
        unbindSoundService();


        if (this.player != null) {
            PlaybackController playbackController = this.player;
            if (playbackController != null) {
                // Leaving the screen pauses the current song; with no current song nothing is
                // called.
                if (playbackController.hasCurrentSong()) {
                    if (player != null) {
                        player.pause();
                    } else {
                        throw new NullPointerException();
                    }
                }
            } else {
                throw new NullPointerException();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service outlives this screen, so its player must stop calling back into it.
        if (this.player != null && this.playbackCallback != null) {
            this.player.removeListener(this.playbackCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Songs load unless the result is for code 1, has at least one entry and its first entry
        // is -1, PERMISSION_DENIED. Example: code 1 with [-1] shows the toast and closes the
        // screen; code 1 with [] or [0] loads songs.
        if (i != 1 || !(iArr.length == 0 ^ true) || iArr[0] != -1) {
            loadSongs();
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, "Permission Denied", 0).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds after onPause unbound; onServiceConnected then runs again and repeats the
        // permission check.
        bindSoundService();


        // If the service has not connected yet, player is null and the refresh is left to
        // onServiceConnected.
        if (this.player != null) {
            PlaybackController playbackController = this.player;
            if (playbackController == null) {
                throw new NullPointerException();
            } else if (playbackController.isPlaying()) {
                refreshPlaybackUi();
            }
        }
    }

    @Override
    public void onSongClick(Song song) {
        // playlist is loaded afresh, so next and previous skip songs deleted since onCreate.
        this.playlist = SongLoader.INSTANCE.loadSongs(this);
        List<Song> list = this.playlist;
        if (list != null) {
            playSong(song, list);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Registered on the service's player; it moves the seek bar with progress and redraws the
     * screen on state changes.
     */
    public final class PlaybackCallback extends PlaybackListener {
        @Override
        public void onPlaybackPrepared() {
        }

        public PlaybackCallback() {
        }

        @Override
        public void onProgressUpdate(int i) {
            // Updates that arrive during a drag are dropped; the first update after the drag sets
            // the bar again.
            if (!AudioActivity.this.userSeeking) {
                SeekBar bar = AudioActivity.this.seekBar;
                if (bar != null) {
                    bar.setProgress(i);
                } else {
                    throw new NullPointerException();
                }
            }
        }

        @Override
        public void onStateChanged(int state) {
            AudioActivity.this.updatePlayPauseIcon();
            // Example: state 1 only swaps in the play icon; any other state also redraws title,
            // length and art through updateUi with startPlaying, which starts the MediaPlayer and
            // later moves the service to the foreground.
            PlaybackController playbackController = AudioActivity.this.player;
            if (playbackController == null) {
                throw new NullPointerException();
            } else if (playbackController.getState() != 1) {
                if (player == null) {
                    throw new NullPointerException();
                } else if (player.getState() != 1) {
                    AudioActivity.this.updateUi(false, true);
                }
            }
        }
    }
}
