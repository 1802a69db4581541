package cynevio.saxplayer.playvideo.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;

import cynevio.saxplayer.playvideo.EndActivity;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The screens' one door to ads: banners, native ads, interstitials and the exit dialog, plus the
 * ad ids and sponsor list the server sends.
 *
 * STAND-IN: the ad networks (AdMob, Facebook, AppLovin) are not part of this build. This class is
 * a plain stand-in whose ads never fill: banner and native containers are emptied and hidden, and
 * every interstitial placement is reported to the screen's DownloadListener at once, as a real
 * manager does when no ad is loaded. The ids are still kept, as the server sends them.
 */
public class AdManager {

    /**
     * Base address of the ad-id and sponsor server. The default is the app's fixed address, which
     * no run or test may call: start stubs/server/SponsorServer on this machine and either run with
     * -Dads.server=http://127.0.0.1:PORT/ or set apiUrl and sponsorUrl below.
     */
    public static String serverUrl = System.getProperty("ads.server", "http://203.0.113.10:3056/");
    /** SplashScreenActivity posts pkg_name here and reads the ad ids from the JSON array answered. */
    public static String apiUrl = serverUrl + "Api_Ads.php";
    /** More_appActivity, EndActivity and EndagainActivity post pkg_name here for the sponsor list. */
    public static String sponsorUrl = serverUrl + "Api_Sponser.php";

    // Ad ids, set by SplashScreenActivity from the server's answer or from its cache.
    public static String bannerUnitId = "";
    public static String admobInterstitialUnitId = "";
    public static String nativeUnitId = "";
    public static String appOpenUnitId = "";
    public static String rewardedUnitId = "";
    public static String openAdUnitId = "";
    public static String splashUnitId = "";
    public static String mrecUnitId = "";
    public static String applovinBannerUnitId = "";
    public static String applovinInterstitialUnitId = "";
    public static String applovinMrecUnitId = "";
    public static String applovinNativeUnitId = "";
    public static String fullscreenUnitId = "";
    /** The network the server picks for display ("google", "facebook", ...). */
    public static String adNetwork = "";

    /** The last sponsor list loaded, less this app; sponsor grids index their taps into it. */
    public static ArrayList<AppInfo> cachedAds = new ArrayList<>();

    private final DownloadListener listener;
    private final ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();
    private Object facebookNativeAd;

    /**
     * The action of a snackbar shown by showSnackbar.
     */
    public interface OnActionListener {
        void onAction();
    }

    /**
     * For screens that only show banners: interstitial results go nowhere.
     */
    public AdManager(Activity activity) {
        this(activity, null);
    }

    public AdManager(Activity activity, DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows msg on view until the action is pressed; the action then reaches the listener.
     */
    public void showSnackbar(Activity activity, View view, String msg, String action, final OnActionListener actionListener) {
        Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        }).show();
    }

    /**
     * Shows the interstitial for a placement; when it closes, or when none is loaded, the screen's
     * listener gets onStatusChanged(position, placement, value) and moves on from there. With the
     * stand-in no ad is ever loaded, so the placement is reported at once.
     *
     * @param show whether the placement asks for an ad; either way the placement is reported
     */
    public void showInterstitialAd(int position, String placement, String value, boolean show) {
        if (this.listener != null) {
            this.listener.onStatusChanged(position, placement, value);
        }
    }

    /**
     * Loads the AdMob banner into container. It never fills, so the container is emptied and
     * hidden and the screen's layout closes over it.
     */
    public void loadBannerAd(ViewGroup container) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    /**
     * Loads the banner of the network adNetwork names. Every network is the same stand-in here.
     */
    public void loadBannerByNetwork(ViewGroup container) {
        loadBannerAd(container);
    }

    /**
     * Loads a native ad of the network adNetwork names and reports the load to callback with that
     * network's name; the loaded ad is then read with getNativeAd (facebook) or getNativeAds
     * (google). Nothing fills here: the container is hidden and the report is false.
     */
    public void loadNativeAdByNetwork(Activity activity, ViewGroup container, ResultCallback callback) {
        this.facebookNativeAd = null;
        this.nativeAds.clear();
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.onSelectionChanged(false, adNetwork);
        }
    }

    /**
     * The loaded Facebook native ad, or null (always null here: the network is not in this build).
     */
    public Object getNativeAd() {
        return this.facebookNativeAd;
    }

    /**
     * The loaded AdMob native ads, newest last (always empty here).
     */
    public ArrayList<UnifiedNativeAd> getNativeAds() {
        return this.nativeAds;
    }

    /**
     * Places the loaded Facebook native ad into container, or hides the container when there is
     * none (always, as the network is not in this build).
     */
    public void populateFacebookNativeAd(Activity activity, ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(this.facebookNativeAd == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds nativeAd's assets into adView (an inflated cash_cowad_unified_admob), whose views are
     * found by their tags: headline, body, call_to_action and icon. Assets the ad lacks are hidden.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewWithTag("headline");
        TextView body = adView.findViewWithTag("body");
        TextView callToAction = adView.findViewWithTag("call_to_action");
        ImageView icon = adView.findViewWithTag("icon");
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);

        headline.setText(nativeAd.getHeadline());
        bindText(body, nativeAd.getBody());
        bindText(callToAction, nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        }
        // Registers the ad with the view, which then counts its impression and clicks.
        adView.setNativeAd(nativeAd);
    }

    private static void bindText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks before leaving the app. Exit opens EndActivity in a fresh task and finishes activity;
     * Cancel stays.
     *
     * @param cancelable whether back or a touch outside closes the dialog without leaving
     */
    public void showExitDialog(final Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit)
                .setMessage("Do you want to exit?")
                .setCancelable(cancelable)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, EndActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
