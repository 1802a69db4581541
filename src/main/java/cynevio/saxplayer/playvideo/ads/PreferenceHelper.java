package cynevio.saxplayer.playvideo.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "Instant_PersonalLoanDetails" preferences in mode 0 (private). Missing keys read as
 * "". Each put commits synchronously through one shared editor.
 */
public class PreferenceHelper {
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    int mode = 0;

    public PreferenceHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("Instant_PersonalLoanDetails", this.mode);
        this.editor = this.preferences.edit();
    }

    public String getString(String str) {
        return this.preferences.getString(str, "");
    }

    public void putString(String str, String str2) {
        this.editor.putString(str, str2);
        this.editor.commit();
    }
}
