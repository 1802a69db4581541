/*
 * Checks that the manifest's launcher activity is the splash screen and that it opens the
 * Dashboard within ten seconds, with the sponsor server running on loopback.
 */
package cynevio.saxplayer.playvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void launcherActivityStartsAndReachesDashboard() throws Exception {
        Activity splash = AppRun.launch();
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Intent next = AppRun.nextStarted(splash, 10000);
        assertNotNull("the splash opened nothing", next);
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        // Starting the Dashboard shows it can be created, started and resumed without throwing.
        AppRun.start(next);
    }
}
