package cynevio.saxplayer.playvideo.AudioPlayer.Audioplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cynevio.saxplayer.playvideo.AudioPlayer.ui_elements.activities.AudioActivity;
import cynevio.saxplayer.playvideo.songs.core.BitmapLoader;
import cynevio.saxplayer.playvideo.songs.core.Song;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Builds the notification Sound_Service shows while it plays: the current song's title, artist and
 * album art, opening AudioActivity when tapped. Every notification uses the one id from Companion,
 * so a new one replaces the last.
 */
public final class NotificationHelper {
    public static final Companion Companion = new Companion();
    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "music_playback";
    private static final String CHANNEL_NAME = "Music playback";

    private final Sound_Service service;
    private final NotificationManager notificationManager;
    /**
     * The builder of the last buildNotification call; null before the first.
     */
    private NotificationCompat.Builder notificationBuilder;

    public NotificationHelper(Sound_Service service) {
        this.service = service;
        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later show nothing without a channel. A low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            this.notificationManager.createNotificationChannel(channel);
        }
    }

    public final NotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    public final NotificationCompat.Builder getNotificationBuilder() {
        return this.notificationBuilder;
    }

    /**
     * Builds the notification for the player's current song and keeps its builder.
     */
    public final Notification buildNotification() {
        MusicPlayer player = this.service.getPlayer();
        Song song = player != null ? player.getCurrentSong() : null;

        Intent intent = new Intent(this.service, AudioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this.service, 0, intent, flags);

        this.notificationBuilder = new NotificationCompat.Builder(this.service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_white)
                .setContentTitle(song != null ? song.getTitle() : this.service.getString(R.string.app_name))
                .setContentText(song != null ? song.getArtistName() : null)
                .setLargeIcon(song != null && song.getPath() != null
                        ? BitmapLoader.INSTANCE.loadBitmap(song.getPath(), this.service) : null)
                .setContentIntent(contentIntent)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return this.notificationBuilder.build();
    }

    /**
     * Holds what belongs to the class rather than to one helper.
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getNotificationId() {
            return NOTIFICATION_ID;
        }
    }
}
