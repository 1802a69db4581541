/*
 * Robolectric tests of the video screens reached from the home screen: the folder list, folder
 * detail, selection, the per-video option sheet, all videos, the bottom video list, search and
 * settings. setUp grants storage, installs a fake media store that addVideo fills, binds the real
 * VService through the shadow application, and resets the PlayerState singleton so that selection,
 * queue and folder do not leak between tests. The helpers walk the view tree to find the visible
 * RecyclerView, force a layout so that every row is bound, and read row texts by view id. menu,
 * options, confirm and rename trigger real menu items and dialog buttons, and the tests then check
 * files on disk, PlayerState, started intents and row texts.
 */
package cynevio.saxplayer.playvideo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.Models.VService;
import cynevio.saxplayer.playvideo.Models.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import watch.hd.videoquality.invideos.playerapp.R;

/** The videos area from the home screen: folders, folder detail, selection, options, all videos, search, settings. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    private Application app;
    private FakeMediaStore store;
    private File root;

    @Before
    public void setUp() throws Exception {
        // grantStorage also returns the Application, which is kept for intents, preferences and
        // resources.
        app = AppRun.grantStorage();
        store = FakeMediaStore.install();
        root = Environment.getExternalStorageDirectory();
        // bindService hands the screens the real playback service, as the platform does
        VService service = Robolectric.buildService(VService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VService.class), service.onBind(null));
        // PlayerState is a process-wide instance, so every field the tests read or change is reset
        // here.
        PlayerState state = PlayerState.getInstance();
        state.selectionMode = false;
        state.folder = null;
        state.service = null;
        state.currentVideo = null;
        state.queue = new ArrayList<>();
        state.history = new ArrayList<>();
        state.pendingFolderRefresh = false;
        state.position = 0;
    }

    /** Videos a, b, c (65 s, 30 s, 125 s) in Camera and m (10 s) in Movies. */
    private void addVideos() throws Exception {
        store.addVideo(new File(root, "Camera/a.mp4"), 65000);
        store.addVideo(new File(root, "Camera/b.mp4"), 30000);
        store.addVideo(new File(root, "Camera/c.mp4"), 125000);
        store.addVideo(new File(root, "Movies/m.mp4"), 10000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity home() throws Exception {
        return AppRun.start(new Intent(app, StartActivity.class));
    }

    /** Taps the Camera folder on the home screen and opens its screen. */
    private static Activity openCamera(Activity home) throws Exception {
        return AppRun.start(tapCamera(home));
    }

    /** Taps the Camera folder on the home screen: the intent it starts. */
    private static Intent tapCamera(Activity home) throws Exception {
        rowWith(home, R.id.txtFolderName, "Camera").performClick();
        Intent next = next(home);
        assertEquals(Folder_Detail_Activity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Intent next(Activity a) throws Exception {
        // Fails the test when the activity started nothing; the timeout argument passed is 1000.
        Intent next = AppRun.nextStarted(a, 1000);
        assertNotNull("nothing started", next);
        return next;
    }

    /** The list the user sees: the last shown view with the id recyclerView (the topmost one). */
    private static RecyclerView list(Activity a) {
        // No break on a match, so the last shown match in a pre-order walk wins. That is the list
        // drawn on top when a screen stacks one list over another.
        RecyclerView rv = null;
        for (View v : views(a.getWindow().getDecorView())) {
            if (v.getId() == R.id.recyclerView && v.isShown()) rv = (RecyclerView) v;
        }
        assertNotNull("no list shown", rv);
        // An exact 1080x5000 measure and layout makes the RecyclerView bind every row of these
        // small lists. Without it, findViewHolderForAdapterPosition would return null for unbound
        // positions.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static List<View> views(View v) {
        List<View> out = new ArrayList<>(Collections.singletonList(v));
        // Depth-first and pre-order: the view itself comes first, then each child's subtree. A
        // leaf view yields a one-element list.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** One text of every row, in order. */
    private static List<String> column(Activity a, int id) {
        RecyclerView rv = list(a);
        List<String> out = new ArrayList<>();
        // Relies on list having bound every position; a row outside the laid-out area would give a
        // null holder and fail here.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(text(rv.findViewHolderForAdapterPosition(i).itemView, id));
        return out;
    }

    private static List<String> titles(Activity a) {
        return column(a, R.id.txtVideoTitle);
    }

    /**
     * Sorts in place and returns the same list, for order-free comparisons.
     */
    private static List<String> sorted(List<String> in) {
        Collections.sort(in);
        return in;
    }

    private static View rowWith(Activity a, int id, String value) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(v, id).equals(value)) return v;
        }
        // Fails naming the missing value instead of returning null.
        throw new AssertionError("no row " + value);
    }

    private static View video(Activity a, String title) {
        return rowWith(a, R.id.txtVideoTitle, title);
    }

    /** Picks an item of the screen's real options menu (its toolbar's). */
    private static void menu(Activity a, int toolbarId, int itemId) {
        // Idling first lets the toolbar inflate its menu. The assertion stops a missing item from
        // being skipped silently, since performIdentifierAction would only return false.
        idle();
        Toolbar toolbar = a.findViewById(toolbarId);
        assertNotNull("the menu lacks the item", toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static String subtitle(Activity a) {
        // String.valueOf turns a missing subtitle into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(((AppCompatActivity) a).getSupportActionBar().getSubtitle());
    }

    private static void longPress(View row) {
        // a long press that is not consumed is followed by the click when the finger lifts
        row.performLongClick();
        row.performClick();
        idle();
    }

    private static void tap(View row) {
        row.performClick();
        idle();
    }

    private static Dialog options(Activity a, String title) {
        // Clicks the row's option icon; the option sheet that opens is the latest dialog.
        video(a, title).findViewById(R.id.imageViewOption).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Fills every EditText in the rename dialog with the new name, then presses its positive
     * button.
     */
    private static void rename(Activity detail, String title, String name) {
        options(detail, title).findViewById(R.id.option_rename).performClick();
        idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        for (View v : views(rename.getWindow().getDecorView())) if (v instanceof EditText) ((EditText) v).setText(name);
        ((AlertDialog) rename).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> names(List<VideoItem> items) {
        List<String> out = new ArrayList<>();
        for (VideoItem v : items) out.add(v.getTitle());
        return out;
    }

    @Test
    public void homeListsFoldersWithCountsAndSortsThem() throws Exception {
        addVideos();
        // Three more Movies videos make its count 4 against Camera's 3, so sorting by total can be
        // told apart from sorting by name.
        for (String n : new String[]{"n", "o", "p"}) store.addVideo(new File(root, "Movies/" + n + ".mp4"), 1000);
        Activity home = home();
        View camera = rowWith(home, R.id.txtFolderName, "Camera");
        assertEquals(new File(root, "Camera").getPath(), text(camera, R.id.txtFolderPath));
        assertEquals("3 Video", text(camera, R.id.txtFolderSize));
        assertEquals("4 Video", text(rowWith(home, R.id.txtFolderName, "Movies"), R.id.txtFolderSize));

        menu(home, R.id.toolbar1, R.id.menu_sort_by_az);
        assertEquals(asList("Camera", "Movies"), column(home, R.id.txtFolderName));
        menu(home, R.id.toolbar1, R.id.menu_sort_by_za);
        assertEquals(asList("Movies", "Camera"), column(home, R.id.txtFolderName));
        // Sorting A-Z first puts Camera on top, so the later Movies-first order must come from the
        // total sort (4 before 3).
        menu(home, R.id.toolbar1, R.id.menu_sort_by_az);
        menu(home, R.id.toolbar1, R.id.menu_sort_by_total_videos);
        assertEquals(asList("4 Video", "3 Video"), column(home, R.id.txtFolderSize));
    }

    @Test
    public void folderOpensItsVideosAsListOrGridAndSorts() throws Exception {
        addVideos();
        Activity detail = openCamera(home());
        assertEquals("Camera", subtitle(detail));
        assertEquals(3, list(detail).getAdapter().getItemCount());
        // 65000 ms shows as "1:05". The path line joins the folder path relative to storage with
        // the size, separated by five spaces.
        assertEquals("1:05", text(video(detail, "a.mp4"), R.id.txtVideoDuration));
        assertEquals("/Camera     2.00 Kb", text(video(detail, "a.mp4"), R.id.txtVideoPath));
        assertFalse(list(detail).getLayoutManager() instanceof GridLayoutManager);

        menu(detail, R.id.toolbar, R.id.action_view_grid);
        // The list/grid switch is checked after 600 ms of looper time. The choice is also stored
        // in AppPrefs, where the next assertion reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppPrefs.getInstance(app).isGridView());
        assertTrue(list(detail).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, list(detail).getAdapter().getItemCount());
        menu(detail, R.id.toolbar, R.id.action_view_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(list(detail).getLayoutManager() instanceof GridLayoutManager);

        menu(detail, R.id.toolbar, R.id.menu_sort_by_az);
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), titles(detail));
        menu(detail, R.id.toolbar, R.id.menu_sort_by_za);
        assertEquals(asList("c.mp4", "b.mp4", "a.mp4"), titles(detail));
        // The size sort is expected to give c, a, b, an order different from both name orders.
        menu(detail, R.id.toolbar, R.id.menu_sort_by_size);
        assertEquals(asList("c.mp4", "a.mp4", "b.mp4"), titles(detail));
    }

    @Test
    public void selectionPlaysSharesAndDeletesMarkedVideos() throws Exception {
        addVideos();
        Activity detail = openCamera(home());
        longPress(video(detail, "a.mp4"));
        // The subtitle counts marked videos while selection is on. Tapping c twice marks and then
        // unmarks it, so the count goes back to 2.
        assertEquals("1 Video", subtitle(detail));
        tap(video(detail, "b.mp4"));
        assertEquals("2 Video", subtitle(detail));
        tap(video(detail, "c.mp4"));
        tap(video(detail, "c.mp4"));
        assertEquals("2 Video", subtitle(detail));

        menu(detail, R.id.toolbar, R.id.action_share);
        // Share starts a chooser; the wrapped ACTION_SEND_MULTIPLE intent carries one content URI
        // from the app's provider for each marked file.
        Intent send = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> shared = new ArrayList<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("cynevio.saxplayer.playvideo.provider", uri.getAuthority());
            shared.add(uri.getLastPathSegment());
        }
        assertEquals(asList("a.mp4", "b.mp4"), sorted(shared));

        // read before the looper runs on: the player then fails on the test's blank files and skips on
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_play, 0);
        PlayerState state = PlayerState.getInstance();
        assertEquals(asList("a.mp4", "b.mp4"), sorted(names(state.queue)));
        // Playing the selection queues only the marked videos, starts from the first queued one,
        // ends selection and restores the folder subtitle.
        assertEquals(state.queue.get(0), state.currentVideo);
        assertEquals(PlayingVideos.class.getName(), next(detail).getComponent().getClassName());
        assertFalse(state.selectionMode);
        assertEquals("Camera", subtitle(detail));

        longPress(video(detail, "a.mp4"));
        tap(video(detail, "c.mp4"));
        menu(detail, R.id.toolbar, R.id.action_delete);
        confirm();
        // Only the marked a and c leave the disk and the list; b stays.
        assertFalse(new File(root, "Camera/a.mp4").exists());
        assertFalse(new File(root, "Camera/c.mp4").exists());
        assertTrue(new File(root, "Camera/b.mp4").exists());
        assertEquals(asList("b.mp4"), titles(detail));
    }

    @Test
    public void videoOptionsPlayShareRenameDeleteAndInform() throws Exception {
        addVideos();
        Activity detail = openCamera(home());
        File a = new File(root, "Camera/a.mp4");
        options(detail, "a.mp4").findViewById(R.id.option_info).performClick();
        idle();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("a.mp4", text(info, R.id.txtVideoTitle));
        assertEquals(a.getPath(), text(info, R.id.txtLocation_value));
        assertEquals("mp4", text(info, R.id.txtFormat_value));
        assertEquals("1:05", text(info, R.id.txtDuration_value));
        // The expected date drops the milliseconds before formatting, so 12345 ms becomes 12000,
        // and it is shown in the locale's MEDIUM date style.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(a.lastModified() / 1000 * 1000)), text(info, R.id.txtDateAdded_value));
        assertEquals("2.00 Kb", text(info, R.id.txtFileSize_value));
        assertEquals("640x360", text(info, R.id.txResolution_value));

        options(detail, "a.mp4").findViewById(R.id.option_share).performClick();
        Intent send = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("cynevio.saxplayer.playvideo.provider", uri.getAuthority());
        assertEquals("a.mp4", uri.getLastPathSegment());

        ShadowSettings.setCanDrawOverlays(true);
        PlayerState state = PlayerState.getInstance();
        // With overlays allowed, the popup option plays the video at once in a popup.
        options(detail, "b.mp4").findViewById(R.id.option_play_popup).performClick();
        assertEquals("b.mp4", state.currentVideo.getTitle());
        assertTrue("no popup shown", state.isPopupShowing());
        idle();
        VService bound = state.service;
        state.service = null; // not bound yet: audio only does nothing, and sets nothing
        options(detail, "c.mp4").findViewById(R.id.option_play_audio).performClick();
        assertFalse(app.getSharedPreferences("app_prefs", 0).getBoolean("audio_only", false));
        state.service = bound;
        options(detail, "c.mp4").findViewById(R.id.option_play_audio).performClick();
        assertEquals("c.mp4", state.currentVideo.getTitle());
        assertTrue(app.getSharedPreferences("app_prefs", 0).getBoolean("audio_only", false));
        idle();
        // Neither the popup nor the audio-only playback opens a new screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Only the base name is typed; the renamed file keeps the .mp4 extension on disk and in
        // the list.
        rename(detail, "a.mp4", "holiday");
        assertFalse(a.exists());
        assertTrue(new File(root, "Camera/holiday.mp4").exists());
        assertEquals(asList("b.mp4", "c.mp4", "holiday.mp4"), sorted(titles(detail)));

        options(detail, "holiday.mp4").findViewById(R.id.option_delete).performClick();
        idle();
        confirm();
        assertFalse(new File(root, "Camera/holiday.mp4").exists());
        assertEquals(asList("b.mp4", "c.mp4"), sorted(titles(detail)));
    }

    @Test
    public void drawerAllVideosAndBottomVideoItem() throws Exception {
        addVideos();
        Activity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_allvideo, 0);
        Intent all = next(home);
        assertEquals(AllVideoList.class.getName(), all.getComponent().getClassName());
        Activity allVideos = AppRun.start(all);
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4", "m.mp4"), sorted(titles(allVideos)));
        // the sheet's popup asks for the overlay permission, then plays there; a row tap moves the popup on
        PlayerState state = PlayerState.getInstance();
        // Without overlay permission, the popup option sends the user to the system page that
        // grants it, instead of playing.
        ShadowSettings.setCanDrawOverlays(false);
        options(allVideos, "b.mp4").findViewById(R.id.option_play_popup).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", next(allVideos).getAction());
        ShadowSettings.setCanDrawOverlays(true);
        options(allVideos, "b.mp4").findViewById(R.id.option_play_popup).performClick();
        assertTrue("no popup shown", state.service.isPopupShowing());
        video(allVideos, "c.mp4").performClick(); // read at once: these clips don't play, so the player moves on
        assertEquals("c.mp4", new File(state.getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath()).getName());
        idle();
        // A rename from All videos changes the file in its own folder, here Camera.
        rename(allVideos, "a.mp4", "holiday");
        assertTrue(new File(root, "Camera/holiday.mp4").exists());
        assertEquals(asList("b.mp4", "c.mp4", "holiday.mp4", "m.mp4"), sorted(titles(allVideos)));
        allVideos.findViewById(R.id.back).performClick();
        assertEquals(StartActivity.class.getName(), next(allVideos).getComponent().getClassName());
        // Back finishes All videos; it does not start another screen.
        allVideos.onBackPressed();
        assertTrue("one back leaves All videos", allVideos.isFinishing());

        tap(home.findViewById(R.id.bottom_video)); // before any folder was opened: an empty list
        assertEquals(0, list(AppRun.start(next(home))).getAdapter().getItemCount());
        // The intent is consumed but its screen never starts; the tap on the folder row alone sets
        // the folder that the bottom video button opens.
        tapCamera(home);
        tap(home.findViewById(R.id.bottom_video));
        Intent intent = next(home);
        assertEquals(videolistactivity.class.getName(), intent.getComponent().getClassName());
        Activity folder = AppRun.start(intent);
        assertEquals("Camera", ((AppCompatActivity) folder).getSupportActionBar().getTitle().toString());
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), sorted(titles(folder)));
    }

    @Test
    public void bottomVideoListStillWorksWhenItResumesAfterADelete() throws Exception {
        addVideos();
        Activity home = home();
        tapCamera(home);
        tap(home.findViewById(R.id.bottom_video));
        // Uses a controller so that deleteBThenComeBack can pause and resume this screen.
        ActivityController<videolistactivity> list = Robolectric.buildActivity(videolistactivity.class, next(home)).setup();
        idle();
        deleteBThenComeBack(list);
        // A sort after the resume must act on the list without b; sorting a stale list would bring
        // b back or break.
        shadowOf(list.get()).clickMenuItem(R.id.menu_sort_by_za);
        idle();
        assertEquals(asList("c.mp4", "a.mp4"), titles(list.get()));
    }

    @Test
    public void searchListsPrefixMatchesFirstThenContained() throws Exception {
        store.addVideo(new File(root, "V/my clip.mp4"), 1000);
        store.addVideo(new File(root, "V/Clip one.mp4"), 1000);
        store.addVideo(new File(root, "V/other.mp4"), 1000);
        Activity home = home();
        menu(home, R.id.toolbar1, R.id.action_search);
        Intent intent = next(home);
        assertEquals(Search.class.getName(), intent.getComponent().getClassName());
        Activity search = AppRun.start(intent);
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        field.setQuery("cLi", false);
        idle();
        // "cLi" finds only "Clip one.mp4", so a match at the start of a title ignores case while
        // "my clip.mp4" is not matched here.
        assertEquals(asList("Clip one.mp4"), titles(search));
        field.setQuery("clip", false);
        idle();
        // With "clip", the title that starts with the query comes first and the one that only
        // contains it comes after.
        assertEquals(asList("Clip one.mp4", "my clip.mp4"), titles(search));
        field.setQuery("  ", false);
        idle();
        // A query of only spaces lists nothing.
        assertEquals(0, list(search).getAdapter().getItemCount());
    }

    @Test
    public void settingsSaveAudioAndThemeAndRestartHomeInThatColour() throws Exception {
        Activity home = home();
        menu(home, R.id.toolbar1, R.id.action_setting);
        Intent intent = next(home);
        assertEquals(Settings_Act.class.getName(), intent.getComponent().getClassName());
        Activity settings = AppRun.start(intent);
        tap(settings.findViewById(R.id.backgroundAudioSwitch));
        assertTrue(new AppPrefs(app).isBackgroundAudioEnabled());
        // The theme list has ten entries, and picking position 4 stores choice 4.
        assertEquals(10, list(settings).getAdapter().getItemCount());
        tap(list(settings).findViewHolderForAdapterPosition(4).itemView);
        assertEquals(4, new AppPrefs(app).getChoice());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent restart = next(settings);
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // After a theme change, Up restarts the home screen with CLEAR_TASK, and the new home
        // toolbar is drawn in nice_blue, the colour expected for choice 4.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Toolbar toolbar = AppRun.start(restart).findViewById(R.id.toolbar1);
        assertEquals(ContextCompat.getColor(app, R.color.nice_blue), ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void homeItemsKeepTheSortedFolderListInView() throws Exception {
        addVideos();
        Activity home = home();
        for (int i = 0; i < 2; i++) {
            // The first round returns home through the bottom bar and the second through the
            // drawer; both must keep the folder sort working.
            if (i == 0) tap(home.findViewById(R.id.bottom_home));
            else ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
            idle();
            menu(home, R.id.toolbar1, R.id.menu_sort_by_za);
            assertEquals(asList("Movies", "Camera"), column(home, R.id.txtFolderName));
            menu(home, R.id.toolbar1, R.id.menu_sort_by_az);
            assertEquals(asList("Camera", "Movies"), column(home, R.id.txtFolderName));
        }
    }

    @Test
    public void videosSortByTitleWhateverTheirResolution() throws Exception {
        addVideos();
        ContentValues hd = new ContentValues();
        hd.put("width", 1280);
        hd.put("height", 720);
        // Only b gets an HD size, matched through a LIKE pattern on the file path. The title sorts
        // must not move it.
        store.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, hd, "_data LIKE ?", new String[]{"%/b.mp4"});
        Activity detail = openCamera(home());
        menu(detail, R.id.toolbar, R.id.menu_sort_by_az);
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), titles(detail));
        menu(detail, R.id.toolbar, R.id.menu_sort_by_za);
        assertEquals(asList("c.mp4", "b.mp4", "a.mp4"), titles(detail));
    }

    @Test
    public void upBackAndLastUnmarkLeaveSelectionBeforeTheScreen() throws Exception {
        addVideos();
        Activity detail = openCamera(home());
        longPress(video(detail, "a.mp4"));
        // Up during selection only clears the marks; the screen stays open.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        idle();
        assertFalse(detail.isFinishing());
        assertFalse(PlayerState.getInstance().selectionMode);
        assertEquals("Camera", subtitle(detail));
        // marks are cleared: a tap now plays instead of marking
        tap(video(detail, "b.mp4"));
        assertEquals(PlayingVideos.class.getName(), next(detail).getComponent().getClassName());
        assertEquals("Camera", subtitle(detail));

        longPress(video(detail, "b.mp4"));
        detail.onBackPressed();
        idle();
        assertFalse(detail.isFinishing());
        assertFalse(PlayerState.getInstance().selectionMode);

        // Unmarking the only marked video ends selection, after which back finishes the screen.
        longPress(video(detail, "c.mp4"));
        tap(video(detail, "c.mp4"));
        assertFalse(PlayerState.getInstance().selectionMode);
        assertEquals("Camera", subtitle(detail));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void renameRefusesBlankTakenAndPathNames() throws Exception {
        addVideos();
        Activity detail = openCamera(home());
        // "b" would clash with the existing b.mp4 once .mp4 is added, " " is blank and "x/y"
        // contains a path separator. Each must fail with the rename_failed toast and leave all
        // three files as they were.
        for (String bad : new String[]{"b", " ", "x/y"}) {
            rename(detail, "a.mp4", bad);
            assertEquals(app.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(new File(root, "Camera/a.mp4").exists());
            assertTrue(new File(root, "Camera/b.mp4").exists());
            assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), sorted(titles(detail)));
        }
    }

    @Test
    public void detailScreenStillWorksWhenItResumesAfterADelete() throws Exception {
        addVideos();
        ActivityController<Folder_Detail_Activity> detail =
                Robolectric.buildActivity(Folder_Detail_Activity.class, tapCamera(home())).setup();
        idle();
        deleteBThenComeBack(detail);
        // After resuming, the list must hold only a and c, and sorting and selection must still
        // work on it.
        assertEquals(asList("a.mp4", "c.mp4"), sorted(titles(detail.get())));
        menu(detail.get(), R.id.toolbar, R.id.menu_sort_by_za);
        assertEquals(asList("c.mp4", "a.mp4"), titles(detail.get()));
        longPress(video(detail.get(), "a.mp4"));
        assertEquals("1 Video", subtitle(detail.get()));
    }

    /** Deletes b.mp4 by its options; the screen then goes to the background (the share chooser, the player) and comes back. */
    private void deleteBThenComeBack(ActivityController<? extends Activity> screen) {
        options(screen.get(), "b.mp4").findViewById(R.id.option_delete).performClick();
        idle();
        confirm();
        // Pausing and resuming stands in for leaving the screen for a chooser or the player and
        // coming back.
        screen.pause().resume();
        idle();
    }

    @Test
    public void deletingMarkedVideosUpdatesHomeAndTheFolder() throws Exception {
        addVideos();
        ActivityController<StartActivity> home =
                Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
        idle();
        ActivityController<Folder_Detail_Activity> detail =
                Robolectric.buildActivity(Folder_Detail_Activity.class, tapCamera(home.get())).setup();
        // Home is stopped while the folder screen deletes, as when another screen covers it.
        home.pause().stop();
        idle();
        longPress(video(detail.get(), "a.mp4"));
        tap(video(detail.get(), "c.mp4"));
        menu(detail.get(), R.id.toolbar, R.id.action_delete);
        confirm();
        detail.pause().stop().destroy();
        // Restarting home must recount Camera from the store, which is now down to b.
        home.restart().start().resume();
        idle();
        assertEquals("1 Video", text(rowWith(home.get(), R.id.txtFolderName, "Camera"), R.id.txtFolderSize));
        assertEquals(asList("b.mp4"), titles(openCamera(home.get())));
    }

    @Test
    public void settingsUpWithoutChangeOnlyClosesAndBackGoesHome() throws Exception {
        Activity home = home();
        menu(home, R.id.toolbar1, R.id.action_setting);
        Activity settings = AppRun.start(next(home));
        // Up with nothing changed only finishes settings and starts nothing.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings = AppRun.start(new Intent(app, Settings_Act.class));
        // A fresh settings screen goes back by starting the home screen.
        settings.onBackPressed();
        assertEquals(StartActivity.class.getName(), next(settings).getComponent().getClassName());
    }
}
