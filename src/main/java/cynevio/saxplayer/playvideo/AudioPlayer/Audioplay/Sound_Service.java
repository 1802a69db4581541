/*
 * Bound Android service that holds one MusicPlayer and one NotificationHelper, creates them on the
 * first bind and releases the player when the service is destroyed. Clients bind, cast the
 * returned binder to LocalBinder and call getService to reach the player and helper directly. The
 * inForeground flag lives here so that clients can track whether they put the service in the
 * foreground.
 */
package cynevio.saxplayer.playvideo.AudioPlayer.Audioplay;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public final class Sound_Service extends Service {

    private final LocalBinder binder;
    private MusicPlayer player;
    private NotificationHelper notificationHelper;
    /**
     * The service never changes this itself; clients set and read it around startForeground and
     * stopForeground.
     */
    private boolean inForeground;

    public Sound_Service() {
        binder = new LocalBinder();
    }

    public final MusicPlayer getPlayer() {
        return this.player;
    }

    public final NotificationHelper getNotificationHelper() {
        return this.notificationHelper;
    }

    public final boolean isInForeground() {
        return this.inForeground;
    }

    public final void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // The player and helper are created on the first bind only; later binds return the same
        // binder, so a client that rebinds gets the same player.
        if (this.player == null) {
            this.player = new MusicPlayer(this);
            this.notificationHelper = new NotificationHelper(this);
            MusicPlayer musicPlayer = this.player;
            if (musicPlayer != null) {
                musicPlayer.setActive(true);
            } else {
                throw new NullPointerException();
            }
        }
        return this.binder;
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Expects an earlier bind: if onBind never ran, player is null and this throws before
        // super.onDestroy.
        MusicPlayer musicPlayer = this.player;
        if (musicPlayer != null) {
            musicPlayer.setActive(false);
            // The helper is dropped before the player is released, so getNotificationHelper
            // returns null from here on.
            this.notificationHelper = null;
            MusicPlayer musicPlayer2 = this.player;
            if (musicPlayer2 != null) {
                musicPlayer2.release();
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service after killing it; the
        // start only keeps the service alive past unbinding.
        return START_NOT_STICKY;
    }

    public final class LocalBinder extends Binder {
        public LocalBinder() {
        }

        /**
         * Returns the enclosing service object itself, so this binder works only for clients in
         * the same process.
         */
        public final Sound_Service getService() {
            return Sound_Service.this;
        }
    }
}
