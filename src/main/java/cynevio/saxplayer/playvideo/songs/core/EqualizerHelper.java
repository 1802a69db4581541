/*
 * Opens the system audio effect panel for a media player's audio session. When there is no usable
 * session, or no app can handle the request, it shows a short toast instead. The shared INSTANCE
 * holds no state, so its two methods can be called from any activity in any order.
 */
package cynevio.saxplayer.playvideo.songs.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import watch.hd.videoquality.invideos.playerapp.R;

public final class EqualizerHelper {
    public static final EqualizerHelper INSTANCE = new EqualizerHelper();

    private EqualizerHelper() {
    }

    public final void showPlaySongFirst(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Toast.makeText(context, "Play a Song first", Toast.LENGTH_SHORT).show();
    }

    public final void openEqualizer(Activity activity, MediaPlayer mediaPlayer) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        Integer audioSessionId;
        if (mediaPlayer != null) {
            audioSessionId = mediaPlayer.getAudioSessionId();
        } else {
            audioSessionId = null;
        }

        // A session id of -4 gets the "Play a Song first" toast instead of the panel. A null
        // player gives a null id, which skips this check and still sends the intent with a null
        // session extra.
        if (audioSessionId != null && audioSessionId == -4) {
            showPlaySongFirst((Context) activity);
        } else {
            try {
                Intent intent = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                intent.putExtra("android.media.extra.AUDIO_SESSION", audioSessionId);
                intent.putExtra("android.media.extra.CONTENT_TYPE", 0);
                activity.startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.no_equalizer, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
