/*
 * Robolectric tests that drive the status-saver screens the way a person would: they write files
 * under the sandbox's external storage, register fake WhatsApp packages with the shadow package
 * manager, start screens, tap views and then check lists, files and started intents. Storage
 * access goes through Dexter. The screen starts DexterActivity, askedBy captures that intent, and
 * answer runs it and delivers a grant or a denial. setUp clears the static media lists and
 * Dexter's singleton so that no test sees another's state. The page helpers find ViewPager pages
 * by FragmentPagerAdapter's fragment tag, and await pumps the main looper until background loading
 * hides a page's progress bar.
 */
package cynevio.saxplayer.playvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import cynevio.saxplayer.playvideo.Whatsapp.Util.MediaLists;
import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;
import cynevio.saxplayer.playvideo.Whatsapp.wctivity.ActivityShowItem;
import cynevio.saxplayer.playvideo.Whatsapp.wctivity.VideoPlayerActivity;
import cynevio.saxplayer.playvideo.Whatsapp.wctivity.Whatspp_fisrt_Activity;
import cynevio.saxplayer.playvideo.status.fragment.AllStatusFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import watch.hd.videoquality.invideos.playerapp.R;

/** The WhatsApp status saver: its screen, its three tabs, the item screen, saving and the Download screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {
    /**
     * Status folder read when only com.whatsapp is installed (type "w"). WB is the one read when
     * only com.whatsapp.w4b is installed ("wb"), and both are read ("wball") when both apps are
     * present.
     */
    private static final String WA = "WhatsApp/Media/.Statuses/";
    private static final String WB = "WhatsApp Business/Media/.Statuses/";
    private Application app;
    /**
     * Robolectric's sandboxed external storage root. Every path given to put, and the status/
     * folder that saving writes into, is relative to it.
     */
    private File ext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ext = Environment.getExternalStorageDirectory();
        // The app's shared lists and Dexter's single instance outlive a test in the same sandbox.
        MediaLists.images = new ArrayList<>();
        MediaLists.videos = new ArrayList<>();
        MediaLists.allMedia = new ArrayList<>();
        // The static field is set through reflection with a null receiver, so the next permission
        // request builds a new Dexter.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A denial is a plain one, after which Android would ask again; the test of one for good says so.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
    }

    // 1. Storage through Dexter, the recorded apps and the three tabs.
    @Test
    public void statusScreenAsksForStorageRecordsAppsAndShowsThreeTabs() throws Exception {
        install("com.whatsapp", "com.whatsapp.w4b");
        // Starting the screen both records the installed apps and sends Dexter to ask for storage,
        // so the next started activity is DexterActivity.
        Whatspp_fisrt_Activity screen = (Whatspp_fisrt_Activity) AppRun.start(statusIntent());
        assertEquals("wball", new SettingsStore(app).getStatusType());

        // The rationale flag from setUp makes this an ordinary denial, which shows the Exit/Allow
        // dialog instead of opening settings.
        answer(askedBy(screen), PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(app.getString(R.string.allow_permission), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Kept only to compare by identity after the grant, because a rebuilt pager gets a new
        // adapter object.
        Object beforeGrant = pager.getAdapter();
        // Allow asks again through Dexter; idle runs the posted work so that the second
        // DexterActivity start is recorded before askedBy reads it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(askedBy(screen), PackageManager.PERMISSION_GRANTED);
        assertFalse(screen.isFinishing());
        assertNotSame("a grant rebuilds the pages", beforeGrant, pager.getAdapter());

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Image", tabs.getTabAt(0).getText().toString());
        assertEquals("Video", tabs.getTabAt(1).getText().toString());
        assertEquals("Download", tabs.getTabAt(2).getText().toString());
        assertEquals(3, pager.getAdapter().getCount());
        // Clicks the real tab view. The Download page's fragment exists only after the pager has
        // created it, so the check comes after the selection.
        selectTab(screen, 2);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pageFragment(screen, 2) instanceof AllStatusFragment);
    }

    // 2. Image and Video tabs list the statuses of both apps' folders; nothing there shows "no data".
    @Test
    public void imageAndVideoTabsListStatusesOfRecordedApps() throws Exception {
        install("com.whatsapp", "com.whatsapp.w4b");
        // b.gif holds only a GIF signature and c.mp4 a single byte. The lists are checked by file
        // name and extension, so note.txt appears in neither list.
        put(WA + "a.jpg", jpeg());
        put(WA + "b.gif", new byte[]{'G', 'I', 'F'});
        put(WA + "c.mp4", new byte[]{1});
        put(WA + "note.txt", new byte[]{1});
        put(WB + "d.jpg", jpeg());
        put(WB + "e.mp4", new byte[]{2});

        Whatspp_fisrt_Activity screen = openStatuses();
        // names sorts, so the order in which the two folders are scanned does not matter. The
        // images come from both WA and WB.
        assertEquals(Arrays.asList("a.jpg", "b.gif", "d.jpg"), names(MediaLists.images));
        assertEquals(3, shown(page(screen, 0)));
        assertFalse(noData(page(screen, 0)));
        assertEquals(Arrays.asList("c.mp4", "e.mp4"), names(MediaLists.videos));
        assertEquals(2, shown(page(screen, 1)));
        assertFalse(noData(page(screen, 1)));
    }

    // 3. The Download tab and the Download screen list what lies under <external>/status/.
    @Test
    public void downloadTabAndDownloadScreenListSavedFiles() throws Exception {
        // y.mp4 sits in a subfolder and z.txt has an extension that is not listed, so the expected
        // list of x.jpg and y.mp4 shows subfolders are searched and .txt is skipped.
        put("status/x.jpg", jpeg());
        put("status/older/y.mp4", new byte[]{3});
        put("status/z.txt", new byte[]{4});

        Activity download = AppRun.start(new Intent(app, VideoDownload.class));
        assertEquals(Arrays.asList("x.jpg", "y.mp4"), names(MediaLists.allMedia));
        assertEquals(2, shown(download.findViewById(R.id.body_frame)));

        // The Download tab fills the same MediaLists.allMedia as the Download screen, so the two
        // must agree on the count.
        install("com.whatsapp");
        Whatspp_fisrt_Activity screen = openStatuses();
        selectTab(screen, 2);
        assertEquals(2, shown(page(screen, 2)));
        assertFalse(noData(page(screen, 2)));
    }

    // 4. A tap opens the item; a video plays; saving copies into status/, which the Download tab then lists.
    @Test
    public void tappedStatusOpensPlaysAndSavesIntoDownloads() throws Exception {
        install("com.whatsapp");
        File image = put(WA + "a.jpg", jpeg());
        File video = put(WA + "v.mp4", new byte[]{5, 6, 7});
        Whatspp_fisrt_Activity screen = openStatuses();

        // The first grid item of the Image page; the started intent carries type "image".
        Intent open = tap(screen, page(screen, 0), 0);
        assertEquals(ActivityShowItem.class.getName(), open.getComponent().getClassName());
        assertEquals("image", open.getStringExtra("type"));
        Activity item = AppRun.start(open);
        ImageView shownImage = item.findViewById(R.id.show_item_image);
        // The picture is loaded off the main thread, so await polls until the ImageView has a
        // drawable.
        await(() -> shownImage.getDrawable() != null);
        assertEquals(View.GONE, item.findViewById(R.id.show_item_play).getVisibility());
        item.findViewById(R.id.show_item_save).performClick();
        // Saving copies the file byte for byte to <external>/status/ under the same name.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(ext, "status/a.jpg").toPath()));

        selectTab(screen, 1);
        Activity clip = AppRun.start(tap(screen, page(screen, 1), 0));
        clip.findViewById(R.id.show_item_play).performClick();
        Intent play = shadowOf(clip).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("link"));
        Activity player = AppRun.start(play);
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertEquals(Uri.fromFile(video), exo.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(exo.getPlayWhenReady());
        clip.findViewById(R.id.show_item_save).performClick();

        selectTab(screen, 2);
        // Both saved copies now sit in status/, so after the tab switch the Download page lists
        // the image and the video.
        assertEquals(Arrays.asList("a.jpg", "v.mp4"), names(MediaLists.allMedia));
        assertEquals(2, shown(page(screen, 2)));
    }

    // The recorded choice picks the folders; with no app recorded or no files, both tabs show "no data".
    @Test
    public void recordedChoicePicksTheFoldersAndNothingShowsNoData() throws Exception {
        // With no WhatsApp package installed, no status type is stored and both pages show the
        // no-data text.
        Whatspp_fisrt_Activity screen = openStatuses();
        assertNull(new SettingsStore(app).getStatusType());
        assertTrue(noData(page(screen, 0)));
        assertTrue(noData(page(screen, 1)));

        put(WA + "w.jpg", jpeg());
        put(WA + "w.mp4", new byte[]{1});
        put(WB + "b.jpg", jpeg());
        put(WB + "b.mp4", new byte[]{1});
        // Files are in both folders, but only com.whatsapp is installed, so only the WA folder is
        // read.
        install("com.whatsapp");
        openStatuses();
        assertEquals("w", new SettingsStore(app).getStatusType());
        assertEquals(Collections.singletonList("w.jpg"), names(MediaLists.images));
        assertEquals(Collections.singletonList("w.mp4"), names(MediaLists.videos));

        // The shadow package manager keeps packages across starts within a test, so the first app
        // must be removed for "wb" alone to be recorded.
        shadowOf(app.getPackageManager()).removePackage("com.whatsapp");
        install("com.whatsapp.w4b");
        screen = openStatuses();
        assertEquals("wb", new SettingsStore(app).getStatusType());
        assertEquals(Collections.singletonList("b.jpg"), names(MediaLists.images));
        assertEquals(Collections.singletonList("b.mp4"), names(MediaLists.videos));
        assertEquals(1, shown(page(screen, 0)));

        // The app is still recorded, but its folder is now empty; this reaches the same no-data
        // state through a different path.
        new File(ext, WB + "b.jpg").delete();
        new File(ext, WB + "b.mp4").delete();
        screen = openStatuses();
        assertTrue(noData(page(screen, 0)));
        assertTrue(noData(page(screen, 1)));
    }

    // A second denial brings the dialog back, and Exit closes the screen.
    @Test
    public void deniedAgainAfterAllowShowsDialogAgainAndExitCloses() throws Exception {
        Whatspp_fisrt_Activity screen = (Whatspp_fisrt_Activity) AppRun.start(statusIntent());
        answer(askedBy(screen), PackageManager.PERMISSION_DENIED);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The second request after Allow is denied again, and a new dialog replaces the first.
        answer(askedBy(screen), PackageManager.PERMISSION_DENIED);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }

    // Denied for good, Allow opens the app's settings; back from there with access, the pages are rebuilt.
    @Test
    public void deniedForGoodAllowOpensAppSettingsAndBackRebuildsPages() throws Exception {
        // Turns the denial from setUp into a permanent one. Allow must then open the app's system
        // settings page instead of asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        Whatspp_fisrt_Activity screen = (Whatspp_fisrt_Activity) AppRun.start(statusIntent());
        answer(askedBy(screen), PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertNotNull("Allow opened nothing", settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app through a "package:" URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ViewPager pager = screen.findViewById(R.id.view_pager);
        Object beforeGrant = pager.getAdapter();
        // Access is granted before the result comes back. The result code is RESULT_CANCELED, so
        // the pages are rebuilt because the permission now holds, whatever code the settings page
        // returns.
        AppRun.grantStorage();
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertNotSame("a grant rebuilds the pages", beforeGrant, pager.getAdapter());
    }

    // The Download screen resumed after its saved files went away shows "no data", and a scroll does not crash.
    @Test
    public void downloadScreenResumedWithFilesGoneShowsNoData() throws Exception {
        // Twelve files give the grid enough rows that the later scroll has somewhere to go.
        for (int i = 0; i < 12; i++) {
            put("status/" + i + ".mp4", new byte[]{1});
        }
        // An ActivityController is kept so the test can later drive pause and resume itself.
        ActivityController<VideoDownload> download = Robolectric.buildActivity(VideoDownload.class).setup();
        idle();
        RecyclerView grid = download.get().findViewById(R.id.recyclerView_fragment);
        assertTrue(grid.getChildCount() > 0);
        for (File file : new File(ext, "status").listFiles()) {
            file.delete();
        }
        // Resuming reloads the list from the now-empty status folder and must switch the screen to
        // the no-data text.
        download.pause().resume();
        assertTrue(noData(download.get().findViewById(R.id.body_frame)));
        // Scrolls far past the old contents. With the adapter emptied, no child views remain and
        // nothing is bound.
        grid.scrollBy(0, 5000);
        idle();
        assertEquals(0, grid.getChildCount());
    }

    // Saved files open without a save button, a tap on a list since emptied closes, back leads home.
    @Test
    public void downloadScreenItemsAndStaleTaps() throws Exception {
        Activity empty = AppRun.start(new Intent(app, VideoDownload.class));
        assertTrue(noData(empty.findViewById(R.id.body_frame)));

        put("status/s.mp4", new byte[]{9});
        Activity download = AppRun.start(new Intent(app, VideoDownload.class));
        Intent open = tap(download, download.findViewById(R.id.body_frame), 0);
        // Items opened from the Download screen carry type "all". The item screen then hides Save,
        // since the file is already saved, and keeps Play.
        assertEquals("all", open.getStringExtra("type"));
        Activity item = AppRun.start(open);
        assertEquals(View.GONE, item.findViewById(R.id.show_item_save).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.show_item_play).getVisibility());

        // The reused intent now points at a position in an empty list, and the item screen
        // finishes itself.
        MediaLists.allMedia.clear();
        assertTrue(AppRun.start(open).isFinishing());

        // The back button starts the home screen rather than only finishing.
        download.findViewById(R.id.back).performClick();
        Intent home = shadowOf(download).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
    }

    // --- helpers ---

    private Intent statusIntent() {
        return new Intent(app, Whatspp_fisrt_Activity.class);
    }

    /**
     * Grants storage before starting, so Dexter finds access already granted and the pages load at
     * once. The screen is returned only when the Image and Video pages have both finished loading.
     */
    private Whatspp_fisrt_Activity openStatuses() throws Exception {
        AppRun.grantStorage();
        Whatspp_fisrt_Activity screen = (Whatspp_fisrt_Activity) AppRun.start(statusIntent());
        await(() -> loaded(page(screen, 0)) && loaded(page(screen, 1)));
        return screen;
    }

    /** The DexterActivity that Dexter started from the screen to ask for storage. */
    private static Intent askedBy(Activity screen) {
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertNotNull("Dexter asked nothing", ask);
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        return ask;
    }

    /** Runs Dexter's screen, which asks the system, and answers as the person would. */
    private static void answer(Intent ask, int result) {
        // Dexter's activity is run with the captured intent. Its shadow records the permission
        // request, which must ask for write storage alone.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The grant is set in the shadow application before the result is delivered, so a
        // permission check made while the result is handled already sees access.
        if (result == PackageManager.PERMISSION_GRANTED) {
            AppRun.grantStorage();
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
        // Whatever the answer, Dexter's screen closes itself once it has passed the result on.
        assertTrue(dexter.isFinishing());
    }

    /**
     * Each name becomes a minimal PackageInfo with an ApplicationInfo, which is enough for the
     * shadow package manager to report the package as installed.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * Creates missing parent folders and overwrites any existing file, then returns the file for
     * later byte comparisons.
     */
    private File put(String path, byte[] data) throws IOException {
        File file = new File(ext, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * An 8x8 black RGB image written by ImageIO, so decoders get a valid JPEG rather than
     * arbitrary bytes.
     */
    private static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static Fragment pageFragment(FragmentActivity screen, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The lookup
        // returns null until the pager has created that page.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static View page(FragmentActivity screen, int position) {
        Fragment fragment = pageFragment(screen, position);
        // Null until the fragment exists and has created its view; loaded accepts null, but noData
        // and shown do not.
        return fragment == null ? null : fragment.getView();
    }

    private static boolean loaded(View page) {
        // A page counts as loaded once its progress bar is GONE.
        return page != null && page.findViewById(R.id.progressbar_fragment).getVisibility() == View.GONE;
    }

    private static boolean noData(View page) {
        return page.findViewById(R.id.textView_noData_fragment).getVisibility() == View.VISIBLE;
    }

    private static int shown(View page) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(R.id.recyclerView_fragment)).getAdapter();
        // A page whose RecyclerView has no adapter yet counts as showing 0 items.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** Clicks the real tab view, as a person taps it. */
    private static void selectTab(Activity screen, int position) {
        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        // Advances the main looper's clock by 300 ms so that the tab selection and the pager's
        // page change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Taps the grid item at position in the page and returns the screen it opened. */
    private static Intent tap(Activity screen, View page, int position) throws InterruptedException {
        RecyclerView grid = page.findViewById(R.id.recyclerView_fragment);
        // A view holder exists only once the grid has laid out that position, and that can come
        // after an asynchronous load.
        await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is read once.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the tap opened nothing", next);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A real-time deadline of 10 s. Each round advances the main looper's clock by 50 ms and
        // sleeps 20 ms of real time so that background threads can post results; a condition still
        // false at the deadline fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
