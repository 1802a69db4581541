package cynevio.saxplayer.playvideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cynevio.saxplayer.playvideo.ads.AdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import server.SponsorServer;

/** Starts the app's screens as Android does, with storage granted and the sponsor server stand-in on loopback. */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the server stand-in on a free loopback port and points AdManager's settings at it. */
    public static HttpServer startServer() throws IOException {
        HttpServer server = SponsorServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AdManager.apiUrl = base + "Api_Ads.php";
        AdManager.sponsorUrl = base + "Api_Sponser.php";
        return server;
    }

    public static Application grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = grantStorage();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper (and lets background requests answer) until the activity starts
     * another one, for at most the given real time; null when none starts.
     */
    public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
