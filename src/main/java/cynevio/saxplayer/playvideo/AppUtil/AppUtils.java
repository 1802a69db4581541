/*
 * Static helpers for file names, sizes and durations, for sharing video files through the app's
 * content provider, and for runtime permission requests. init must run first, because it stores
 * the context and the preferences that getGrantedPermissions, hasPermission and
 * savePermissionState read. A permission request either calls the listener's onGranted at once, or
 * it queues a SessionToken in pendingRequests and asks the activity. The activity's result later
 * goes to handlePermissionResult, which finds the token by request code, calls onGranted or
 * onDenied, drops the token and saves the granted set.
 */
package cynevio.saxplayer.playvideo.AppUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.session.SessionToken;
import cynevio.saxplayer.playvideo.session.TokenListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import watch.hd.videoquality.invideos.playerapp.R;

public class AppUtils {

    /**
     * Requests sent to the system that are still awaiting a result. handlePermissionResult removes
     * each one once its result arrives. The list is static, so every caller shares it.
     */
    private static ArrayList<SessionToken> pendingRequests = new ArrayList<>();

    /**
     * Preferences file opened by init; savePermissionState writes through it.
     */
    private static SharedPreferences prefs;

    private static Context appContext;

    /**
     * Splits on literal dots and returns the last piece, so "clip.final.mp4" gives "mp4". A name
     * without a dot comes back whole.
     */
    public static String getExtension(String url) {
        String[] split = url.split("\\.");
        return  split[split.length-1];
    }
    public static String getFileName(String path) {
        if (path == null) {
            return "Unknown File";
        }

        String fileName = "Unknown File";
        // For "/sdcard/Movies/a.mp4" the last slash is at index 14 and the result is "a.mp4". With
        // no slash the index is -1 and the whole path is returned.
        int pathEnd =  path.lastIndexOf("/");
        if(pathEnd<=0){
            fileName=path;
        }
        else  fileName= path.substring(pathEnd + 1);

        return fileName;
    }

    public static void requestPermission(Activity activity, String desiredPermission, TokenListener listener) {
        requestPermissions(activity,new String[]{desiredPermission},listener);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity,String[] desiredPermissions, TokenListener listener) {
        // A null listener makes the call a no-op. When everything is already granted, onGranted
        // runs synchronously and no dialog appears.
        if (listener==null) {
            return;
        }
        if(allGranted(activity,desiredPermissions)){
            listener.onGranted();
        }
        else {
            // The token's value doubles as the request code, which is how handlePermissionResult
            // finds this listener again.
            SessionToken sessionToken = new SessionToken(new ArrayList<>(Arrays.asList(desiredPermissions)),listener);
            pendingRequests.add(sessionToken);
            activity.requestPermissions(desiredPermissions, sessionToken.getValue());
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static ArrayList<String> getGrantedPermissions() {
        // Requires init first, because appContext is only set there.
        if(appContext==null){
            throw new RuntimeException("Must call init() earlier");
        }
        // Collects the runtime permissions known for this SDK level, adding the call-log,
        // body-sensor and read-storage ones only where their level check passes. It then keeps
        // those that appContext reports as granted.
        ArrayList<String> allPermissionsForVersion = new ArrayList<>();
        ArrayList<String> grantedPermissions = new ArrayList<>();
        allPermissionsForVersion.add(Manifest.permission.ACCESS_FINE_LOCATION);
        allPermissionsForVersion.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        allPermissionsForVersion.add(Manifest.permission.WRITE_CALENDAR);
        allPermissionsForVersion.add(Manifest.permission.READ_CALENDAR);
        allPermissionsForVersion.add(Manifest.permission.CAMERA);
        allPermissionsForVersion.add(Manifest.permission.WRITE_CONTACTS);
        allPermissionsForVersion.add(Manifest.permission.READ_CONTACTS);
        allPermissionsForVersion.add(Manifest.permission.GET_ACCOUNTS);
        allPermissionsForVersion.add(Manifest.permission.RECORD_AUDIO);
        allPermissionsForVersion.add(Manifest.permission.CALL_PHONE);
        allPermissionsForVersion.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            allPermissionsForVersion.add(Manifest.permission.READ_CALL_LOG);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            allPermissionsForVersion.add(Manifest.permission.WRITE_CALL_LOG);
        }
        allPermissionsForVersion.add(Manifest.permission.ADD_VOICEMAIL);
        allPermissionsForVersion.add(Manifest.permission.USE_SIP);
        allPermissionsForVersion.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            allPermissionsForVersion.add(Manifest.permission.BODY_SENSORS);
        }

        allPermissionsForVersion.add(Manifest.permission.SEND_SMS);
        allPermissionsForVersion.add(Manifest.permission.READ_SMS);
        allPermissionsForVersion.add(Manifest.permission.RECEIVE_SMS);
        allPermissionsForVersion.add(Manifest.permission.RECEIVE_WAP_PUSH);
        allPermissionsForVersion.add(Manifest.permission.RECEIVE_MMS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            allPermissionsForVersion.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        allPermissionsForVersion.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String eachPermission : allPermissionsForVersion) {
            if (appContext.checkSelfPermission(eachPermission) == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(eachPermission);
            }
        }
        return grantedPermissions;
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static boolean allGranted(Activity activity,String[] permissionsCheck) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String aPermissionsCheck : permissionsCheck) {
            if (activity.checkSelfPermission(aPermissionsCheck) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allResultsGranted(int[] grantedResults){
        for (int eachGranted : grantedResults) {
            // An empty array counts as all granted.
            if (eachGranted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >=Build.VERSION_CODES.M;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String permission) {
        if(appContext==null){
            throw new RuntimeException("Before comparing permissions you need to call app_utils.init(context)");
        }
        return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores the context statically, and every later permission check and the save go through it.
     */
    public static void init(Context context){
        prefs = context.getSharedPreferences("com.example.runtimepermissionhelper", Context.MODE_PRIVATE);
        AppUtils.appContext = context;
    }
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults){
        // A token built from the request code alone serves as a lookup key: contains and indexOf
        // go through SessionToken.equals to find the queued token that carries the listener.
        SessionToken sessionToken=new SessionToken(requestCode);
        if(pendingRequests.contains(sessionToken)) {
            SessionToken pendingToken = pendingRequests.get(pendingRequests.indexOf(sessionToken));
            // Any single non-granted result routes to onDenied, while an empty grantResults array
            // routes to onGranted.
            boolean allPermissionGranted = allResultsGranted(grantResults);
            TokenListener tokenListener = pendingToken.getListener();
            if (allPermissionGranted) {
                tokenListener.onGranted();
            } else {
                tokenListener.onDenied();
            }
            // Removing the token after the callback means each request code fires its listener at
            // most once. A result with an unknown code only triggers the save below.
            pendingRequests.remove(sessionToken);
        }
        // This needs init to have run, since it reads appContext and prefs.
        savePermissionState();
    }
    public static String formatFileSize(long size){
        // Sizes under 1 MiB are shown in Kb: 1536 bytes gives 1536 / 1024 = 1.5, formatted "1.50
        // Kb", and 500 bytes gives "0.49 Kb". Values of 1024^4 bytes and above fall through to the
        // empty string.
        DecimalFormat df = new DecimalFormat("0.00");
        // Binary units, all powers of two, so the float products are exact.
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;


        if(size < sizeMb)
            return df.format(size / sizeKb)+ " Kb";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " Mb";
        else if(size < sizeTerra)
            return df.format(size / sizeGb) + " Gb";

        return "";
    }
    public static String formatDuration(Context mContext, long duration) {
        // Duration is in seconds. For 3725: hours = 1, minutes = (3725 - 3600) / 60 = 2, seconds =
        // 3725 - 3720 = 5.
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - (hours * 3600 + minutes * 60);

        String durationValue;
        String formatPattern;
        // Both patterns receive hours, minutes and seconds in that order. The short one is picked
        // when hours is 0, so the string resource decides which fields appear.
        if (0 == hours) {
            formatPattern = mContext.getResources().getString(R.string.durationformatshort);
        } else {
            formatPattern = mContext.getResources().getString(R.string.durationformatlong);
        }
        durationValue = String.format(formatPattern, hours, minutes, seconds);
        return durationValue;
    }

    public static void savePermissionState() {
        // Stored under "previous_permissions" as a set that replaces any earlier one; apply writes
        // asynchronously.
        ArrayList<String> permissionList = getGrantedPermissions();
        Set<String> savedSet = new HashSet<>();
        for(String eachSavedPermission : permissionList){
            savedSet.add(eachSavedPermission);
        }
        prefs.edit().putStringSet("previous_permissions", savedSet).apply();
    }

    public static void shareVideos(Context mcontext, List<VideoItem> selection) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Items whose file is missing, or whose path the provider rejects with
        // IllegalArgumentException, are left out without notice.
        for(VideoItem item:selection){
            File file = new File(item.getPath());
            if(file.exists()){
                Uri uri=null;
                try {
                    uri=VideoPlayProvider.getUriForFile(mcontext,file);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if(uri!=null)
                    uris.add(uri);
            }

        }
        // With no usable file the chooser is never opened. The read-grant flag lets the chosen app
        // open the content URIs.
        if(uris.size()>0) try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share all video files.");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("file/*");
            mcontext.startActivity(Intent.createChooser(shareIntent, "Share To"));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        }


    public static Intent createShareIntent(Context context,VideoItem selectedVideo) {
        // Every failure path returns an empty Intent rather than null, so callers always get an
        // object back.
        if(selectedVideo==null) return new Intent();
        String path = selectedVideo.getPath();
        if(path==null) return new Intent();
        File file = new File(path);
        if(!file.exists()) return new Intent();

         String ext= getExtension(path);
        if(file.exists()){
            try {
                if (ext.equals("Mp4") || ext.equals("mp4") || ext.equals("MP4"))
                    return (new Intent()).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, VideoPlayProvider.getUriForFile(context, file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setType("video/mp4");
                else
                    return (new Intent()).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, VideoPlayProvider.getUriForFile(context, file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setType("file/*");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // The provider's error text is shown to the user before the method falls through
                // to the empty Intent.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return new Intent();
    }
}
