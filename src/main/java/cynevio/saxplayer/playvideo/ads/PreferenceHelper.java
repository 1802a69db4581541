/*
 * Stores and reads string values in a private SharedPreferences file named
 * "Instant_PersonalLoanDetails", with one editor, created in the constructor, used for every
 * write.
 */
package cynevio.saxplayer.playvideo.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    int mode = Context.MODE_PRIVATE;

    public PreferenceHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("Instant_PersonalLoanDetails", this.mode);
        this.editor = this.preferences.edit();
    }

    public String getString(String key) {
        // A key never written reads as an empty string.
        return this.preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        this.editor.putString(key, value);
        // commit writes synchronously before returning.
        this.editor.commit();
    }
}
