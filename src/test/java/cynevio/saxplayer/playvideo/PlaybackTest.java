/*
 * Exercises the video side of the app under Robolectric: a bound service holding an ExoPlayer, the
 * folder and player screens, the floating popup window and media-button handling. Each test writes
 * clips into a fake media store and starts screens through AppRun helpers. It then reads results
 * from the service's player and from the shared PlayerState singleton. Time moves only when idle
 * or run advance the main looper; run also gives the player's own thread real time, and until
 * repeats run until a condition holds. Robolectric records the service starts the app asks for,
 * and deliverStarts hands them over, so their effects appear only after it runs.
 */
package cynevio.saxplayer.playvideo;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_HEADSETHOOK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sun.net.httpserver.HttpServer;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.Models.VService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The clips are MP3 frames behind .mp4 names: ExoPlayer reads their length, finds no decoder here and
 * plays them on its own clock, which the paused main looper's clock drives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Started in setUp and stopped in tearDown; the tests never address it directly.
     */
    private HttpServer server;
    private Application app;
    private FakeMediaStore store;
    /**
     * Kept so that recorded starts can be delivered to the service and the service destroyed after
     * each test.
     */
    private ServiceController<VService> sc;
    private VService service;
    /**
     * Start id handed to each delivered start; it counts up within a test.
     */
    private int startId;
    private static long keyTime = 1_000_000; // key event times grow across tests, as the receiver's memory does

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = AppRun.grantStorage();
        store = FakeMediaStore.install();
        PlayerState s = PlayerState.getInstance(); // lives as long as the process: each test is a new one
        // Every field is reset by hand, because the singleton would otherwise carry the queue,
        // video and modes over from the previous test.
        s.service = null; s.currentVideo = null; s.folder = null; s.queue = new ArrayList<>();
        s.position = 0; s.playWhenReady = true; s.selectionMode = false; s.pendingPlay = false; s.seeking = false;
        // Created but not started; onBind(null) is registered as the answer to any bind on
        // VService, so all screens share this one service.
        sc = Robolectric.buildService(VService.class).create();
        service = sc.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // Destroying the service lets it release its player before the next test builds a new one.
        sc.destroy();
        server.stop(0);
    }

    private File clip(String name, int seconds, long dateAdded, boolean playable) throws Exception {
        File f = new File(new File(Environment.getExternalStorageDirectory(), "Movies"), name);
        Uri uri = store.addVideo(f, seconds * 1000L);
        // An unplayable clip gets a store row, but no bytes are written for it.
        if (playable) {
            byte[] frame = new byte[417]; // MPEG-1 layer III, 128 kbit/s, 44.1 kHz
            frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
            try (FileOutputStream out = new FileOutputStream(f)) {
                // 128 kbit/s is 16000 bytes a second, so seconds*16000/417 frames give about the
                // clip's length: for 20 s, 320000/417 is 767 frames, 319839 bytes, about 19.99 s.
                for (int i = 0; i < seconds * 16000 / 417; i++) out.write(frame);
            }
        }
        ContentValues v = new ContentValues();
        // date_added is set after insertion; clips() gives clip0 the largest value, and the tests
        // expect it first in each list.
        v.put("date_added", dateAdded);
        store.update(uri, v, null, null);
        return f;
    }

    private void clips() throws Exception {
        for (int i = 0; i < 3; i++) clip("clip" + i + ".mp4", 20, 3000 - i, true);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the player run for ms of its clock, then lets its thread catch up. */
    private static void run(long ms) throws InterruptedException {
        // Slices of 50 ms, each followed by a 2 ms real sleep, let the player thread handle what
        // falls due in that slice; the last sleep and idle(0) run anything it posted back to the
        // main thread.
        for (long t = 0; t < ms; t += 50) {
            idle(50);
            Thread.sleep(2);
        }
        Thread.sleep(30);
        idle(0);
    }

    private static void until(String what, BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s of player clock, before the assertion fails with
        // the message what.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) run(50);
        assertTrue(what, done.getAsBoolean());
    }

    private SimpleExoPlayer player() {
        return service.getExoPlayer();
    }

    /** The file the service's player is prepared with. */
    private String loaded() {
        // Only the file name is compared, so on("clip1.mp4") ignores the folder the file lives in.
        return new File(player().getCurrentMediaItem().playbackProperties.uri.getPath()).getName();
    }

    private void on(String file) {
        assertEquals(file, loaded());
    }

    private boolean playing() {
        // playWhenReady is the requested state, so it stays true while the player is still loading
        // or cannot read the file.
        return player().getPlayWhenReady();
    }

    private void ready() throws InterruptedException {
        // 3 is ExoPlayer's ready state.
        until("player ready", () -> player().getPlaybackState() == 3);
    }

    /** Hands the service the starts the app asked for, as the system does. */
    private void deliverStarts() {
        // Replays every recorded startService in order; idle(0) then runs what the service posted.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) sc.withIntent(i).startCommand(0, ++startId);
        idle(0);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    private static View row(Activity a, int list, int i) {
        // Throws if the row at that position is not laid out.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The home screen's first folder opened. */
    private Activity folderScreen() throws Exception {
        Activity home = AppRun.start(new Intent(app, StartActivity.class));
        row(home, R.id.recyclerView, 0).performClick();
        // The folder screen is whatever activity the home tap asked to start.
        return AppRun.start(shadowOf(home).getNextStartedActivity());
    }

    private ActivityController<PlayingVideos> open(Intent intent) {
        // Fails fast if the tap led to some other screen.
        assertEquals(PlayingVideos.class.getName(), intent.getComponent().getClassName());
        ActivityController<PlayingVideos> c = Robolectric.buildActivity(PlayingVideos.class, intent).setup();
        // 600 ms covers one pass of the screen's 500 ms loop.
        idle(600);
        return c;
    }

    /** Taps video i of the folder and opens the player screen the tap asks for. */
    private ActivityController<PlayingVideos> play(int i) throws Exception {
        Activity detail = folderScreen();
        row(detail, R.id.recyclerView, i).performClick();
        ActivityController<PlayingVideos> c = open(shadowOf(detail).getNextStartedActivity());
        ready();
        return c;
    }

    private View popup() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The popup is recognised by its close button among all views the service's window
            // manager holds; null when none is attached.
            if (v.findViewById(R.id.btnClosePopUp) != null) return v;
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View popup) {
        return (WindowManager.LayoutParams) popup.getLayoutParams();
    }

    private void headset(int presses) {
        // A 1000 ms jump separates this group of presses from the previous one.
        keyTime += 1000;
        // Only ACTION_DOWN is sent for each press; 450 ms then outlasts the 400 ms wait, so the
        // press count is settled before deliverStarts hands over what it started.
        for (int i = 0; i < presses; i++) key(KEYCODE_HEADSETHOOK, ACTION_DOWN);
        idle(450);
        deliverStarts();
    }

    private void key(int code, int action) {
        // Each key comes 100 ms after the last, so the presses of a group fall well inside the
        // wait.
        keyTime += 100;
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyTime, keyTime, action, code, 0)));
        idle(0);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** What the play/pause button shows, once its turn and the screen's 500 ms loop are done: 0 play, 1 pause. */
    private static float icon(PlayingVideos screen) throws Exception {
        idle(600);
        // The button's drawable keeps its morph state in a private progress field, read here by
        // reflection.
        Object drawable = ((FloatingActionButton) screen.findViewById(R.id.btnPlayPause)).getDrawable();
        Field progress = drawable.getClass().getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(drawable);
    }

    @Test
    public void tapInListQueuesItPlaysFromStartAndOpensPlayerWithTitle() throws Exception {
        clips();
        Activity detail = folderScreen();
        row(detail, R.id.recyclerView, 1).performClick();
        PlayerState s = PlayerState.getInstance();
        // The whole folder is queued in list order, not just the tapped clip.
        assertEquals(3, s.queue.size());
        assertEquals("clip0.mp4", s.queue.get(0).getTitle());
        assertEquals("clip1.mp4", s.currentVideo.getTitle());
        on("clip1.mp4");
        assertTrue(playing());
        PlayingVideos screen = open(shadowOf(detail).getNextStartedActivity()).get();
        assertEquals("clip1.mp4", screen.getSupportActionBar().getTitle());
        // Two seconds of play, so the next check shows the new tap restarting at 0.
        until("it plays on", () -> player().getCurrentPosition() > 2000);
        row(detail, R.id.recyclerView, 2).performClick();
        on("clip2.mp4");
        assertEquals(0, player().getCurrentPosition());

        // "play" in a folder's menu queues the folder from its first video
        Activity home = AppRun.start(new Intent(app, StartActivity.class));
        // Opens the folder's option menu on the home screen.
        row(home, R.id.recyclerView, 0).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play).performClick();
        on("clip0.mp4");
        assertEquals(PlayingVideos.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerScreenPlaysPausesSeeksSkipsAndShuffles() throws Exception {
        clips();
        ActivityController<PlayingVideos> c = play(0);
        PlayingVideos screen = c.get();
        click(screen, R.id.btnPlayPause);
        assertFalse(playing());
        assertEquals("play triangle", 0f, icon(screen), 0f);
        click(screen, R.id.btnPlayPause);
        assertTrue(playing());
        assertEquals("pause bars", 1f, icon(screen), 0f);

        RuntimeEnvironment.setQualifiers("+land"); // the 10 s buttons show in landscape
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_skip_next_10s).getVisibility());
        // A tap on the container shows the controls so the time bar can take the drag.
        click(screen, R.id.layout_all_control_container);
        idle(20);
        View bar = screen.findViewById(R.id.previewTimebar); // a drag to 80 % of the bar seeks there
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        long pos = player().getCurrentPosition();
        // 80% of 19.99 s is about 16 s; the range allows for the bar's padding.
        assertTrue("seeked to " + pos, pos > 14000 && pos < 18000);
        click(screen, R.id.btn_skip_pre_10s);
        // One step back from about 16 s lands exactly 10 s earlier.
        assertEquals(pos - 10000, player().getCurrentPosition());
        click(screen, R.id.btn_skip_pre_10s);
        // From about 6 s, a second step back stops at 0 instead of going negative.
        assertEquals(0, player().getCurrentPosition());
        click(screen, R.id.btn_skip_next_10s);
        assertEquals(10000, player().getCurrentPosition());
        click(screen, R.id.btn_skip_next_10s); // 20 s is past the end of this 19.99 s clip
        assertEquals(10000, player().getCurrentPosition());

        // Next goes clip0, clip1, clip2 and wraps to clip0; previous from clip0 wraps back to
        // clip2.
        click(screen, R.id.btn_skip_next);
        on("clip1.mp4");
        click(screen, R.id.btn_skip_next);
        click(screen, R.id.btn_skip_next);
        on("clip0.mp4");
        click(screen, R.id.btn_skip_pre);
        on("clip2.mp4");

        // One tap on the mode button turns shuffle on.
        click(screen, R.id.btn_repeatMode);
        assertTrue(player().getShuffleModeEnabled());
        // The service's shuffle order; at is the index of the current clip2 in it.
        int[] order = service.shuffleOrder;
        assertEquals(3, order.length);
        int at = 0;
        while (order[at] != 2) at++;
        // Each next follows the order and comes back to clip2 after three steps; previous then
        // goes one step back, to index (at + 2) % 3.
        for (int i = 1; i <= 3; i++) {
            click(screen, R.id.btn_skip_next);
            assertEquals("clip" + order[(at + i) % 3] + ".mp4", loaded());
        }
        click(screen, R.id.btn_skip_pre);
        assertEquals("clip" + order[(at + 2) % 3] + ".mp4", loaded());
    }

    @Test
    public void playerScreenModesSlidersRotationLockResizeAndBackgroundAudio() throws Exception {
        clips();
        ActivityController<PlayingVideos> c = play(0);
        PlayingVideos screen = c.get();
        for (int mode : new int[]{-1, 2, 1, 0, -1}) { // shuffle, repeat all, repeat one, repeat off, shuffle
            click(screen, R.id.btn_repeatMode);
            assertEquals(mode == -1, player().getShuffleModeEnabled());
            if (mode >= 0) assertEquals(mode, player().getRepeatMode());
        }

        SeekBar light = screen.findViewById(R.id.seekBar_brightness);
        // The listener is called directly, as a user drag would; progress 40 gives a brightness of
        // 0.4.
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 40, true);
        assertEquals(0.4f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 0, true);
        // Progress 0 does not black out the screen: brightness stops at 0.05.
        assertEquals(0.05f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        SeekBar volume = screen.findViewById(R.id.seekBar_volume);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 3, true);
        // The volume bar sets the music stream's index directly.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertEquals(10, screen.getRequestedOrientation()); // full sensor
        for (int o : new int[]{7, 6, 10, 7}) { // sensor portrait, sensor landscape, full sensor
            click(screen, R.id.btn_btnRotation);
            assertEquals(o, screen.getRequestedOrientation());
            assertEquals(o, AppPrefs.getInstance(app).getSavedOrientation());
        }
        // A new player screen starts in the orientation saved last, 7.
        assertEquals(7, open(new Intent(app, PlayingVideos.class)).get().getRequestedOrientation());

        View controls = screen.findViewById(R.id.player_control_view);
        View unlock = screen.findViewById(R.id.btnEnableAllControl);
        click(screen, R.id.btnLock);
        assertEquals(View.GONE, controls.getVisibility());
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // While locked, a tap on the video does not bring the controls back.
        click(screen, R.id.layout_all_control_container);
        assertEquals(View.GONE, controls.getVisibility());
        click(screen, R.id.btnEnableAllControl);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.GONE, unlock.getVisibility());
        // Unlocking leaves the screen at 10, though the rotation button last chose 7.
        assertEquals(10, screen.getRequestedOrientation());

        PlayerView video = screen.findViewById(R.id.player_view);
        // Five taps step the resize mode through 1 to 4 and back to 0.
        for (int m : new int[]{1, 2, 3, 4, 0}) {
            click(screen, R.id.btnResize);
            assertEquals(m, video.getResizeMode());
        }

        click(screen, R.id.btn_bgAudio); // on: the screen's stop leaves it playing; off: pauses it
        assertTrue(AppPrefs.getInstance(app).isBackgroundAudioEnabled());
        // A stop with background audio on leaves playWhenReady true; after turning it off, a
        // second stop pauses.
        c.pause().stop();
        assertTrue(playing());
        click(screen, R.id.btn_bgAudio);
        assertFalse(AppPrefs.getInstance(app).isBackgroundAudioEnabled());
        c.restart().resume().pause().stop();
        assertFalse(playing());
    }

    @Test
    public void playlistPanelMenuAndPopupHandOff() throws Exception {
        clips();
        ActivityController<PlayingVideos> c = play(0);
        PlayingVideos screen = c.get();
        Toolbar bar = screen.findViewById(R.id.toolbar);
        // Opens the playlist panel; the 400 ms idle lets it show.
        bar.getMenu().performIdentifierAction(R.id.action_menu, 0);
        idle(400);
        RecyclerView list = screen.findViewById(R.id.recyclerView_playlist);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("clip2.mp4", ((TextView) row(screen, R.id.recyclerView_playlist, 2).findViewById(R.id.txtVideoTitle)).getText().toString());
        row(screen, R.id.recyclerView_playlist, 2).performClick();
        on("clip2.mp4");
        // Removing clip0 shrinks both the adapter and the shared queue, leaving clip1 first.
        row(screen, R.id.recyclerView_playlist, 0).findViewById(R.id.btn_remove_to_playingList).performClick();
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, PlayerState.getInstance().queue.size());
        assertEquals("clip1.mp4", PlayerState.getInstance().queue.get(0).getTitle());
        // clip2 is last of the two left, so next wraps to clip1.
        click(screen, R.id.btn_skip_next);
        on("clip1.mp4");
        click(screen, R.id.layout_all_control_container); // the toolbar shows, and the panel's X still answers a tap
        assertEquals(View.VISIBLE, bar.getVisibility());
        View x = screen.findViewById(R.id.btn_CloseList);
        int[] at = new int[2];
        // The X's position in window coordinates; the taps go through the decor view, so whatever
        // lies on top at that point gets them first.
        x.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            touch(screen.getWindow().getDecorView(), action, at[0] + x.getWidth() / 2f, at[1] + x.getHeight() / 2f);
        }
        idle(400);
        assertEquals(View.GONE, screen.findViewById(R.id.expandable_recyclerView_layout).getVisibility());

        bar.getMenu().performIdentifierAction(R.id.action_info, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AlertDialog && info.isShowing());
        // The info dialog names the current clip.
        assertEquals("clip1.mp4", ((TextView) info.findViewById(R.id.txtVideoTitle)).getText().toString());
        info.dismiss();
        bar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the current file as EXTRA_STREAM inside a chooser.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("clip1.mp4"));

        ShadowSettings.setCanDrawOverlays(false); // the popup asks for the overlay permission
        click(screen, R.id.btn_popup);
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // The result code is ignored: with drawing over apps still denied, the screen stays and no
        // popup appears.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        assertNull(popup());
        ShadowSettings.setCanDrawOverlays(true);
        // Once drawing is allowed, the same result opens the popup and finishes the screen, with
        // playback still on clip1.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertNotNull(popup());
        on("clip1.mp4");
        c.pause().stop();
        assertTrue("the hand-off keeps playing", playing());
    }

    @Test
    public void popupShowsDragsResizesTogglesClosesAndGoesFullScreen() throws Exception {
        clips();
        ShadowSettings.setCanDrawOverlays(true);
        PlayingVideos screen = play(0).get();
        click(screen, R.id.btn_bgAudio); // background play on
        click(screen, R.id.btn_popup);
        View pop = popup();
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.layout_control_top).getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.btnPlayPause).getVisibility());
        int w = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The popup starts at half the screen width and a third of it in height.
        assertEquals(w / 2, params(pop).width);
        assertEquals(w / 3, params(pop).height);

        View drag = pop.findViewById(R.id.layout_all_control_container);
        touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
        touch(drag, MotionEvent.ACTION_MOVE, 130, 150);
        // A drag from (100,100) to (130,150) moves the window by (30,50).
        assertEquals(30, params(pop).x);
        assertEquals(50, params(pop).y);
        // Resize cycles the width through w/1.6 and w/1.3, then back to w/2.
        for (int width : new int[]{(int) (w / 1.6), (int) (w / 1.3), w / 2}) {
            pop.findViewById(R.id.btnResize).performClick();
            assertEquals(width, params(pop).width);
        }
        assertEquals(30, params(pop).x); // the corner stays where it was dragged
        assertEquals(50, params(pop).y);

        pop.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(playing());
        pop.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(playing());

        until("it plays on", () -> player().getCurrentPosition() > 2000);
        pop.findViewById(R.id.btnFullScreenMode).performClick();
        assertNull(popup());
        // The shared position is saved when the popup hands playback to the full screen.
        long at = PlayerState.getInstance().position;
        assertTrue(at > 2000);
        PlayingVideos full = open(shadowOf(app).getNextStartedActivity()).get();
        on("clip0.mp4");
        assertTrue(playing());
        assertTrue("it goes on from where it was", player().getCurrentPosition() >= at);
        assertEquals("clip0.mp4", full.getSupportActionBar().getTitle());

        click(full, R.id.btn_popup); // close: playback goes on only with background play on
        popup().findViewById(R.id.btnClosePopUp).performClick();
        assertNull(popup());
        assertTrue(playing());
        AppPrefs.getInstance(app).setBackgroundAudioEnabled(false);
        // With background play off, the popup is opened again so that closing it can be checked;
        // this time closing pauses.
        service.prepareAndPlay(0, true);
        popup().findViewById(R.id.btnClosePopUp).performClick();
        assertNull(popup());
        assertFalse(playing());
    }

    @Test
    public void videoFileFromAnotherAppPlaysInPopup() throws Exception {
        File f = clip("shared.mp4", 20, 1, true);
        ShadowSettings.setCanDrawOverlays(true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(f), "video/mp4");
        // The manifest routes a viewed video to StartActivity, and the explicit class then starts
        // it.
        assertEquals(StartActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity home = AppRun.start(view.setClassName(app, StartActivity.class.getName()));
        // StartActivity hands the file to the popup and finishes without showing itself.
        assertTrue(home.isFinishing());
        on("shared.mp4");
        assertEquals("shared.mp4", PlayerState.getInstance().currentVideo.getTitle());
        // A shared file plays alone, in a queue of one.
        assertEquals(1, PlayerState.getInstance().queue.size());
        assertNotNull(popup());
        ready();
        assertTrue(playing());
        // a second file while the service is bound goes straight to the popup
        view.setDataAndType(Uri.fromFile(clip("other.mp4", 20, 2, true)), "video/mp4");
        assertTrue(AppRun.start(view).isFinishing());
        on("other.mp4");
        assertTrue(service.isPopupShowing());
    }

    @Test
    public void mediaButtonsAndSessionDrivePlayback() throws Exception {
        clips();
        play(1);
        keyTime += 1000;
        // One press as down and up: the service waits for a possible second press before acting.
        key(KEYCODE_HEADSETHOOK, ACTION_DOWN);
        key(KEYCODE_HEADSETHOOK, ACTION_UP);
        deliverStarts();
        assertTrue("one press waits for a second", playing());
        headset(0); // no second press: after 400 ms it toggles
        assertFalse(playing());
        headset(1);
        assertTrue(playing());
        // Two presses skip to the next clip, three go back, and the player keeps playing.
        headset(2);
        on("clip2.mp4");
        headset(3);
        on("clip1.mp4");
        assertTrue(playing());

        // MEDIA_NEXT acts on its down event alone; MEDIA_PREVIOUS is sent as down and up.
        key(KeyEvent.KEYCODE_MEDIA_NEXT, ACTION_DOWN);
        deliverStarts();
        on("clip2.mp4");
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, ACTION_DOWN);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, ACTION_UP);
        deliverStarts();
        on("clip1.mp4");

        // the media session: what the system calls on it reaches the service
        Field f = VService.class.getDeclaredField("mediaSession");
        f.setAccessible(true);
        // The framework MediaSession behind the compat wrapper; its mCbStub field holds the
        // callback object the test invokes as the system would.
        Object session = ((MediaSessionCompat) f.get(service)).getMediaSession();
        f = session.getClass().getDeclaredField("mCbStub");
        f.setAccessible(true);
        Object system = f.get(session);
        Class<?> c = system.getClass();
        String pkg = app.getPackageName();
        // onNext then onPause: from clip1 to clip2, then paused.
        c.getMethod("onNext", String.class, int.class, int.class).invoke(system, pkg, 0, 0);
        c.getMethod("onPause", String.class, int.class, int.class).invoke(system, pkg, 0, 0);
        idle(10);
        on("clip2.mp4");
        assertFalse(playing());
        // A media button passed through the session is handled like the broadcast one: PREVIOUS
        // returns to clip1 once the starts are delivered.
        c.getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class, ResultReceiver.class)
                .invoke(system, pkg, 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                        new KeyEvent(ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)), 0, null);
        idle(10);
        deliverStarts();
        on("clip1.mp4");

        ShadowSettings.setCanDrawOverlays(true);
        service.prepareAndPlay(0, true); // stop closes the popup too
        // STOP pauses, removes the popup and takes the service out of foreground.
        key(KeyEvent.KEYCODE_MEDIA_STOP, ACTION_DOWN);
        deliverStarts();
        assertFalse(playing());
        assertNull(popup());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void audioFocusAndUnpluggedHeadphones() throws Exception {
        clips();
        play(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking lowers the volume to 0.2 but keeps playing; regaining focus restores 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, player().getVolume(), 0.001f);
        assertTrue(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, player().getVolume(), 0.001f);
        // A transient loss pauses and the next gain resumes, while a lasting loss pauses and is
        // not resumed.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse("a lasting loss is not resumed", playing());

        // Restarts playback through the shared state so the noisy broadcast has something to
        // pause.
        PlayerState.getInstance().togglePause();
        assertTrue(playing());
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        assertFalse(playing());
    }

    @Test
    public void serviceIsInForegroundWithNotificationWhilePlaying() throws Exception {
        clips();
        PlayingVideos screen = play(2).get();
        deliverStarts();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel "id" exists and the notification uses it.
        assertNotNull(nm.getNotificationChannel("id"));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("id", n.getChannelId());
        assertEquals("clip2.mp4", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification opens the player screen.
        assertEquals(PlayingVideos.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertFalse(shadowOf(service).isForegroundStopped());
        // Pausing from the screen leaves foreground; playing again returns to it.
        click(screen, R.id.btnPlayPause);
        assertTrue(shadowOf(service).isForegroundStopped());
        click(screen, R.id.btnPlayPause);
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void endedVideoAdvancesAndUnreadableFileIsSkipped() throws Exception {
        // Two-second clips listed as a, broken, c; broken has a store row but no file.
        clip("a.mp4", 2, 30, true);
        clip("broken.mp4", 2, 20, false);
        clip("c.mp4", 2, 10, true);
        play(0);
        until("a.mp4 ended, the next plays", () -> !"a.mp4".equals(loaded()));
        until("the unreadable file is skipped", () -> "c.mp4".equals(loaded()));
        ready();
        assertTrue(playing());
        // After c, the queue starts over at a.
        until("after the last the queue starts over", () -> "a.mp4".equals(loaded()));
    }

    @Test
    public void shuffledPreviousAfterQueueShrinksToOneFile() throws Exception {
        clips();
        // Shuffle is on over three clips.
        click(play(0).get(), R.id.btn_repeatMode);
        assertTrue(player().getShuffleModeEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(clip("one.mp4", 20, 1, true)), "video/mp4");
        // Replaces the queue with a single shared file.
        AppRun.start(view.setClassName(app, StartActivity.class.getName()));
        assertEquals(1, PlayerState.getInstance().queue.size());
        // Previous (three presses) and next (two) both stay on the only clip, even with shuffle
        // still on.
        headset(3);
        on("one.mp4");
        headset(2);
        on("one.mp4");
    }

    @Test
    public void beforeTheServiceConnectsPlayWaitsAndAClosedScreenUnbinds() throws Exception {
        clips();
        // Created and destroyed before any connection callback arrived.
        ActivityController<Folder_Detail_Activity> gone = Robolectric.buildActivity(Folder_Detail_Activity.class).create();
        gone.destroy(); // closed before its connection arrived
        // Destroy unbinds the connection even though it never connected.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(gone.get().serviceConnection));
        Activity detail = folderScreen();
        Activity home = AppRun.start(new Intent(app, StartActivity.class));
        // With no connected service, every play action below must do nothing.
        PlayerState.getInstance().service = null; // not connected yet
        row(detail, R.id.recyclerView, 0).performLongClick();
        // A long press on row 0, then the play menu item.
        shadowOf(detail).clickMenuItem(R.id.action_play);
        for (int option : new int[]{R.id.option_play, R.id.option_play_audio}) {
            row(home, R.id.recyclerView, 0).findViewById(R.id.imageViewOption).performClick();
            ShadowDialog.getLatestDialog().findViewById(option).performClick();
        }
        // No screen starts, and the audio_only preference is not written.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("app_prefs", 0).getBoolean("audio_only", false));
    }

    @Test
    public void listPopupOptionAsksForOverlayPermissionThenPlaysThere() throws Exception {
        clips();
        // Drawing over apps is denied, so the popup option asks for it first.
        ShadowSettings.setCanDrawOverlays(false);
        Activity detail = folderScreen();
        row(detail, R.id.recyclerView, 1).findViewById(R.id.imageViewOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_play_popup).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The returned result code is ignored; once drawing is allowed, clip1 plays in the popup.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNotNull(popup());
        on("clip1.mp4");
        assertTrue(playing());
    }
}
