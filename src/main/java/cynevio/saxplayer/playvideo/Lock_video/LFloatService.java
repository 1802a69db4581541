package cynevio.saxplayer.playvideo.Lock_video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the private list. LockedList stops it when a row is tapped while it
 * runs. It offers no binding and is not restarted after the system stops it.
 */
public class LFloatService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
