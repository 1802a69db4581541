package cynevio.saxplayer.playvideo.Whatsapp.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The status saver's settings: which of WhatsApp and WhatsApp Business are installed, and the
 * status type recorded under choiceKey ("w", "wb" or "wball"). The status fragments also hand it
 * to StatusAdapter as their loader, carrying the listener that a tap on a grid item reaches.
 */
public class SettingsStore {

    private static final String PREFS_NAME = "status_settings";
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS_PACKAGE = "com.whatsapp.w4b";

    /** The key under which the status type is stored. */
    public String choiceKey = "status_type";
    /** Editor of the settings; callers put values and commit, or call apply(). */
    public SharedPreferences.Editor editor;

    private Context context;
    private SharedPreferences prefs;
    private ItemClickListener itemClickListener;
    private boolean whatsApp;
    private boolean whatsAppBusiness;

    public SettingsStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    public SettingsStore(Context context, ItemClickListener itemClickListener) {
        this(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up which of WhatsApp and WhatsApp Business are installed; hasWhatsApp() and
     * hasWhatsAppBusiness() answer from this lookup.
     */
    public void init() {
        this.whatsApp = isInstalled(WHATSAPP_PACKAGE);
        this.whatsAppBusiness = isInstalled(WHATSAPP_BUSINESS_PACKAGE);
    }

    /** Writes the editor's pending changes in the background. */
    public void apply() {
        this.editor.apply();
    }

    public boolean hasWhatsApp() {
        return this.whatsApp;
    }

    public boolean hasWhatsAppBusiness() {
        return this.whatsAppBusiness;
    }

    /** The recorded status type, "w", "wb" or "wball"; null while none is recorded. */
    public String getStatusType() {
        return this.prefs.getString(this.choiceKey, null);
    }

    /** The listener given at construction, or null. */
    public ItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    private boolean isInstalled(String packageName) {
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
