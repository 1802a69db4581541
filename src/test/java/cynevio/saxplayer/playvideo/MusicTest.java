/*
 * Drives the audio screen and its bound playback service together under Robolectric, checking both
 * what a user sees and what the service's player does. Each test seeds songs into a fake media
 * store and the shadow media player, then opens the screen. It acts through taps, long presses and
 * raw touch events, then advances the main looper with idle so that timed work runs: playback
 * progress, song ends and decoder errors. The service is created once per test and its binder
 * answers every bindService, so the screen and the assertions share one player through
 * service.getPlayer().
 */
package cynevio.saxplayer.playvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.MusicPlayer;
import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.NotificationHelper;
import cynevio.saxplayer.playvideo.AudioPlayer.Audioplay.Sound_Service;
import cynevio.saxplayer.playvideo.AudioPlayer.ui_elements.activities.AudioActivity;
import cynevio.saxplayer.playvideo.songs.core.Song;
import cynevio.saxplayer.playvideo.songs.core.SongLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Timed work on the main looper runs only when idle advances its clock, so every wait in these
 * tests is explicit.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private Application app;
    private FakeMediaStore store;
    /**
     * The single service instance whose player the tests inspect; the screen reaches this same one
     * through the binder registered in setUp.
     */
    private Sound_Service service;
    /**
     * song() builds each file path inside this folder.
     */
    private File dir;

    @Before
    public void setUp() {
        app = AppRun.grantStorage();
        store = FakeMediaStore.install();
        dir = new File(Environment.getExternalStorageDirectory(), "Music");
        // Android creates the service and calls onBind for the first client; the binder then reaches
        // every bindService of the app.
        Intent intent = new Intent(app, Sound_Service.class);
        // create() without a start: the service is built here only so its binder can be handed to
        // bindService.
        service = Robolectric.buildService(Sound_Service.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Sound_Service.class), service.onBind(intent));
        // as on a device, unbinding does not report a disconnection
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    // ---- helpers ----

    private File song(String title, String artist, int ms) throws Exception {
        File file = new File(dir, title + ".mp3");
        store.addSong(file, title, artist, ms);
        // Registering media info under the same path gives the shadow player a duration of ms and
        // no preparation delay; a path without it is listed but has nothing the player can take.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, which is how
     * playback time passes in these tests.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup() takes the screen through create, start and resume; the extra 100 ms lets work it
     * posted, such as filling the list, finish before the test looks.
     */
    private ActivityController<AudioActivity> open() {
        ActivityController<AudioActivity> c =
                Robolectric.buildActivity(AudioActivity.class, new Intent(app, AudioActivity.class)).setup();
        idle(100);
        return c;
    }

    private static RecyclerView list(AudioActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * getChildAt counts laid-out children, so i matches the adapter position only while the list
     * is unscrolled.
     */
    private static View row(AudioActivity a, int i) {
        return list(a).getChildAt(i);
    }

    private static String rowText(AudioActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    /**
     * Sends one event at horizontal offset x and half the view's height, with both times set to
     * now; the event is recycled once dispatched.
     */
    private static void touch(View v, int action, float x) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x,
                v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger held on the row past the long-press time, then lifted. */
    private static void longPress(View row) {
        touch(row, MotionEvent.ACTION_DOWN, row.getWidth() / 2f);
        // The extra 200 ms past the long-press timeout makes the long press fire before the finger
        // lifts.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(row, MotionEvent.ACTION_UP, row.getWidth() / 2f);
        idle(100);
    }

    private static void tap(View v) {
        v.performClick();
        idle(100);
    }

    private static String title(AudioActivity a) {
        return ((TextView) a.findViewById(R.id.songTitle)).getText().toString();
    }

    private MusicPlayer player() {
        return service.getPlayer();
    }

    /**
     * Depth-first search for a visible TextView with exactly this text; an invisible or gone group
     * hides its whole subtree, so text left in a closed action mode does not count.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree for the action bar item with this menu id; returns the
     * first match, or null when none is inflated.
     */
    private static ActionMenuItemView actionItem(View v, int id) {
        if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == id) {
            return (ActionMenuItemView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ActionMenuItemView found = actionItem(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int storedSongs() {
        // Counts rows left in the external audio table, so a deletion that removed only the file
        // or only the list row would show up here.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null)) {
            return c.getCount();
        }
    }

    // ---- one test per job ----

    @Test
    public void listsSongsOfThirtySecondsOrMoreWithTitleAndArtist() throws Exception {
        // The lengths straddle the cutoff: 29999 ms is dropped and exactly 30000 ms is kept, so
        // the limit is inclusive.
        song("Long", "Ann", 200000);
        song("Jingle", "Bob", 29999);
        song("Edge", "Cy", 30000);
        AudioActivity a = open().get();

        // Two of the three songs remain, in the order they were added.
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals("Long", rowText(a, 0, R.id.textViewSongTitle));
        assertEquals("Ann", rowText(a, 0, R.id.textViewArtistName));
        assertEquals("Edge", rowText(a, 1, R.id.textViewSongTitle));
        assertEquals("Cy", rowText(a, 1, R.id.textViewArtistName));
    }

    @Test
    public void tapPlaysThroughServiceAndControlsActOnTheList() throws Exception {
        song("A", "x", 60000);
        song("B", "x", 90000);
        song("C", "x", 120000);
        AudioActivity a = open().get();
        SeekBar seekBar = a.findViewById(R.id.seekBar);

        // play/pause with no song starts the first one
        tap(a.findViewById(R.id.buttonPlayPause));
        assertEquals("A", player().getCurrentSong().getTitle());
        assertTrue(player().isPlaying());
        assertEquals("A", title(a));

        // Row 2 is C; tapping it replaces the playing song and resets the seek bar's maximum to
        // C's 120000 ms.
        tap(row(a, 2));
        assertEquals("C", player().getCurrentSong().getTitle());
        assertTrue(player().isPlaying());
        assertEquals("C", title(a));
        assertEquals(120000, seekBar.getMax());
        Drawable art = ((ImageView) a.findViewById(R.id.imageViewControl)).getDrawable();
        // The drawable may be absent or a bitmap drawable; either way no bitmap is expected.
        assertNull("no album art in the file", art == null ? null : ((BitmapDrawable) art).getBitmap());
        // After 3100 ms of clock the bar should sit between 2000 and 3100; the low bound leaves
        // room for the bar's update period.
        idle(3100);
        assertTrue("seek bar follows playback: " + seekBar.getProgress(),
                seekBar.getProgress() >= 2000 && seekBar.getProgress() <= 3100);

        // C is the last row, so next wraps to A, and previous from A wraps back to C.
        tap(a.findViewById(R.id.buttonNext));
        assertEquals("A", title(a)); // wraps around the end of the list
        assertEquals(60000, seekBar.getMax());
        tap(a.findViewById(R.id.buttonPrevious));
        assertEquals("C", title(a));
        assertTrue(player().isPlaying());

        tap(a.findViewById(R.id.buttonPlayPause));
        assertFalse(player().isPlaying());
        tap(a.findViewById(R.id.buttonPlayPause));
        assertTrue(player().isPlaying());
        assertEquals("C", player().getCurrentSong().getTitle());

        // drag the thumb from 10% to the middle: the player seeks once, on release
        float left = seekBar.getPaddingLeft();
        // Track width without padding, so the factors 0.1 and 0.5 map to 10% and 50% of the song.
        float width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        assertTrue(width > 0);
        touch(seekBar, MotionEvent.ACTION_DOWN, left + width * 0.1f);
        touch(seekBar, MotionEvent.ACTION_MOVE, left + width * 0.5f);
        // Read before release: a seek during the drag would already have moved the position near
        // 60000.
        int before = player().getCurrentPosition();
        assertTrue("no seek while dragging", before < 10000);
        touch(seekBar, MotionEvent.ACTION_UP, left + width * 0.5f);
        idle(50);
        // Half of C's 120000 ms is 60000; the 1500 ms tolerance covers rounding of the touch
        // position and the 50 ms idle.
        assertEquals(60000, player().getCurrentPosition(), 1500);
    }

    @Test
    public void equalizerOpensSystemPanelWithPlayersSession() throws Exception {
        song("A", "x", 60000);
        AudioActivity a = open().get();
        tap(row(a, 0));
        Toolbar toolbar = a.findViewById(R.id.toolbar);

        assertNotNull(toolbar.getMenu().findItem(R.id.action_equalizer));
        toolbar.getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        Intent panel = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL", panel.getAction());
        MediaPlayer mp = player().getMediaPlayer();
        // -99 as the default makes a missing extra fail instead of matching a real session id.
        assertEquals(mp.getAudioSessionId(), panel.getIntExtra("android.media.extra.AUDIO_SESSION", -99));
    }

    @Test
    public void longPressSelectsAndDeletesSongs() throws Exception {
        File a1 = song("A", "x", 60000);
        File b1 = song("B", "x", 60000);
        File c1 = song("C", "x", 60000);
        AudioActivity a = open().get();
        View decor = a.getWindow().getDecorView();
        Toolbar toolbar = a.findViewById(R.id.toolbar);

        // the lifted finger of the long press selects the pressed row; deselecting it ends the mode
        longPress(row(a, 0));
        // The action mode's title counts the selection, and the toolbar is gone while it shows.
        assertTrue(shows(decor, "Delete 1 Songs"));
        assertEquals(View.GONE, toolbar.getVisibility());
        // In selection mode a tap toggles the row instead of playing it; emptying the selection
        // closes the mode.
        tap(row(a, 0));
        assertFalse(shows(decor, "Delete 1 Songs"));
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        longPress(row(a, 0));
        // Row 2 joins row 0, for two selected.
        tap(row(a, 2));
        assertTrue(shows(decor, "Delete 2 Songs"));
        ActionMenuItemView delete = actionItem(decor, R.id.action_delete);
        assertNotNull(delete);
        tap(delete);

        // Only A and C are removed from disk, from the store and from the adapter; B stays as the
        // single row.
        assertEquals("Deleted 2 Songs", ShadowToast.getTextOfLatestToast());
        assertFalse(a1.exists());
        assertFalse(c1.exists());
        assertTrue(b1.exists());
        assertEquals(1, storedSongs());
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("B", rowText(a, 0, R.id.textViewSongTitle));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // the mode is over: a tap plays again
        tap(row(a, 0));
        assertEquals("B", player().getCurrentSong().getTitle());
    }

    @Test
    public void playingServiceIsForegroundAndLeavingPauses() throws Exception {
        song("A", "Ann", 60000);
        ActivityController<AudioActivity> c = open();
        tap(row(c.get(), 0));
        // Half a second lets the service post its foreground notification.
        idle(500);

        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(NotificationHelper.Companion.getNotificationId(), shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("A", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Pausing the screen, as when leaving it, must pause the player and drop foreground
        // without cancelling the notification.
        c.pause();
        idle(1000);
        assertFalse(player().isPlaying());
        // The same state value, 1, is expected wherever a test leaves the player paused.
        assertEquals(1, player().getState());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("the notification stays", shadowOf(nm).getNotification(NotificationHelper.Companion.getNotificationId()));
    }
    // ---- the rules those jobs rest on ----

    private static int icon(AudioActivity a) {
        // The resource id the play/pause drawable was created from, compared against the play and
        // pause icons.
        return shadowOf(((ImageView) a.findViewById(R.id.buttonPlayPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listPlaysOnToItsEndThenRestsPausedOutOfForeground() throws Exception {
        // Two 30000 ms songs: 30500 ms of clock ends A and starts B, and another 30500 ms ends B.
        song("A", "x", 30000);
        song("B", "x", 30000);
        AudioActivity a = open().get();
        tap(row(a, 0));
        idle(30500);
        assertEquals("B", title(a));
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_pause_white, icon(a));

        // Unlike the next button, the natural end of the last song does not wrap to A; the player
        // rests on B, paused.
        idle(30500);
        assertFalse(player().isPlaying());
        assertEquals("B", player().getCurrentSong().getTitle());
        assertEquals(R.drawable.ic_play_white, icon(a));
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(NotificationHelper.Companion.getNotificationId()));

        tap(a.findViewById(R.id.buttonPlayPause));
        assertTrue(player().isPlaying());
        assertEquals("B", player().getCurrentSong().getTitle());
        // Play after the end restarts B from its beginning.
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void unplayableSongsLeaveThePlayerPausedAndNextStillPlays() throws Exception {
        File bad = song("A", "x", 60000);
        // The decoder reports an error 5000 ms into A; 1 and 0 are passed as the error's two
        // codes.
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(bad.getAbsolutePath())).scheduleErrorAtOffset(5000, 1, 0);
        song("B", "x", 60000);
        File gone = new File(dir, "C.mp3");
        store.addSong(gone, "C", "x", 60000); // listed, but no decoder takes it
        AudioActivity a = open().get();

        tap(row(a, 0));
        assertTrue(player().isPlaying());
        idle(6000); // the decoder fails mid-song
        assertFalse(player().isPlaying());
        assertEquals(1, player().getState());
        assertEquals(R.drawable.ic_play_white, icon(a));
        assertTrue(shadowOf(service).isForegroundStopped());
        tap(a.findViewById(R.id.buttonNext));
        assertEquals("B", title(a));
        assertTrue(player().isPlaying());

        // Row 2 is C, which the store lists but the shadow player has no info for; selecting it
        // leaves the player paused on C.
        tap(row(a, 2));
        assertFalse(player().isPlaying());
        assertEquals(1, player().getState());
        assertEquals("C", player().getCurrentSong().getTitle());
        // Next from the last row wraps to A.
        tap(a.findViewById(R.id.buttonNext));
        assertEquals("A", player().getCurrentSong().getTitle());
    }

    @Test
    public void nextSkipsSongsDeletedFromTheList() throws Exception {
        song("A", "x", 60000);
        File b = song("B", "x", 60000);
        song("C", "x", 60000);
        AudioActivity a = open().get();
        // Deletes B through selection mode, leaving A and C.
        longPress(row(a, 1));
        tap(actionItem(a.getWindow().getDecorView(), R.id.action_delete));
        assertFalse(b.exists());

        tap(row(a, 0));
        // From A, next lands on C; two previous steps go from C to A and wrap back to C, so B
        // never returns.
        tap(a.findViewById(R.id.buttonNext));
        assertEquals("C", player().getCurrentSong().getTitle());
        tap(a.findViewById(R.id.buttonPrevious));
        tap(a.findViewById(R.id.buttonPrevious));
        assertEquals("C", player().getCurrentSong().getTitle());
    }

    @Test
    public void returningAfterLeavingResumesWherePlaybackPaused() throws Exception {
        song("A", "x", 60000);
        song("B", "x", 60000);
        ActivityController<AudioActivity> c = open();
        tap(row(c.get(), 1));
        idle(5000);
        // Five seconds into B the screen pauses, which pauses the player; its position is kept for
        // comparison after coming back.
        c.pause();
        idle(1000);
        int paused = player().getCurrentPosition();
        assertFalse(player().isPlaying());

        c.resume();
        idle(100);
        assertFalse("coming back does not start playback", player().isPlaying());
        tap(c.get().findViewById(R.id.buttonPlayPause));
        assertTrue(player().isPlaying());
        assertEquals("B", player().getCurrentSong().getTitle());
        // Play resumes within 500 ms of the paused position, not from the start.
        assertEquals(paused, player().getCurrentPosition(), 500);
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void openingTheScreenWhileASongPlaysKeepsItPlaying() throws Exception {
        song("A", "x", 60000);
        song("B", "x", 60000);
        // Starts B through the service's player before any screen exists, so the screen opens on
        // playback that is already running.
        List<Song> songs = SongLoader.INSTANCE.loadSongs(app);
        player().playSong(songs.get(1), songs);
        player().startPlayback();
        idle(2000);
        AudioActivity a = open().get();
        idle(1000);
        assertTrue(player().isPlaying());
        // The new screen takes up the current title and the pause icon instead of resetting
        // playback.
        assertEquals("B", title(a));
        assertEquals(R.drawable.ic_pause_white, icon(a));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aRecreatedScreenNoLongerFollowsPlayback() throws Exception {
        song("A", "x", 60000);
        ActivityController<AudioActivity> c = open();
        // Kept so the first instance's seek bar can be checked after recreation.
        SeekBar old = c.get().findViewById(R.id.seekBar);
        c.recreate();
        idle(100);
        tap(row(c.get(), 0));
        idle(3100);
        // The new screen's bar follows playback while the old one stays at 0, so updates reach
        // only the current instance.
        assertTrue(((SeekBar) c.get().findViewById(R.id.seekBar)).getProgress() >= 2000);
        assertEquals(0, old.getProgress());
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() throws Exception {
        song("A", "x", 60000);
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioActivity denied = open().get();
        // The screen asks for the read permission with request code 1.
        assertEquals(1, shadowOf(denied).getLastRequestedPermission().requestCode);
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // A grant result of -1 is PackageManager.PERMISSION_DENIED; the screen answers with a
        // toast and finishes.
        denied.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }
}
