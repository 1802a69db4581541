package cynevio.saxplayer.playvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not one of the tests: starts the app from the manifest's launcher
 * activity as Android does, follows each activity it opens, prints it and saves a PNG of it under
 * target/screens/. Run with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = AppRun.startServer();
        File screens = new File("target/screens");
        screens.mkdirs();
        try {
            Activity activity = AppRun.launch();
            for (int n = 1; activity != null && n <= 5; n++) {
                System.out.println("Activity " + n + ": " + activity.getClass().getName());
                Intent next = AppRun.nextStarted(activity, 4000);
                save(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
                if (next != null && next.getComponent() == null) {
                    System.out.println("  it asked for " + next);
                }
                activity = next == null || next.getComponent() == null ? null : AppRun.start(next);
            }
        } finally {
            server.stop(0);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
