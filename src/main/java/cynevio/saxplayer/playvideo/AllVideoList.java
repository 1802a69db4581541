/*
 * Shows the video list screen. onCreate loads a banner ad into the ads layout through AdManager,
 * shows a spinner dialog that cannot be cancelled, and places an AllVideosFragment in the body
 * frame. A background thread waits two seconds and then dismisses the dialog, so a fixed timer
 * sets how long the dialog stays up, not the fragment's loading.
 */
package cynevio.saxplayer.playvideo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.fragment.AllVideosFragment;

import watch.hd.videoquality.invideos.playerapp.R;

public class AllVideoList extends BaseMediaActivity {
    LinearLayout adLayout;
    AdManager adManager;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.allvideo);

        adManager = new AdManager(this);

        adLayout = findViewById(R.id.rl_ads);
        adManager.loadBannerAd(adLayout);

        // The ContextThemeWrapper gives the dialog the progressdilog style instead of the activity
        // theme.
        this.progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.progressdilog));
        this.progressDialog.setMessage("Loading Videos...");
        this.progressDialog.setTitle("Progress");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.show();
        this.progressDialog.setCancelable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The fixed 2000 ms pause sets how long the spinner stays visible. If the
                    // sleep is interrupted, the catch logs it and the dialog is dismissed early.
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllVideoList.this.progressDialog.dismiss();
            }
        }).start();

        // Prepare the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        AllVideosFragment allVideosFragment = new AllVideosFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace takes out any fragment already in body_frame before it adds the new one, so the
        // frame holds one list fragment.
        fragmentTransaction.replace(R.id.body_frame, allVideosFragment);
        fragmentTransaction.commit();
    }
}
