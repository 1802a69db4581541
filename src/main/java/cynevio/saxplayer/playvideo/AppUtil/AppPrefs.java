package cynevio.saxplayer.playvideo.AppUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import androidx.core.content.ContextCompat;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The app's saved settings: list or grid view, background audio, the theme colour choice, the
 * audio-only flag, the home screen's open count and the player's orientation.
 */
public class AppPrefs {
    /**
     * The theme colours in choice-id order, the order Settings_Act lists them in (ids 0 to 9).
     */
    private static final int[] THEME_COLORS = {
            R.color.nice_green, R.color.nice_pink, R.color.nice_pink1, R.color.nice_pink2,
            R.color.nice_blue, R.color.nice_red, R.color.nice_pink3, R.color.nice_green1,
            R.color.nice_purple, R.color.nice_yellow
    };

    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads the same file, so values written through one are seen by the others.
     * The shared instance is made again only when the application context changes.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public boolean isGridView() {
        return prefs.getBoolean("grid_view", false);
    }

    public void setGridView(boolean gridView) {
        prefs.edit().putBoolean("grid_view", gridView).apply();
    }

    /**
     * When on, closing the popup leaves playback running and the player screen keeps playing when
     * it goes to the background.
     */
    public boolean isBackgroundAudioEnabled() {
        return prefs.getBoolean("background_audio", false);
    }

    public void setBackgroundAudioEnabled(boolean enabled) {
        prefs.edit().putBoolean("background_audio", enabled).apply();
    }

    /**
     * The chosen theme colour id, 0 to 9; 0 (nice_green) until one is chosen.
     */
    public int getChoice() {
        return prefs.getInt("theme_choice", 0);
    }

    public void setChoice(int choice) {
        prefs.edit().putInt("theme_choice", choice).apply();
    }

    /**
     * The colour value of the chosen theme colour, ready for setBackgroundColor. An id outside the
     * list falls back to the first colour.
     */
    public int getThemeColor() {
        int choice = getChoice();
        int colorRes = choice >= 0 && choice < THEME_COLORS.length ? THEME_COLORS[choice] : THEME_COLORS[0];
        return ContextCompat.getColor(context, colorRes);
    }

    public void setAudioOnly(boolean audioOnly) {
        prefs.edit().putBoolean("audio_only", audioOnly).apply();
    }

    public int getOpenCount() {
        return prefs.getInt("open_count", 0);
    }

    public void setOpenCount(int count) {
        prefs.edit().putInt("open_count", count).apply();
    }

    /**
     * Stores an ActivityInfo.SCREEN_ORIENTATION_* value for the player screen.
     */
    public void saveOrientation(int orientation) {
        prefs.edit().putInt("orientation", orientation).apply();
    }

    /**
     * FULL_SENSOR until an orientation is saved, so the player's rotate button starts its cycle.
     */
    public int getSavedOrientation() {
        return prefs.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
