/*
 * Startup screen that loads ad configuration, then moves on to Dashboard. With a network it posts
 * the package name to AdManager.apiUrl, copies the returned fields into AdManager statics and
 * caches them in preferences. A failed request or a parse error loads the cached values instead.
 * Both paths wait one second and request the fullscreen_splash interstitial; adListener opens
 * Dashboard when AdManager reports that placement. Without a network, a snackbar offers a retry
 * that comes back through onAction.
 */
package cynevio.saxplayer.playvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.ads.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import watch.hd.videoquality.invideos.playerapp.R;

public class SplashScreenActivity extends AppCompatActivity implements AdManager.OnActionListener {
    /**
     * Recreated in each place that reads or writes the cached ids.
     */
    PreferenceHelper adConfig;
    AdManager adManager;


    LinearLayout splashLayout;
    DownloadListener adListener = new DownloadListener() {
        @Override
        public final void onStatusChanged(int position, String placement, String value) {
            // Only the fullscreen_splash placement goes on.
            if (!placement.equals("fullscreen_splash")) {
                return;
            }
            // finishAffinity closes this activity and any below it in the task, so Back from
            // Dashboard does not return here.
            Intent launchIntent = new Intent(SplashScreenActivity.this, Dashboard.class);
            startActivity(launchIntent);
            SplashScreenActivity.this.finishAffinity();
        }
    };

    public void checkConnectivity() {
        // Without a network, the snackbar's Try Again action calls onAction, which loops back to
        // this check.
        if (adManager != null && adManager.isNetworkAvailable(getApplicationContext())) {
            fetchAdConfig();
            return;
        }
        if (adManager != null) {
            adManager.showSnackbar(SplashScreenActivity.this, splashLayout, "No Internet Connection!", "Try Again", this);
        }
    }

    public void fetchAdConfig() {
        RequestParams params = new RequestParams();
        // Ports 80 and 443 serve HTTP and HTTPS; the timeout of 60000 ms is 60 seconds.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setTimeout(60000);
        // The only form field sent is pkg_name, holding this app's package name.
        params.put("pkg_name", getPackageName());
        client.post(AdManager.apiUrl, params, new ConfigHandler());
    }

    class ConfigHandler extends AsyncHttpResponseHandler {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Each object in the array is applied in turn, so with several objects the last
                // one's values remain in AdManager and preferences.
                JSONArray jsonArray = new JSONArray(new String(responseBody));
                for (int i = 0; i < jsonArray.length(); i++) {
                    // org.json's getString throws on a missing key. That jumps to the catch and
                    // replaces every id with the cached values; objects already persisted earlier
                    // in the loop stay stored.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    AdManager.rewardedUnitId = obj.getString("fbBanner");
                    AdManager.openAdUnitId = obj.getString("fbPopUp");
                    AdManager.splashUnitId = obj.getString("fbnative");
                    AdManager.mrecUnitId = obj.getString("fbvideoad");

                    AdManager.bannerUnitId = obj.getString("banner");
                    AdManager.admobInterstitialUnitId = obj.getString("popUp");
                    AdManager.nativeUnitId = obj.getString("native");
                    AdManager.appOpenUnitId = obj.getString("videoad");

                    AdManager.applovinBannerUnitId = obj.getString("applovinBanner");
                    AdManager.applovinInterstitialUnitId = obj.getString("applovinInterstitial");
                    AdManager.applovinMrecUnitId = obj.getString("applovinNative");

                    AdManager.adNetwork = obj.getString("displayAd");
                    AdManager.fullscreenUnitId = obj.getString("privacypolicy_url");
                    // video is optional; without it applovinNativeUnitId keeps its previous value,
                    // which is still written under video_link.
                    if (obj.has("video")) {
                        AdManager.applovinNativeUnitId = obj.getString("video");
                    }

                    // Each value goes under the key that applyAdIdsAndNavigate reads back.
                    adConfig = new PreferenceHelper(SplashScreenActivity.this);
                    if (adConfig != null) {
                        adConfig.putString("ADMOB_BANNER", AdManager.bannerUnitId);
                        adConfig.putString("ADMOB_INTERSTITIAL", AdManager.admobInterstitialUnitId);
                        adConfig.putString("ADMOB_NATIVE", AdManager.nativeUnitId);
                        adConfig.putString("ADMOB_VIDEOAD", AdManager.appOpenUnitId);
                        adConfig.putString("FB_BANNER", AdManager.rewardedUnitId);
                        adConfig.putString("FB_INTERSTITIAL", AdManager.openAdUnitId);
                        adConfig.putString("FB_NATIVE", AdManager.splashUnitId);
                        adConfig.putString("FB_VIDEOAD", AdManager.mrecUnitId);
                        adConfig.putString("APPLOVIN_BANNER", AdManager.applovinBannerUnitId);
                        adConfig.putString("APPLOVIN_INTERSTITIAL", AdManager.applovinInterstitialUnitId);
                        adConfig.putString("APPLOVIN_NATIVE", AdManager.applovinMrecUnitId);
                        adConfig.putString("AD_DISPLAY_TYPE", AdManager.adNetwork);
                        adConfig.putString("PRIVACY_URL", AdManager.fullscreenUnitId);
                        adConfig.putString("video_link", AdManager.applovinNativeUnitId);
                    }
                }
                // Waits 1000 ms before requesting the splash interstitial; moving on then depends
                // on adListener receiving fullscreen_splash.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.showInterstitialAd(0, "fullscreen_splash", "0", true);
                    }
                }, 1000);
            } catch (Exception e) {
                // A body that is not a JSON array, or any other exception here, takes the same
                // cached path as a failed request.
                applyAdIdsAndNavigate();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Any HTTP failure, including a timeout, uses the ids cached from the last successful
            // response.
            applyAdIdsAndNavigate();
        }
    }

    // Falls back to the ad ids cached from the last successful config request.
    public void applyAdIdsAndNavigate() {
        adConfig = new PreferenceHelper(this);
        // These preference keys must stay identical to the ones written in ConfigHandler.onSuccess.
        AdManager.rewardedUnitId = adConfig.getString("FB_BANNER");
        AdManager.openAdUnitId = adConfig.getString("FB_INTERSTITIAL");
        AdManager.splashUnitId = adConfig.getString("FB_NATIVE");
        AdManager.mrecUnitId = adConfig.getString("FB_VIDEOAD");
        AdManager.bannerUnitId = adConfig.getString("ADMOB_BANNER");
        AdManager.admobInterstitialUnitId = adConfig.getString("ADMOB_INTERSTITIAL");
        AdManager.nativeUnitId = adConfig.getString("ADMOB_NATIVE");
        AdManager.appOpenUnitId = adConfig.getString("ADMOB_VIDEOAD");
        AdManager.adNetwork = adConfig.getString("AD_DISPLAY_TYPE");
        AdManager.fullscreenUnitId = adConfig.getString("PRIVACY_URL");
        AdManager.applovinNativeUnitId = adConfig.getString("video_link");
        AdManager.applovinBannerUnitId = adConfig.getString("APPLOVIN_BANNER");
        AdManager.applovinInterstitialUnitId = adConfig.getString("APPLOVIN_INTERSTITIAL");
        AdManager.applovinMrecUnitId = adConfig.getString("APPLOVIN_NATIVE");
        // Same delayed request as in onSuccess, so both paths reach Dashboard the same way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.showInterstitialAd(0, "fullscreen_splash", "0", true);
            }
        }, 1000);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        adConfig = new PreferenceHelper(this);
        splashLayout = findViewById(R.id.splash_ll);
        getWindow();
        // Hides the status bar while the splash shows.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registers adListener, so placement callbacks from this AdManager reach it.
        adManager = new AdManager(SplashScreenActivity.this, adListener);
        checkConnectivity();
    }

    @Override
    public void onAction() {
        // Called by the snackbar's Try Again action.
        checkConnectivity();
    }
}
