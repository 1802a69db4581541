/*
 * Base for the app's media screens. On creation it starts and binds the playback service and
 * stores the connected service in the shared PlayerState singleton. It resumes playback once the
 * service is connected and the draw-over-other-apps permission is settled. Storage permissions are
 * requested one at a time, READ then WRITE, through permissionCallback, and subclasses get
 * onPermissionsGranted once both are held. Returning from the overlay settings screen sets
 * overlayRequested, so a later service connection also resumes. Subclasses fill the empty hooks
 * and may replace currentFragment, which receives orientation changes.
 */
package cynevio.saxplayer.playvideo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.Models.VService;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.fragment.FragmentFolderList;
import cynevio.saxplayer.playvideo.fragment.ListFragmentBase;
import cynevio.saxplayer.playvideo.session.TokenListener;

import java.util.ArrayList;

public abstract class BaseMediaActivity extends AppCompatActivity {
    /**
     * Static, so every instance of every subclass shares it; resumePlayback treats non-null as a
     * sign that bindPlaybackService has run at least once in this process.
     */
    protected static Intent serviceIntent;
    /**
     * The READ request from requestStoragePermissions ends here. If WRITE is still missing, the
     * same callback is passed to a WRITE request, so the second grant also comes back through
     * onGranted and reaches onPermissionsGranted.
     */
    protected final TokenListener permissionCallback = new TokenListener() {

        @Override
        public void onDenied() {
            // A denial of either request closes the screen.
            finish();
        }

        @Override
        public void onGranted() {
            if (AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BaseMediaActivity.this.onPermissionsGranted();
            } else if (!AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtils.requestPermission(BaseMediaActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionCallback);
            }
        }
    };
    /**
     * Stays the default until a subclass swaps it; orientation changes and sort calls go to
     * whatever fragment is held here.
     */
    ListFragmentBase currentFragment = new FragmentFolderList();
    /**
     * The same object as PlayerState.getInstance(), so writes through either reference are seen by
     * both.
     */
    PlayerState playerState = PlayerState.getInstance();
    /**
     * Set on return from the overlay settings screen, after which every service connection resumes
     * playback straight away.
     */
    boolean overlayRequested = false;
    boolean serviceBound;
    int overlayRequestCode = 1;
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Until this runs, PlayerState's delegating methods do nothing and resumePlayback
            // skips.
            PlayerState.getInstance().service = ((VService.LocalBinder) binder).getService();
            if (overlayRequested) {
                resumePlayback();
            }
            // A view intent that arrived before the connection sets pendingPlay. It is cleared
            // before playing so a reconnection does not play it again, and the screen then closes.
            if (playerState.pendingPlay) {
                playerState.pendingPlay = false;
                playerState.service.prepareAndPlay(0, false);
                checkOverlayPermission(BaseMediaActivity.this, true);
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the flag makes onDestroy skip unbindService; PlayerState.service keeps its
            // last value.
            serviceBound = false;
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * If both permissions are held, the hook runs at once; otherwise only READ is requested here,
     * and WRITE follows from permissionCallback.
     */
    protected void requestStoragePermissions() {
        if (AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                AppUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onPermissionsGranted();
        } else {
            AppUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);
        }
    }

    public void bindPlaybackService() {
        // Assigned before the start attempt, so it stays non-null even if starting fails below.
        serviceIntent = new Intent(this, VService.class);
        try {
            // From API 26 the service is started as a foreground service, which then has to call
            // startForeground shortly after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (IllegalStateException e) {
            // If the platform refuses to start the service, the method returns without binding and
            // serviceBound stays false.
            e.printStackTrace();
            return;
        }
        // The connection arrives later through serviceConnection, so the service is not usable yet
        // when this returns.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Hook for subclasses, run once READ and WRITE external storage are both held.
     */
    protected void onPermissionsGranted() {
    }

    @SuppressLint("NewApi")
    public void checkOverlayPermission(Context context, boolean requestIfMissing) {
        // Up to API 22 the overlay permission is granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            resumePlayback();
        } else if (Settings.canDrawOverlays(context)) {
            resumePlayback();
        } else if (requestIfMissing) {
            // Without the permission and with requestIfMissing false, nothing happens. Here the
            // settings screen for this package opens, and onActivityResult resumes on return.
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())),
                    overlayRequestCode
            );
        }
    }

    /**
     * serviceIntent is static and stays null until bindPlaybackService has run, and the service
     * until it connects; onServiceConnected then resumes if the overlay was requested. Playback
     * resumes from playerState.position.
     */
    public void resumePlayback() {
        if (serviceIntent != null && PlayerState.getInstance().service != null) {
            VService service = PlayerState.getInstance().service;
            service.prepareAndPlay(playerState.position, true);
        }
    }

    public void onVideoListLoaded(ArrayList<VideoItem> videos) {
    }

    public void onSelectionChanged() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return counts, granted or not. If the service has not
        // connected yet, onServiceConnected resumes later via overlayRequested.
        if (overlayRequestCode == requestCode) {
            overlayRequested = true;
            resumePlayback();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The fragment receives the orientation constant, e.g.
        // Configuration.ORIENTATION_LANDSCAPE.
        ListFragmentBase listFragmentBase = currentFragment;
        if (listFragmentBase != null) {
            listFragmentBase.onOrientationChanged(configuration.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before a subclass sets its content view, so every media screen starts and binds the
        // service first.
        bindPlaybackService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when this activity bound, connected or not.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called; the result goes straight to AppUtils.
        AppUtils.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
