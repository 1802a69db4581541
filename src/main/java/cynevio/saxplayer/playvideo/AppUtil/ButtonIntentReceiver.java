/*
 * Turns media-button broadcasts into player commands, which are sent to VService as a start intent
 * with a "command" extra. Play/pause and headset-hook presses are counted: each press cancels the
 * queued message 2 and queues a new one carrying the running click count. One, two or three
 * presses therefore resolve to toggle, next or previous. The static click counter, last press
 * time, handler and partial wake lock are shared by all instances, and the lock is held while a
 * message may be pending and released once none is queued.
 */
package cynevio.saxplayer.playvideo.AppUtil;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import cynevio.saxplayer.playvideo.Models.VService;

public class ButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Created on the first counted press, then released and set to null when the handler has no
     * queued message left.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private static int clickCount = 0;

    private static long lastClickTime = 0;

    @SuppressLint("HandlerLeak")
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                String command = null;
                switch (msg.arg1) {
                    case 1:
                        command = "watch.hd.videoquality.invideos.playerapp.togglepause";
                        break;

                    case 2:
                        // double press: next
                        command = "watch.hd.videoquality.invideos.playerapp.next";
                        break;

                    case 3:
                        // triple press: previous
                        command = "watch.hd.videoquality.invideos.playerapp.previous";
                        break;
                }
                if (command != null) {
                    Context context = (Context) msg.obj;
                    sendCommand(context, command);
                }
            }
            releaseAfterMessage();
        }
    };

    static void releaseAfterMessage() {
        releaseWakeLockIfIdle();
    }

    @SuppressLint("InvalidWakeLockTag")
    private static void acquireAndSend(Context context, Message msg, long delayMs) {
        if (wakeLock == null) {
            PowerManager powerManager
                    = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "Music Player headset button");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(10000);
        handler.sendMessageDelayed(msg, delayMs);
    }


    public static boolean handleMediaButton(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return false;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            // single press: pause/resume.
            // double press: next track
            // triple press: previous track
            String command = null;
            // PLAY and PAUSE both map to the toggle command.
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "watch.hd.videoquality.invideos.playerapp.togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "watch.hd.videoquality.invideos.playerapp.close";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "watch.hd.videoquality.invideos.playerapp.next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "watch.hd.videoquality.invideos.playerapp.previous";
                    break;
            }
            if (command != null) {
                // Only the first ACTION_DOWN of a press is handled; key-up and auto-repeat events
                // return false.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                            // presses less than 400 ms apart are counted together
                            if (eventtime - lastClickTime >= 400) {
                                clickCount = 0;
                            }

                            clickCount++;

                            handler.removeMessages(2);

                            Message msg = handler.obtainMessage(2, clickCount, 0, context);
                            // With presses at 0 and 300 ms, the first queues count 1 for 400 ms
                            // and the second replaces it with count 2, which fires at 700 ms as
                            // next. A third press within 400 ms sends count 3 with no delay and
                            // resets the counter.
                            long delay = (clickCount < 3) ? 400 : 0;

                            if (clickCount >= 3) {
                                clickCount = 0;
                            }

                            lastClickTime = eventtime;
                            acquireAndSend(context, msg, delay);


                        } else {
                            // Stop, next, previous, play and pause go straight to the service
                            // without counting.
                            sendCommand(context, command);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Aborting only handled ordered broadcasts keeps lower-priority receivers from acting on
        // the same press.
        if (handleMediaButton(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    private static void releaseWakeLockIfIdle() {
        // A newer press may have queued another message, so the lock stays until that one runs.
        if (handler.hasMessages(2)) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private static void sendCommand(Context context, String command) {
        Intent intent = new Intent(context, VService.class);
        intent.setAction("watch.hd.videoquality.invideos.playerapp.video_service_blutooth");
        intent.putExtra("command", command);
        // From API 26 a background start needs startForegroundService, and the service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
