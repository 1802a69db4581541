/*
 * Main menu: four image buttons start the video list, rate the app, share it and open more apps,
 * and a native ad slot is filled when an ad network reports back. The start and more-apps buttons
 * open no screen themselves. They ask AdManager for an interstitial with a placement tag, and
 * adEventListener, given to AdManager in onCreate, opens StartActivity or More_appActivity when a
 * callback comes back with that tag. Back press hands off to AdManager's exit dialog. If there is
 * no manager, it goes straight to EndActivity in a fresh task.
 */
package cynevio.saxplayer.playvideo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.ads.ResultCallback;

import watch.hd.videoquality.invideos.playerapp.R;

public class Dashboard extends Activity implements View.OnClickListener {
    ImageView start,more_apps,rate,i_share;
    RelativeLayout rl_main;
    AdManager adManager;
    LinearLayout nativeAdContainer;

    /**
     * Passed to loadNativeAdByNetwork; it is told which network, "facebook" or "google", delivered
     * a native ad.
     */
    private ResultCallback adLoadListener;


    /**
     * Kept so the Google native ad shown earlier can be destroyed before a new one replaces it.
     */
    public UnifiedNativeAd nativeAd;

    @Override
    public void onBackPressed() {
        if (adManager != null) {
            adManager.showExitDialog(this, true);
        }else{
            Intent i = new Intent(Dashboard.this, EndActivity.class);
            // NEW_TASK together with CLEAR_TASK drops the whole back stack, so leaving EndActivity
            // does not return to this menu.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_imgview:
                // The placement string must match a case in adEventListener. That listener, not
                // this click, starts StartActivity.
                adManager.showInterstitialAd(0, "start_main_videolist", "0", true);
                return;
            case R.id.rate_imgview:
                try {
                    String appPackageName = getPackageName();

                    // The market scheme opens the store app. If no activity handles it, the catch
                    // falls back to the web store page for the same package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));


                } catch (ActivityNotFoundException e) {
                    String appPackageName = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

                }
                return;
            case R.id.share_imgview:
                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                share_intent.putExtra(Intent.EXTRA_TEXT, "I Love this , " + getResources().getString(R.string.app_name) + " is Amazing app\n\nhttp://play.google.com/store/apps/details?id=" + getPackageName());
                share_intent.setType("text/plain");
                startActivity(Intent.createChooser(share_intent, "share"));


                return;
            case R.id.more_imgview:
                // Same route as the start button: the "main_openmoreapp" tag reaches
                // More_appActivity through adEventListener.
                adManager.showInterstitialAd(0, "main_openmoreapp", "0", true);
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // adManager is assigned before adLoadListener and the click handlers, and both of them
        // dereference it.
        adManager = new AdManager(this, adEventListener);

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container_ll);


        adLoadListener=new ResultCallback() {
            @Override
            public void onSelectionChanged(boolean loaded, String adNetwork) {


                // For Facebook the manager fills the container itself. For Google, the first
                // cached ad is inflated here into the AdMob layout.
                if(adNetwork.equals("facebook") ) {
                    if(adManager!=null && adManager.getNativeAd()!=null){
                        adManager.populateFacebookNativeAd(Dashboard.this, nativeAdContainer);

                    }
                }else if(adNetwork.equals("google") ){

                    if(adManager!=null && adManager.getNativeAds().size()>0){

                        // Destroying the earlier ad before dropping the reference means each
                        // reload replaces the ad instead of leaving old ones alive.
                        if (nativeAd != null) {

                            nativeAd.destroy();

                        }
                        nativeAd = adManager.getNativeAds().get(0);

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.cash_cowad_unified_admob, null);


                        adManager.populateUnifiedNativeAdView(nativeAd, adView);

                        // Clearing the container first keeps a single ad view in it when the
                        // callback fires more than once.
                        nativeAdContainer.removeAllViews();
                        nativeAdContainer.addView(adView);


                    }



                }
            }
        };

        adManager.loadNativeAdByNetwork(this,nativeAdContainer,adLoadListener);




        this.rl_main = (RelativeLayout) findViewById(R.id.main_rl);

        this.start = (ImageView) findViewById(R.id.start_imgview);
        this.rate = (ImageView) findViewById(R.id.rate_imgview);
        this.i_share = (ImageView) findViewById(R.id.share_imgview);
        this.more_apps = (ImageView) findViewById(R.id.more_imgview);


        this.start.setOnClickListener(this);
        this.rate.setOnClickListener(this);
        this.i_share.setOnClickListener(this);
        this.more_apps.setOnClickListener(this);





        // Request code 1. No result callback is overridden here, so the menu behaves the same
        // whatever the user answers.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    }

    /**
     * This field initializer runs before onCreate, so the listener already exists when it is
     * passed to the AdManager constructor.
     */
    DownloadListener adEventListener = new DownloadListener()
    {
        @Override
        public void onStatusChanged(int position, String placement, String value)
        {
            Intent intent;

            // Any other placement falls through and does nothing. position and value are ignored.
            switch (placement)
            {

                case "start_main_videolist":

                    intent = new Intent(Dashboard.this, StartActivity.class);
                    startActivity(intent);
                    return;

                case "main_openmoreapp":

                    intent = new Intent(Dashboard.this, More_appActivity.class);
                    startActivity(intent);
                    return;
            }

        }



    };



}
