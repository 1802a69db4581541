/*
 * Runs video playback as an Android service that outlives the player screen. It wraps one
 * VideoPlayer, can show a draggable popup window over other apps, and keeps a notification and a
 * media session in step with playback. Screens bind through LocalBinder and call prepareAndPlay
 * and play, while notification, media-button and bluetooth starts arrive as string commands routed
 * through handleCommand. Next and previous items come from the queue and current video held in the
 * PlayerState singleton, either in queue order or through the shuffleOrder permutation. Audio
 * focus must be granted before playback starts, and a player listener advances to the next item
 * when one ends and moves the service in or out of the foreground.
 */
package cynevio.saxplayer.playvideo.Models;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.bumptech.glide.load.engine.GlideException;
import com.google.android.exoplayer2.ui.PlayerView;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.AppUtil.ButtonIntentReceiver;
import cynevio.saxplayer.playvideo.PlayerState;
import cynevio.saxplayer.playvideo.PlayingVideos;
import cynevio.saxplayer.playvideo.VideoPlayer;
import cynevio.saxplayer.playvideo.ui_custom.PlayPauseDrawable;

import watch.hd.videoquality.invideos.playerapp.R;

import java.util.Random;

public class VService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Wrapper around the ExoPlayer instance; it is created in initPlayer, which onCreate calls
     * first, and released in onDestroy.
     */
    private VideoPlayer player;
    View controlContainer;
    Bitmap artwork;
    RelativeLayout topControls;
    ImageButton playPauseButton;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    PlayerView playerView;
    ImageView fullScreenButton, closeButton, resizeButton;
    /**
     * Overlay window type chosen in showPopup; cycleSize reads it when building layout params, so
     * it must be set before the first size change.
     */
    int windowType;
    private MediaSessionCompat mediaSession;
    /**
     * The item the player was last prepared with. prepareAndPlay compares its path with
     * PlayerState's current path to decide whether new media must be loaded, and buildNotification
     * takes its title.
     */
    private VideoItem currentVideo = new VideoItem();
    PlayPauseDrawable playPauseIcon = new PlayPauseDrawable();
    /**
     * Starts at SMALL, so the cycleSize call inside showPopup makes the first popup NORMAL sized.
     */
    PlayerSize playerSize = PlayerSize.SMALL;
    /**
     * Play state last seen by the popup's update task; when it differs from the player's state,
     * the task redraws the play/pause icon.
     */
    boolean playing = false;
    private AudioManager audioManager;
    /**
     * Set only when focus is lost for a while during playback, so that regaining focus resumes
     * play; every other focus change clears it.
     */
    private boolean resumeOnFocus = false;
    /**
     * Shared singleton holding the queue and the current video; the navigation methods read the
     * queue and write currentVideo before preparing.
     */
    PlayerState playlistManager = PlayerState.getInstance();
    AppPrefs storage;
    private FrameLayout popupLayout;

    /**
     * Time of the last touch or toggle; the popup's update task hides the controls once more than
     * 4000 ms have passed since it.
     */
    private long lastTouchTime;

    /**
     * The same id is used by every startForeground call, so each new notification replaces the
     * previous one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * The null checks let this run before the popup has been inflated.
     */
    private void hideControls() {
        if (playPauseButton != null)
            playPauseButton.setVisibility(View.GONE);
        if (topControls != null)
            topControls.setVisibility(View.GONE);
    }

    private IntentFilter noisyFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered in onCreate and unregistered in onDestroy. ACTION_AUDIO_BECOMING_NOISY is sent
     * for example when headphones are unplugged, and playback is paused only if it is running.
     */
    private final BroadcastReceiver noisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Pause the playback
                    if (intent.getAction() == null) return;
                    String action = intent.getAction();
                    if (action
                            .equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                        if (isPlaying())
                            pause();
                    }
                }
            };

    /**
     * Glide decodes the item's path into a bitmap in the background once submit is called, and the
     * listener keeps the result in artwork for later notifications. Returning false from both
     * callbacks lets Glide finish its normal handling; a failed load leaves the previous artwork
     * in place.
     */
    private void loadCover(VideoItem item) {
        Glide.with(this)
                .asBitmap()
                .load(item.getPath())
                .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        artwork = resource;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .submit();
    }

    private void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Playback starts only if audio focus is granted; otherwise the call does nothing.
     */
    private void play() {
        if (player != null) {
            if (requestFocus())
                player.setPlayWhenReady(true);
        }
    }

    /**
     * Gives clients bound in the same process a direct reference to this service instance.
     */
    public class LocalBinder extends Binder {
        public VService getService() {
            return VService.this;
        }

    }

    /**
     * Clearing popupLayout after removal makes isPopupShowing return false and makes a second call
     * do nothing.
     */
    private void removePopup() {
        if (windowManager != null& popupLayout != null) {
            windowManager.removeView(popupLayout);
            popupLayout = null;
        }
    }

    private void setupDrag() {
        controlContainer.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Records the window position and the raw finger position at touch down, and
                    // shows the controls, which restarts their 4000 ms hide timer.
                    case MotionEvent.ACTION_DOWN:
                        initialX = windowParams.x;
                        initialY = windowParams.y;
                        initialTouchX = motionEvent.getRawX();
                        initialTouchY = motionEvent.getRawY();
                        lastTouchTime = System.currentTimeMillis();
                        showControls();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the window by the finger's travel since touch down: a window at x
                        // 100 touched at raw x 300 and dragged to raw x 350 ends up at x 150.
                        windowParams.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                        windowParams.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
                        if (popupLayout != null)
                            windowManager.updateViewLayout(popupLayout, windowParams);
                        view.performClick();
                        break;
                    // Other actions, ACTION_UP included, are left unconsumed; consuming
                    // ACTION_DOWN is what lets the later ACTION_MOVE events reach this listener.
                    default:
                        return false;

                }
                return true;
            }
        });
    }

    public enum PlayerSize {
        SMALL,
        NORMAL,
        LARGE
    }

    /**
     * Steps playerSize one place, SMALL to NORMAL to LARGE and back to SMALL, and builds fresh
     * layout params for the new size at the given position. On a 1080 pixel wide portrait screen,
     * SMALL to NORMAL gives 540 by 360 pixels; the step into SMALL divides the width by 1.3, which
     * gives the widest of the three windows. The params are only stored here, so callers must hand
     * them to the WindowManager.
     */
    private void cycleSize(int lastX, int lastY) {
        int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the height pixel count is used as the base instead of the width pixel
            // count.
            displayWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        if (playerSize == PlayerSize.SMALL) {
            playerSize = PlayerSize.NORMAL;
            windowParams =
                    new WindowManager.LayoutParams(
                            displayWidth / 2,
                            displayWidth / 3,
                            windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else if (playerSize == PlayerSize.NORMAL) {
            playerSize = PlayerSize.LARGE;
            windowParams =
                    new WindowManager.LayoutParams(
                            (int) (displayWidth / 1.6),
                            (int) (displayWidth / 2.4000000000000004),
                            windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else if (playerSize == PlayerSize.LARGE) {
            playerSize = PlayerSize.SMALL;
            windowParams =
                    new WindowManager.LayoutParams(
                            (int) (displayWidth / 1.3),
                            (int) (displayWidth / 1.9500000000000002),
                            windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        } else
            return;
        // Gravity TOP and START make x and y offsets from the top-left corner, which is what the
        // drag handler adds its finger travel to.
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.x = lastX;
        windowParams.y = lastY;
    }


    /**
     * Routes media buttons and transport controls to this service: media-button intents go to
     * ButtonIntentReceiver's handler, play and pause go through play and pause, skips use the
     * queue navigation, and stop only releases the popup view.
     */
    private void setupMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), ButtonIntentReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiver);
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
        mediaSession = new MediaSessionCompat(this, "Music Player");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                return ButtonIntentReceiver.handleMediaButton(VService.this, mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                VService.this.play();
            }

            @Override
            public void onPause() {
                pause();
            }

            @Override
            public void onSkipToNext() {
                VService.this.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                VService.this.playPrevious();
            }

            @Override
            public void onStop() {
                releasePlayerView();
            }
        });
        // Without these flags and the active state the system would not deliver media buttons and
        // transport controls to this session.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setMediaButtonReceiver(mediaButtonPendingIntent);
        mediaSession.setActive(true);
    }


    private void showControls() {
        if (playPauseButton != null)
            playPauseButton.setVisibility(View.VISIBLE);
        if (topControls != null)
            topControls.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when there is no previous item; otherwise makes it PlayerState's current video
     * and prepares it from position 0.
     */
    private void playPrevious() {
        VideoItem track = getPreviousItem();
        if (track == null)
            return;
        playlistManager.currentVideo = track;
        prepareAndPlay(0, false);
    }

    /**
     * Up to API 22 the overlay permission comes with the install, so only later versions need the
     * Settings check.
     */
    private boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else if (Settings.canDrawOverlays(getApplicationContext())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the current top-left position while cycling to the next size, or starts at 0,0 before
     * any params exist. It needs popupLayout to be present, which holds while the popup's resize
     * button can be tapped.
     */
    private void resizePopup() {
        if (windowParams != null) {
            cycleSize(windowParams.x, windowParams.y);
        } else {
            cycleSize(0, 0);
        }
        windowManager.updateViewLayout(popupLayout, windowParams);
    }

    /**
     * The channel id must match the "id" used by buildNotification, and low importance keeps the
     * notification from making sound.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String channelId = "id";
        NotificationChannel channel = new NotificationChannel(
                channelId,
                "Music Player Background Service",
                NotificationManager.IMPORTANCE_LOW
        );
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * A permutation of queue indices used in shuffle mode. It starts at length 10 and is resized
     * only by rebuildShuffle.
     */
    public int[] shuffleOrder = new int[10];

    /**
     * Returns where the current queue index sits inside shuffleOrder, rebuilding the permutation
     * first when its length no longer matches the queue. With a queue of 4, shuffleOrder {2,0,3,1}
     * and the current video at queue index 3, the result is 2. It gives -1 for an empty queue or
     * when the current path is not in the queue; with repeated paths the last match wins.
     */
    private int getShuffledIndex() {
        if (shuffleOrder.length != playlistManager.queue.size()) {
            rebuildShuffle();
        }
        if (playlistManager.queue.size() == 0)
            return -1;
        int currentPos = -1;
        for (int i = 0; i < playlistManager.queue.size(); i++) {
            if (playlistManager.currentVideo.getPath().equals(playlistManager.queue.get(i).getPath()))
                currentPos = i;
        }
        if (currentPos == -1 || shuffleOrder.length == 0)
            return -1;
        for (int i = 0; i < shuffleOrder.length; i++) {
            if (currentPos == shuffleOrder[i])
                return i;
        }
        return -1;
    }

    /**
     * Index for an explicit skip forward, which wraps around. In shuffle mode it returns the
     * permutation entry after the current one, so with {2,0,3,1} and shuffled position 2 that is
     * queue index 1, and from the last position it returns shuffleOrder[0]. In queue order, index
     * 4 of a 5 item queue wraps to 0.
     */
    private int getNextIndex() {
        if (player.getPlayer().getShuffleModeEnabled()) {
            if (getShuffledIndex() >= shuffleOrder.length - 1) {
                return shuffleOrder[0];
            }
            return shuffleOrder[getShuffledIndex() + 1];
        } else {
            int nextPos = 0;
            int currentPos = getCurrentIndex();
            nextPos = currentPos + 1;
            if (nextPos >= playlistManager.queue.size()) {
                nextPos = 0;
            }
            return nextPos;
        }

    }

    /**
     * Unlike getNextIndex, in shuffle order this returns -1 at the end instead of wrapping. In
     * queue order it stops with -1 after the last item only in REPEAT_MODE_ONE, and otherwise
     * wraps to 0. If the current path is not found, it returns 0.
     */
    private int getNextIndexForAutoPlay() {
        if (player.getPlayer().getShuffleModeEnabled()) {
            if (getShuffledIndex() >= shuffleOrder.length - 1) {
                return -1;
            }
            return shuffleOrder[getShuffledIndex() + 1];
        } else {
            int nextPos;
            nextPos = 0;
            for (int i = 0; i < playlistManager.queue.size(); i++) {
                if (playlistManager.currentVideo.getPath().equals(playlistManager.queue.get(i).getPath())) {
                    nextPos = i + 1;
                    if (nextPos >= playlistManager.queue.size()) {
                        if (player.getPlayer().getRepeatMode() == Player.REPEAT_MODE_ONE) {
                            nextPos = -1;
                        } else {
                            nextPos = 0;
                        }
                    }
                }
            }
            return nextPos;
        }
    }

    /**
     * Returns null on an empty queue or when the computed index falls outside the queue, so
     * callers must check before playing it.
     */
    private VideoItem getNextItem() {
        if (playlistManager.queue.size() == 0 || getNextIndex() <= -1)
            return null;
        if (getNextIndex() >= playlistManager.queue.size())
            return null;
        return playlistManager.queue.get(getNextIndex());
    }


    /**
     * Mirror of getNextIndex for skipping back: queue index 0 wraps to the last item, and in
     * shuffle mode the first position, or a current video not found in the permutation, wraps to
     * the last permutation entry.
     */
    private int getPreviousIndex() {
        if (player.getPlayer().getShuffleModeEnabled()) {
            if (getShuffledIndex() <= 0) {
                return shuffleOrder[shuffleOrder.length - 1];
            }
            return shuffleOrder[getShuffledIndex() - 1];
        } else {
            int previousPos = getCurrentIndex() - 1;
            if (previousPos < 0) {
                previousPos = playlistManager.queue.size() - 1;
            }
            return previousPos;
        }
    }

    /**
     * The player is created in onCreate, so this returns the wrapped ExoPlayer once the service
     * exists.
     */
    public SimpleExoPlayer getExoPlayer() {
        return player.getPlayer();
    }


    /**
     * Null when the queue is empty or the index is -1 or past the queue's end.
     */
    private VideoItem getPreviousItem() {
        int pos = getPreviousIndex();
        if (playlistManager.queue.size() == 0 || pos == -1 || pos >= playlistManager.queue.size())
            return null;
        return playlistManager.queue.get(pos);
    }

    /**
     * Does nothing when there is no next item; otherwise makes it PlayerState's current video and
     * prepares it from position 0, which requests audio focus again.
     */
    private void playNext() {
        if (getNextItem() == null)
            return;
        playlistManager.currentVideo = getNextItem();
        prepareAndPlay(0, false);
    }


    /**
     * Dispatches string commands from the notification, bluetooth starts, the popup, the player
     * error handler and the focus handler. Commands are compared exactly, and a null command or a
     * missing player is ignored.
     */
    public void handleCommand(String command) {
        if (command == null || player == null)
            return;
        if (command.equals("watch.hd.videoquality.invideos.playerapp.next")) {
            playNext();
        } else if (command.equals("watch.hd.videoquality.invideos.playerapp.previous")) {
            playPrevious();
        } else if (command.equals("watch.hd.videoquality.invideos.playerapp.togglepause")) {
            if (isPlaying()) {
                pause();

            } else {
                play();
            }
            // Counts as a touch, so the popup controls stay visible for another 4000 ms.
            lastTouchTime = System.currentTimeMillis();

            // The icon is changed only while the popup exists; it follows the player state read
            // right after the toggle, and the update task redraws it whenever that state later
            // differs from the playing field.
            if (popupLayout == null)
                ;
            else if (!player.isPlaying()) {
                playPauseIcon.setPaused(false);


            } else {
                playPauseIcon.setPlaying(false);
            }
        } else if (command.equals("watch.hd.videoquality.invideos.playerapp.close")) {
            // Removes the popup, drops the foreground state together with its notification and
            // stops playback without releasing the player, so later commands still find it.
            releasePlayerView();
            stopForeground(true);
            player.setPlayWhenReady(false);

        } else if (command.equals("watch.hd.videoquality.invideos.playerapppause")) {
            pause();
            playPauseIcon.setPaused(false);
        } else if (command.equals("watch.hd.videoquality.invideos.playerappplay")) {
            play();
            playPauseIcon.setPlaying(false);
        }
    }

    /**
     * Creates the VideoPlayer only if none exists, but each call adds another listener to the
     * player; onCreate makes the first call.
     */
    public void initPlayer() {
        if (player == null)
            player = new VideoPlayer(getApplicationContext());
        player.getExoPlayer().addListener(new Player.EventListener() {
                                      @Override
                                      public void onLoadingChanged(boolean isLoading) {

                                      }

                                      @Override
                                      public void onRepeatModeChanged(int repeatMode) {
                                      }

                                      @Override
                                      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                                          // Every switch of shuffle mode draws a fresh
                                          // permutation.
                                          rebuildShuffle();
                                      }

                                      @Override
                                      public void onSeekProcessed() {
                                          PlayerState.getInstance().isMuted = false;
                                      }

                                      @Override
                                      public void onPositionDiscontinuity(int reason) {
                                      }



                                      // On STATE_ENDED, advances to the next autoplay item. It stops
                                      // when there is none, that is when getNextIndexForAutoPlay
                                      // gives -1 or an index outside the queue.
                                      @Override
                                      public void onPlayerStateChanged(boolean playWhenReady, int state) {
                                          // Runs on every state change, so the foreground state
                                          // and notification follow playback.
                                          updateForeground();
                                          if (state == Player.STATE_ENDED) {
                                              if (playlistManager.queue.size() == 0
                                                      || getNextIndexForAutoPlay() == -1
                                                      || getNextIndexForAutoPlay() >= playlistManager.queue.size()
                                              ) return;
                                              playlistManager.currentVideo = playlistManager.queue.get(getNextIndexForAutoPlay());
                                              prepareAndPlay(0, false);
                                          }

                                      }

                                      @Override
                                      public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
                                          // Logs the cause and skips to the next item through
                                          // handleCommand, so a file that fails to play moves the
                                          // queue on.
                                          Log.d("ZZ", error.getCause().toString());
                                          handleCommand("watch.hd.videoquality.invideos.playerapp.next");
                                      }

                                      @Override
                                      public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                                      }


                                      @Override
                                      public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                                      }

                                      @Override
                                      public void onTracksChanged(TrackGroupArray trackGroups,
                                                    com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                                      }
                                  }

        );
    }

    public boolean isPlaying() {
        if (player == null)
            return false;
        return player.isPlaying();
    }

    public boolean isPopupShowing() {
        return popupLayout != null;
    }

    public void stopPlayer() {
        player.getPlayer().stop();
    }

    /**
     * Without audio focus nothing happens, not even the popup. The player is re-prepared only when
     * the current path does not contain PlayerState's current video path. Otherwise the call only
     * affects the popup.
     */
    public void prepareAndPlay(long resumePosition, boolean externalMedia) {
        if (!requestFocus()) {
            return;
        }
        if (player == null) {
            initPlayer();
        }

        if (!currentVideo.getPath().contains(PlayerState.getInstance().getCurrentVideoPath())) {
            currentVideo = PlayerState.getInstance().currentVideo;
            // PlayerState's playWhenReady is applied after preparing, so the shared state decides
            // whether playback starts.
            player.prepareAndPlay(true, false);
            player.setPlayWhenReady(PlayerState.getInstance().playWhenReady);
            // The popup icon starts from the player state read right after preparing.
            if (player.isPlaying()) {
                playPauseIcon.setPlaying(true);
            } else {
                playPauseIcon.setPaused(true);
            }

            // The cover is read from the video's path only when storage may be read: below Android
            // M without a check, and from M on only with READ_EXTERNAL_STORAGE granted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                loadCover(PlayerState.getInstance().currentVideo);
        }
        // Only external media opens the popup, and only when none is showing and overlays are
        // allowed; showPopup adds the window hidden, so it is made visible here.
        if (externalMedia && popupLayout == null) {
            if (canDrawOverlays()) {
                showPopup();
                if (popupLayout != null)
                    popupLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The list screens name the steps of a tap: prepare or playVideo load PlayerState's current
     * video through prepareAndPlay, and start or onPlayerOpened make it play once the player
     * screen opens.
     */
    public void prepare(long resumePosition, boolean externalMedia) {
        prepareAndPlay(resumePosition, externalMedia);
    }

    public void playVideo(long resumePosition, boolean externalMedia) {
        prepareAndPlay(resumePosition, externalMedia);
    }

    public void start() {
        play();
    }

    public void onPlayerOpened() {
        play();
    }

    /**
     * The service is in the foreground, with a notification on the "id" channel made in
     * onCreate, exactly while the player is set to play and has media that is not finished.
     */
    private void updateForeground() {
        SimpleExoPlayer exoPlayer = player != null ? player.getPlayer() : null;
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() != Player.STATE_IDLE
                && exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            stopForeground(true);
        }
    }

    /**
     * Names the current video, shows its cover once loaded, and opens the player screen on tap.
     */
    private Notification buildNotification() {
        Intent intent = new Intent(this, PlayingVideos.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it; FLAG_IMMUTABLE is
        // available from API 23, so it is added only there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return new NotificationCompat.Builder(this, "id")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(currentVideo.getTitle())
                .setContentText(getString(R.string.app_name))
                .setLargeIcon(artwork)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, flags))
                .setOngoing(true)
                .build();
    }

    /**
     * Builds the popup: any old window is removed, the pop_video layout is inflated into a new
     * FrameLayout, its PlayerView is bound to the player and the buttons are wired. The window is
     * then added hidden at the top-left corner, at the size chosen by cycleSize, and a repeating
     * task starts managing the controls.
     */
    private void showPopup() {
        removePopup();
        popupLayout = new FrameLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return super.onInterceptTouchEvent(ev);
            }
        };
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pop_video, popupLayout);
        playerView = layout.findViewById(R.id.player_view);
        playerView.setPlayer(player.getPlayer());
        controlContainer = layout.findViewById(R.id.layout_all_control_container);
        topControls = layout.findViewById(R.id.layout_control_top);
        fullScreenButton = layout.findViewById(R.id.btnFullScreenMode);
        fullScreenButton.setOnClickListener(v -> {
            // Saves the playback state through VideoPlayer before the popup closes, then brings
            // the player activity to the front.
            player.savePlaybackState();
            closePopup();
            Intent launcherIntent = new Intent(this, PlayingVideos.class);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcherIntent);
        });
        closeButton = layout.findViewById(R.id.btnClosePopUp);
        closeButton.setOnClickListener(v -> {
            closePopup();
        });
        resizeButton = layout.findViewById(R.id.btnResize);
        resizeButton.setOnClickListener(v -> {
            resizePopup();
        });
        playPauseButton = layout.findViewById(R.id.btnPlayPause);
        playPauseButton.setImageDrawable(playPauseIcon);
        playPauseIcon.setPlaying(false);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                // Storing the state before the toggle lets the update task see a difference
                // afterwards and redraw the icon.
                playing = player.isPlaying();
            }
            handleCommand("watch.hd.videoquality.invideos.playerapp.togglepause");
        });

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used on older
        // versions.
        windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?

                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        // Also advances playerSize, so each new popup opens one size step past the previous one.
        cycleSize(0, 0);
        windowManager.addView(popupLayout, windowParams);
        popupLayout.setVisibility(View.GONE);
        setupDrag();
        // Runs first 500 ms after setup and then reposts itself every 1000 ms on controlContainer:
        // it hides the controls more than 4000 ms after the last touch and redraws the icon when
        // the player's state no longer matches playing.
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                int timeout = 4000;
                if (System.currentTimeMillis() - lastTouchTime > timeout) {
                    hideControls();
                }
                if (player != null && playing != player.isPlaying()) {
                    playing = player.isPlaying();
                    if (playing) {
                        playPauseIcon.setPlaying(false);
                    } else {
                        playPauseIcon.setPaused(false);
                    }
                }
                controlContainer.postDelayed(this, 1000);
            }
        };

        controlContainer.postDelayed(updateTask, 500);
    }

    /**
     * Requests lasting focus for the music stream and reports whether it was granted; audioManager
     * is set in onCreate, so this must not run earlier. Later focus changes arrive in
     * onAudioFocusChange.
     */
    public boolean requestFocus() {
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        )) return false;
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and all of them return this one service.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initPlayer does not use audioManager, so it can run before it is assigned further down.
        initPlayer();
        setupMediaSession();
        storage = AppPrefs.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before onStartCommand builds a notification, since
            // notifications on API 26 and later need one.
            createNotificationChannel();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerReceiver(noisyReceiver, noisyFilter);
    }

    @Override
    public void onDestroy() {
        // Frees what onCreate and later calls set up: the media session, the noisy receiver, the
        // player, the foreground notification, audio focus and the popup view.
        super.onDestroy();
        mediaSession.release();
        unregisterReceiver(noisyReceiver);
        player.release();
        stopForeground(true);
        if (audioManager != null)
            audioManager.abandonAudioFocus(this);
        releasePlayerView();
    }

    /**
     * For the bluetooth action, the real command is in the "command" extra. START_NOT_STICKY means
     * the system does not restart the service after killing it. A start through
     * startForegroundService must be answered with startForeground; afterwards the service stays
     * in the foreground only while it plays.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action != null && action.equals("watch.hd.videoquality.invideos.playerapp.video_service_blutooth")) {
            if (intent.getExtras() != null) {
                action = intent.getExtras().getString("command");
            }
        }
        startForeground(NOTIFICATION_ID, buildNotification());
        // A null action is passed on and ignored by handleCommand.
        handleCommand(action);
        updateForeground();
        return START_NOT_STICKY;
    }

    public void resetPlayer() {
        // stop(true) also resets the player, dropping its media and position, while stopPlayer
        // only stops.
        player.getPlayer().stop(true);
    }

    public void rebuildShuffle() {
        // Queues of zero or one item leave the previous array untouched; larger queues get the
        // identity 0 to n-1 before it is shuffled.
        if (playlistManager.queue.size() <= 1) return;
        shuffleOrder = new int[playlistManager.queue.size()];
        for (int i = 0; i < playlistManager.queue.size(); i++) {
            shuffleOrder[i] = i;
        }
        shuffle(shuffleOrder);
    }

    /**
     * Fisher-Yates shuffle: each position from the end swaps with a random position at or before
     * it, so every ordering is equally likely. For {0,1,2,3}, i 3 with random index 1 gives
     * {0,3,2,1}.
     */
    private void shuffle(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int temp = ar[index];
            ar[index] = ar[i];
            ar[i] = temp;
        }
    }

    /**
     * Returns -1 only for an empty queue; a current path not found gives 0, and with repeated
     * paths the last match wins. getNextIndex and getPreviousIndex build on it in queue order.
     */
    public int getCurrentIndex() {
        if (playlistManager.queue.size() == 0)
            return -1;
        int currentPos = 0;
        for (int i = 0; i < playlistManager.queue.size(); i++) {
            if (playlistManager.currentVideo.getPath().equals(playlistManager.queue.get(i).getPath()))
                currentPos = i;
        }
        return currentPos;
    }

    public void closePopup() {
        // With background audio enabled only the popup window goes and playback continues;
        // otherwise this acts like the close command and stops playback as well.
        if (storage.isBackgroundAudioEnabled()) {
            removePopup();
        } else {
            handleCommand("watch.hd.videoquality.invideos.playerapp.close");
        }
    }

    public void releasePlayerView() {
        if (playerView != null) {
            // Detaching the player before the window is removed leaves the view holding no player.
            playerView.setPlayer(null);
            playerView = null;
        }
        removePopup();
    }

    public void setVolume(float volume) {
        if (player != null)
            player.setVolume(volume);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Regained focus resumes playback only if a transient loss paused it; if playback
                // is running, full volume is restored after ducking.
                if (resumeOnFocus && !isPlaying()) {
                    handleCommand("watch.hd.videoquality.invideos.playerappplay");
                } else if (isPlaying()) {
                    setVolume(1.0f);
                }

                resumeOnFocus = false;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss gives up focus and pauses, and clearing resumeOnFocus keeps a
                // later gain from restarting playback.
                audioManager.abandonAudioFocus(this);

                resumeOnFocus = false;

                handleCommand("watch.hd.videoquality.invideos.playerapppause");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient loss pauses and marks playback for resuming only if it was running.
                if (isPlaying()) {
                    resumeOnFocus = true;
                    handleCommand("watch.hd.videoquality.invideos.playerapppause");
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume to 0.2 until focus returns.
                setVolume(0.2f);
                break;
        }
    }
}
