package cynevio.saxplayer.playvideo.AudioPlayer.Audioplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import cynevio.saxplayer.playvideo.songs.core.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The player Sound_Service owns: one MediaPlayer that plays the songs of the list handed over with
 * playSong. Every state change reaches the listeners through onStateChanged(state), and while a
 * song plays onProgressUpdate reports its position every second.
 */
public final class MusicPlayer implements PlaybackController {
    /**
     * Nothing prepared yet.
     */
    private static final int STATE_IDLE = 0;
    /**
     * Paused or stopped. AudioActivity shows the play icon for this state only.
     */
    private static final int STATE_PAUSED = 1;
    private static final int STATE_PLAYING = 2;
    private static final long PROGRESS_INTERVAL = 1000;

    private final Sound_Service service;
    private final MediaPlayer mediaPlayer;
    private final List<PlaybackListener> listeners;
    private final Handler handler;
    private List<Song> songs;
    private Song currentSong;
    /**
     * True once the MediaPlayer holds the current song ready to start, pause or seek.
     */
    private boolean prepared;
    /**
     * Cleared by pause and stop, so a song still preparing when the screen is left does not start.
     */
    private boolean playWhenPrepared;
    private boolean active;
    private int state;

    /**
     * Posts the position every second for as long as the song plays.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (MusicPlayer.this.isPlaying()) {
                int position = MusicPlayer.this.mediaPlayer.getCurrentPosition();
                for (PlaybackListener listener : MusicPlayer.this.listeners) {
                    listener.onProgressUpdate(position);
                }
                MusicPlayer.this.handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Pauses when the audio would switch to the speaker, e.g. headphones being unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                MusicPlayer.this.pause();
            }
        }
    };

    public MusicPlayer(Sound_Service service) {
        this.service = service;
        this.listeners = new ArrayList<PlaybackListener>();
        this.handler = new Handler(Looper.getMainLooper());
        this.songs = new ArrayList<Song>();
        this.state = STATE_IDLE;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                MusicPlayer.this.prepared = true;
                for (PlaybackListener listener : MusicPlayer.this.listeners) {
                    listener.onPlaybackPrepared();
                }
                if (MusicPlayer.this.playWhenPrepared) {
                    mp.start();
                    MusicPlayer.this.enterPlaying();
                } else {
                    MusicPlayer.this.setState(STATE_PAUSED);
                }
            }
        });
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The list plays on to its end; after the last song the player rests paused.
                int position = MusicPlayer.this.songs.indexOf(MusicPlayer.this.currentSong);
                if (position >= 0 && position < MusicPlayer.this.songs.size() - 1) {
                    MusicPlayer.this.skip(true);
                } else {
                    MusicPlayer.this.halt();
                }
            }
        });
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MusicPlayer.this.prepared = false;
                mp.reset();
                MusicPlayer.this.halt();
                return true;
            }
        });
    }

    /**
     * Sound_Service switches this on when the player is created and off before releasing it.
     * While active, the player pauses when the audio becomes noisy.
     */
    public final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        if (active) {
            this.service.registerReceiver(this.noisyReceiver,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } else {
            this.service.unregisterReceiver(this.noisyReceiver);
        }
    }

    /**
     * Frees the MediaPlayer. The player cannot be used afterwards.
     */
    public final void release() {
        this.handler.removeCallbacks(this.progressUpdater);
        this.prepared = false;
        this.playWhenPrepared = false;
        this.mediaPlayer.release();
    }

    @Override
    public void addListener(PlaybackListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(PlaybackListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * In milliseconds, like Song.getDuration. 0 while no song is prepared.
     */
    @Override
    public int getCurrentPosition() {
        return this.prepared ? this.mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public Song getCurrentSong() {
        return this.currentSong;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public boolean hasCurrentSong() {
        return this.currentSong != null;
    }

    @Override
    public boolean isPlaying() {
        return this.prepared && this.mediaPlayer.isPlaying();
    }

    /**
     * Pauses a playing song and takes the service out of the foreground; its notification stays.
     */
    @Override
    public void pause() {
        this.playWhenPrepared = false;
        if (this.isPlaying()) {
            this.mediaPlayer.pause();
            this.halt();
        }
    }

    @Override
    public void playPrevious() {
        this.skip(false);
    }

    /**
     * Makes song the current one and songs the list that next and previous move through.
     * startPlayback plays it.
     */
    @Override
    public void playSong(Song song, List<Song> songs) {
        this.currentSong = song;
        this.songs = new ArrayList<Song>(songs);
    }

    @Override
    public void seekTo(int position) {
        if (this.prepared) {
            this.mediaPlayer.seekTo(position);
        }
    }

    /**
     * Plays the next (true) or previous (false) song of the list, wrapping around at either end.
     */
    @Override
    public void skip(boolean forward) {
        int size = this.songs.size();
        if (size == 0) {
            return;
        }
        int position = this.songs.indexOf(this.currentSong) + (forward ? 1 : -1);
        if (position >= size) {
            position = 0;
        } else if (position < 0) {
            position = size - 1;
        }
        this.currentSong = this.songs.get(position);
        this.startPlayback();
    }

    /**
     * Prepares the current song's file; it starts playing once prepared.
     */
    @Override
    public void startPlayback() {
        if (this.currentSong == null) {
            return;
        }
        this.handler.removeCallbacks(this.progressUpdater);
        this.prepared = false;
        this.playWhenPrepared = true;
        try {
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(this.currentSong.getPath());
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            this.mediaPlayer.reset();
            this.playWhenPrepared = false;
            this.setState(STATE_PAUSED);
        }
    }

    /**
     * Stops the song; playing it again starts from the beginning. The foreground is left to the
     * caller.
     */
    @Override
    public void stop() {
        this.playWhenPrepared = false;
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.prepared) {
            this.mediaPlayer.stop();
            this.prepared = false;
        }
        this.setState(STATE_PAUSED);
    }

    /**
     * Pauses a playing song, resumes a paused one, and plays a stopped current song again.
     */
    @Override
    public void togglePlayPause() {
        if (this.isPlaying()) {
            this.pause();
        } else if (this.prepared) {
            this.playWhenPrepared = true;
            this.mediaPlayer.start();
            this.enterPlaying();
        } else {
            this.startPlayback();
        }
    }

    /**
     * The song plays: the service goes to the foreground with the notification and the position
     * is reported from now on.
     */
    private void enterPlaying() {
        NotificationHelper helper = this.service.getNotificationHelper();
        if (helper != null) {
            this.service.startForeground(NotificationHelper.Companion.getNotificationId(),
                    helper.buildNotification());
            this.service.setInForeground(true);
        }
        this.handler.removeCallbacks(this.progressUpdater);
        this.handler.post(this.progressUpdater);
        this.setState(STATE_PLAYING);
    }

    /**
     * Playback has come to rest (paused, ended or failed): the service leaves the foreground and
     * its notification is posted again so that it stays shown.
     */
    private void halt() {
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.service.isInForeground()) {
            this.service.stopForeground(false);
            this.service.setInForeground(false);
        }
        NotificationHelper helper = this.service.getNotificationHelper();
        if (helper != null && this.currentSong != null) {
            helper.getNotificationManager().notify(NotificationHelper.Companion.getNotificationId(),
                    helper.buildNotification());
        }
        this.setState(STATE_PAUSED);
    }

    private void setState(int state) {
        this.state = state;
        for (PlaybackListener listener : this.listeners) {
            listener.onStateChanged(state);
        }
    }
}
