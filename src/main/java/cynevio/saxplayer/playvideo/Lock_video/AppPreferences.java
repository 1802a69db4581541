/*
 * Stores app settings in the default SharedPreferences of the given Context: a grid-view int, two
 * PIN strings, a path string, a service flag, and the private video list as Gson JSON. Every
 * getter and setter fetches the default preferences into the shared field before using it, so the
 * methods can be called in any order. All setters write with commit, except the video list, which
 * uses apply.
 */
package cynevio.saxplayer.playvideo.Lock_video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class AppPreferences {
    /**
     * Held so that each call can look up the default preferences again. The two fields below are
     * only scratch slots that each method overwrites.
     */
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.context = context;
    }
    public int getGridView() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("grid_view", 0);
    }

    public String getPrivatePin() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing PIN comes back as the four-letter text "null", not a Java null, so callers
        // must compare against that string.
        return preferences.getString("private_pin", "null");
    }

    public String getPrivatePinConfirm() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key spelling "private_pin_conform" must match the one used in setPrivatePinConfirm,
        // or stored values are never found.
        return preferences.getString("private_pin_conform", "null");
    }

    public ArrayList<VideoItem> getPrivateVideoList() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // When nothing is stored, the default is the JSON of an empty list, so the result is an
        // empty ArrayList rather than null. The TypeToken keeps the element type, so entries come
        // back as VideoItem objects.
        return gson.fromJson(preferences.getString("video_list_private", gson.toJson(new ArrayList<VideoItem>())),
                new TypeToken<ArrayList<VideoItem>>() {
                }.getType());
    }

    public String getValidPath() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent path comes back as an empty string.
        return preferences.getString("valid_path", "");

    }

    public void setGridView(int value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putInt("grid_view", value);
        // commit writes to disk before returning. Its boolean result is ignored here.
        editor.commit();
    }

    public void setServiceEnabled(boolean value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putBoolean("service", value);
        editor.commit();
    }

    public void setPrivatePin(String pin) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putString("private_pin", pin);
        editor.commit();
    }

    public void setPrivatePinConfirm(String pin) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putString("private_pin_conform", pin);
        editor.commit();
    }

    public void setPrivateVideoList(ArrayList<VideoItem> videoList) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putString("video_list_private", new Gson().toJson(videoList));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPrivateVideoList call right after already sees the new list.
        editor.apply();
    }

    public void setValidPath(String value) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor =preferences.edit();
        editor.putString("valid_path", value);
        editor.commit();
    }
}
