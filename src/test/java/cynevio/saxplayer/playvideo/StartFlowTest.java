/*
 * Robolectric tests that drive the app's splash, Dashboard, More apps and two exit screens against
 * a local HTTP server that each test starts. setUp starts that server, grants storage, blanks the
 * static ad ids on AdManager and empties its sponsor cache, so no test sees what an earlier one
 * left behind. Screens are driven through click and tap, which run the main looper and then take
 * the next started intent from the activity's shadow. Waits on network answers go through waitFor,
 * which moves the looper clock forward while real time passes. checkActivities(true) together with
 * answers makes only chosen VIEW addresses resolve.
 */
package cynevio.saxplayer.playvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import cynevio.saxplayer.playvideo.Models.VService;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import watch.hd.videoquality.invideos.playerapp.R;

/** The ads, sponsors and exit flow: splash config, Dashboard, More apps, the two exit screens. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Store page prefix. Tests append a package name to build the https address that rate and
     * sponsor taps use when no activity answers the market address.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Replaced by malformedConfigAnswerFallsBackToCachedIds after it sets sponsor.data, so
     * tearDown stops whichever server is current.
     */
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server is up before any screen is launched, because the splash posts its request as
        // soon as it opens.
        server = AppRun.startServer();
        app = AppRun.grantStorage();
        clearIds(); // ids kept from an earlier test would hide a miss
        // A new empty list, so the offline test can check that no sponsor answer was added.
        AdManager.cachedAds = new ArrayList<>();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Only the malformed-config test sets this property; clearing it keeps that test's file
        // away from later tests' servers.
        System.clearProperty("sponsor.data");
    }

    // ---- job 1: launch ----

    @Test
    public void splashPostsPackageStoresAndCachesIdsThenOpensDashboard() throws Exception {
        Activity splash = AppRun.launch();
        // Waits up to 10 s for the splash to get its answer and start the next screen.
        Intent next = AppRun.nextStarted(splash, 10000);
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // the server answers these only for the posted pkg_name of this app
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdManager.bannerUnitId);
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdManager.admobInterstitialUnitId);
        assertEquals("stub-fb-banner-player", AdManager.rewardedUnitId);
        assertEquals("google", AdManager.adNetwork);
        assertEquals("https://example.com/player/intro.mp4", AdManager.applovinNativeUnitId);
        // Field names and cache keys do not match: rewardedUnitId is stored under FB_BANNER and
        // applovinNativeUnitId under video_link. These checks pin that mapping.
        PreferenceHelper cache = new PreferenceHelper(app);
        assertEquals(AdManager.bannerUnitId, cache.getString("ADMOB_BANNER"));
        assertEquals(AdManager.rewardedUnitId, cache.getString("FB_BANNER"));
        assertEquals(AdManager.adNetwork, cache.getString("AD_DISPLAY_TYPE"));
        assertEquals(AdManager.applovinNativeUnitId, cache.getString("video_link"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutNetworkShowsSnackbarWhoseTryAgainChecksAgain() throws Exception {
        // An active network info of null makes the app see no connection.
        setNetwork(false);
        Activity splash = AppRun.launch();
        assertNotNull(findText(splash, "No Internet Connection!"));
        TextView retry = findText(splash, "Try Again");
        assertNotNull(retry);
        retry.performClick(); // still offline: no request, the snackbar again, nothing opens
        // A null result means nothing was started within 1.5 s, so no request went out.
        assertNull(AppRun.nextStarted(splash, 1500));
        assertNotNull(findText(splash, "No Internet Connection!"));
        setNetwork(true);
        // The lookup runs again because findText only returns shown views, which proves the
        // snackbar is still displayed after the first retry.
        findText(splash, "Try Again").performClick();
        Intent next = AppRun.nextStarted(splash, 10000);
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdManager.bannerUnitId);
    }

    @Test
    public void failedRequestFallsBackToCachedIdsAndOpensDashboard() throws Exception {
        Activity first = AppRun.launch(); // a good answer fills the cache
        assertEquals(Dashboard.class.getName(), AppRun.nextStarted(first, 10000).getComponent().getClassName());
        // Blanked so the values asserted below can only come from the cache the first launch
        // wrote.
        clearIds();
        // Port 0 takes a free port, and closing the socket at the end of the block leaves nothing
        // listening, so the request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            AdManager.apiUrl = "http://127.0.0.1:" + free.getLocalPort() + "/Api_Ads.php";
        }
        Activity splash = AppRun.launch();
        Intent next = AppRun.nextStarted(splash, 30000); // the client retries a refused connection
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdManager.bannerUnitId);
        // These ids were never set by this launch's answer; they match only what the first launch
        // cached.
        assertEquals("stub-fb-interstitial-player", AdManager.openAdUnitId);
        assertEquals("stub-applovin-interstitial-player", AdManager.applovinInterstitialUnitId);
        assertEquals("https://example.com/player/privacy", AdManager.fullscreenUnitId);
        assertEquals("https://example.com/player/intro.mp4", AdManager.applovinNativeUnitId);
    }

    // ---- job 2: Dashboard ----

    @Test
    public void dashboardButtonsOpenTheirScreensAndBackAsksThenOpensEnd() throws Exception {
        Activity dash = AppRun.start(new Intent(app, Dashboard.class));
        // Each click takes and removes one started intent while Dashboard stays open, so the
        // buttons can be checked one after another.
        assertEquals(StartActivity.class.getName(), click(dash, R.id.start_imgview).getComponent().getClassName());
        assertEquals(More_appActivity.class.getName(), click(dash, R.id.more_imgview).getComponent().getClassName());

        shadowOf(app).checkActivities(true); // no store app: only a browser answers the https page
        // Only the https store page resolves here, so rate falls back to it. The later market case
        // shows the other branch.
        answers(STORE + app.getPackageName());
        Intent rate = click(dash, R.id.rate_imgview);
        assertEquals(STORE + app.getPackageName(), rate.getDataString());
        // Turned off again so later starts do not need a registered activity.
        shadowOf(app).checkActivities(false);

        Intent chooser = click(dash, R.id.share_imgview);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message so a mismatch shows what was shared.
        assertTrue(text, text.contains(app.getString(R.string.app_name)) && text.contains("details?id=" + app.getPackageName()));

        // Back press plus the dialog's positive button; Dashboard must open EndActivity and finish
        // itself.
        Intent end = exitThroughDialog(dash);
        assertEquals(EndActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(dash.isFinishing());
    }

    // ---- job 3: More apps ----

    @Test
    public void moreAppsShowsSponsorsLessThisAppInThreeColumnsAndOpensTheirStorePage() throws Exception {
        Activity dash = AppRun.start(new Intent(app, Dashboard.class));
        // More apps is opened through the intent Dashboard's button produced, not built by hand.
        Activity more = AppRun.start(click(dash, R.id.more_imgview));
        RecyclerView grid = more.findViewById(R.id.recyel_view);
        assertSponsorGrid(grid);
        shadowOf(app).checkActivities(true);
        answers(STORE + "com.example.sponsor.weather");
        // The second child is Weather Now, by the order assertSponsorGrid checks.
        grid.getChildAt(1).performClick();
        // The click's start may be posted, so the looper runs before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE + "com.example.sponsor.weather", shadowOf(more).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(false);
        assertEquals(Dashboard.class.getName(), click(more, R.id.iv_back).getComponent().getClassName());
        assertTrue(more.isFinishing());
    }

    // ---- job 4: exit ----

    @Test
    public void endCountsDownToYesListsSponsorsAndLeadsToEndagainOrDashboard() throws Exception {
        // End is reached the way a user reaches it: Dashboard, back, then confirm.
        Activity end = AppRun.start(exitThroughDialog(AppRun.start(new Intent(app, Dashboard.class))));
        TextView yes = end.findViewById(R.id.yes);
        List<String> shown = new ArrayList<>();
        shown.add(yes.getText().toString());
        // tap sends a real touch, and this null shows Yes ignores touches while the countdown
        // runs.
        assertNull("a touch on the countdown left", tap(end, yes));
        // Four one-second steps give four more readings after the first, 4 3 2 1 then Yes, five
        // values in all.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shown.add(yes.getText().toString());
        }
        assertEquals(List.of("4", "3", "2", "1", "Yes"), shown);
        assertSponsorGrid(end.findViewById(R.id.recyel_view));

        assertEquals(Dashboard.class.getName(), click(end, R.id.no).getComponent().getClassName());
        assertTrue(end.isFinishing());
        // A fresh End. Four seconds runs its countdown out, so the tap on Yes now starts
        // EndagainActivity.
        Activity end2 = AppRun.start(new Intent(app, EndActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity again = AppRun.start(tap(end2, end2.findViewById(R.id.yes)));
        assertEquals(EndagainActivity.class, again.getClass());
        assertSponsorGrid(again.findViewById(R.id.recyel_view));
        // Yes there ends the app with System.exit(0), which would end this JVM: check its wiring only
        View againYes = again.findViewById(R.id.yes);
        // The activity is its own click listener, so its onClick handles Yes.
        assertSame(again, shadowOf(againYes).getOnClickListener());
        assertTrue(againYes.isClickable() && againYes.isEnabled());
        assertEquals(Dashboard.class.getName(), click(again, R.id.no).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    // ---- job 5: ads that never fill ----

    @Test
    public void screensAskingForAdsKeepWorkingWhenNothingFills() throws Exception {
        for (String network : new String[] {"google", "facebook", ""}) { // each native branch of Dashboard
            AdManager.adNetwork = network;
            Activity dash = AppRun.start(new Intent(app, Dashboard.class));
            View container = dash.findViewById(R.id.native_ad_container_ll);
            // The network value is the failure message. With no fill the container stays hidden
            // and holds no views.
            assertEquals(network, View.GONE, container.getVisibility());
            assertEquals(0, ((ViewGroup) container).getChildCount());
            // The menu buttons stay visible whatever happens with the ad.
            assertTrue(dash.findViewById(R.id.start_imgview).isShown());
        }
        // StartActivity's banner and its "setting" interstitial, which opens Settings, with its banner
        VService service = Robolectric.buildService(VService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VService.class), service.onBind(null));
        Activity start = AppRun.start(new Intent(app, StartActivity.class));
        // The banner row stays hidden when no banner fills.
        assertEquals(View.GONE, start.findViewById(R.id.rl_ads).getVisibility());
        shadowOf(start).clickMenuItem(R.id.action_setting);
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings_Act.class.getName(), settings.getComponent().getClassName());
        assertEquals(View.GONE, AppRun.start(settings).findViewById(R.id.rl_ads).getVisibility());
    }

    // ---- rules and error paths ----

    @Test
    public void storePagesUseTheStoreAppWhenOneAnswersAndExitDialogCancelStays() throws Exception {
        Activity dash = AppRun.start(new Intent(app, Dashboard.class));
        shadowOf(app).checkActivities(true);
        // Now the market address resolves, so rate uses it instead of the https page.
        answers("market://details?id=" + app.getPackageName());
        assertEquals("market://details?id=" + app.getPackageName(), click(dash, R.id.rate_imgview).getDataString());

        Activity end = AppRun.start(new Intent(app, EndActivity.class)); // a sponsor tap there, store app or not
        RecyclerView grid = end.findViewById(R.id.recyel_view);
        assertSponsorGrid(grid);
        // The puzzle sponsor (fourth child) has its market address resolving; the notes sponsor
        // (first child) only has its https page, so the two taps cover both branches.
        answers("market://details?id=com.example.sponsor.puzzle");
        grid.getChildAt(3).performClick();
        assertEquals("market://details?id=com.example.sponsor.puzzle", shadowOf(end).getNextStartedActivity().getDataString());
        answers(STORE + "com.example.sponsor.notes");
        grid.getChildAt(0).performClick();
        assertEquals(STORE + "com.example.sponsor.notes", shadowOf(end).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(false);

        // Older intents are cleared so the final null check only sees what the back press and
        // Cancel did.
        shadowOf(dash).clearNextStartedActivities();
        dash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button closes the dialog without leaving Dashboard.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(dash.isFinishing());
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void malformedConfigAnswerFallsBackToCachedIds() throws Exception {
        // Cached values the bad answer must not keep: the app falls back to these.
        PreferenceHelper cache = new PreferenceHelper(app);
        cache.putString("ADMOB_BANNER", "cached-banner");
        cache.putString("FB_NATIVE", "cached-fb-native");
        cache.putString("AD_DISPLAY_TYPE", "facebook");
        File data = File.createTempFile("sponsors", ".json");
        // The temp file is removed when the JVM exits.
        data.deleteOnExit();
        // "popUp" missing: the parse stops half-way, after banner was already set from the answer
        Files.write(data.toPath(), ("{\"" + app.getPackageName() + "\":{\"ads\":[{\"fbBanner\":\"a\",\"fbPopUp\":\"b\","
                + "\"fbnative\":\"c\",\"fbvideoad\":\"d\",\"banner\":\"served-banner\"}]}}").getBytes(StandardCharsets.UTF_8));
        // The server is restarted after sponsor.data is set; the test expects the new server to
        // serve this file.
        server.stop(0);
        System.setProperty("sponsor.data", data.getPath());
        server = AppRun.startServer();
        Activity splash = AppRun.launch();
        Intent next = AppRun.nextStarted(splash, 10000);
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // The answer set the banner before the parse stopped, yet the fallback puts back the
        // cached value.
        assertEquals("cached-banner", AdManager.bannerUnitId);
        assertEquals("cached-fb-native", AdManager.splashUnitId);
        assertEquals("facebook", AdManager.adNetwork);
        // No FB_BANNER was cached, and the test expects the empty value clearIds left.
        assertEquals("", AdManager.rewardedUnitId);
        assertEquals("cached-banner", cache.getString("ADMOB_BANNER")); // a bad answer is not cached
    }

    @Test
    public void offlineSponsorScreensAskNothingShowNothingAndStillLeadOn() throws Exception {
        // The network is off before the screens open, so none of them can send a request.
        setNetwork(false);
        Activity more = AppRun.start(new Intent(app, More_appActivity.class));
        Activity end = AppRun.start(new Intent(app, EndActivity.class));
        Activity again = AppRun.start(new Intent(app, EndagainActivity.class));
        assertNull(AppRun.nextStarted(more, 1000)); // time enough for an answer that must not come
        for (Activity screen : new Activity[] {more, end, again}) {
            RecyclerView grid = screen.findViewById(R.id.recyel_view);
            // A null adapter means the grid was never given a sponsor list.
            assertNull(screen.getLocalClassName(), grid.getAdapter());
        }
        assertTrue(AdManager.cachedAds.isEmpty());
        // Four seconds runs End's countdown out even offline, so Yes still leads on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(EndagainActivity.class.getName(), tap(end, end.findViewById(R.id.yes)).getComponent().getClassName());
        assertEquals(Dashboard.class.getName(), click(again, R.id.no).getComponent().getClassName());
        assertEquals(Dashboard.class.getName(), click(more, R.id.iv_back).getComponent().getClassName());
    }

    // ---- helpers ----

    private Intent click(Activity activity, int id) {
        // performClick, then the looper runs posted work. The next started intent is returned and
        // removed from the shadow, or null if none.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A finger's touch, which (unlike performClick) a view that is not clickable ignores. */
    private static Intent tap(Activity activity, View view) {
        // DOWN then UP at (2,2), inside the view; a clickable, enabled view turns that pair into a
        // click.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent exitThroughDialog(Activity dash) {
        // Clears earlier starts so the returned intent can only come from the dialog's positive
        // button.
        shadowOf(dash).clearNextStartedActivities();
        dash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dash).getNextStartedActivity();
    }

    /** Waits for the sponsor answer: this app's four sponsors, less itself, in three columns with names and logos. */
    private void assertSponsorGrid(RecyclerView grid) throws InterruptedException {
        // The grid fills only after the sponsor answer arrives, so this waits for an adapter and
        // four laid-out children.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 4, 10000);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Three columns, scrolling vertically.
        assertEquals(3, layout.getSpanCount());
        assertEquals(RecyclerView.VERTICAL, layout.getOrientation());
        assertEquals(4, grid.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        // Four names in the answer's order, with this app's own entry left out.
        assertEquals(List.of("Quick Notes", "Weather Now", "Bright Torch", "Block Puzzle Classic"), names);
        // Logos load after the names, so a second wait runs until every child's image has a
        // drawable.
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.img_logo)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // The deadline is in real time, because the answers come from other threads.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moving the looper clock 100 ms runs posted callbacks and timers; the short sleep
            // gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets one activity answer exactly this VIEW address. */
    private void answers(String uri) {
        // A made-up viewer activity. It is registered for exactly this VIEW intent, so under
        // checkActivities(true) only this address resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "com.example.viewer.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private void setNetwork(boolean on) {
        // Connected Wi-Fi for true, null for false; the app reads the active network info to
        // decide.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static TextView findText(Activity activity, String text) {
        // Searches from the decor view, so views outside the content layout, such as a snackbar,
        // are found too.
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // contentEquals because getText returns a CharSequence. isShown skips views that are
        // hidden or not yet shown.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        // Depth-first; the first shown match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reflects over AdManager's public fields and sets to "" each static one whose name ends in
     * UnitId, plus adNetwork.
     */
    private static void clearIds() throws IllegalAccessException {
        for (Field f : AdManager.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && (f.getName().endsWith("UnitId") || f.getName().equals("adNetwork"))) {
                f.set(null, "");
            }
        }
    }
}
