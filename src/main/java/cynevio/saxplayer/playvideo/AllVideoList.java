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
    LinearLayout rl_add;
    AdManager adManager;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.allvideo);

        adManager = new AdManager(this);

        rl_add = (LinearLayout) findViewById(R.id.rl_ads);
        adManager.loadBannerAd(rl_add);

        ProgressDialog progressDialog2 = new ProgressDialog(new ContextThemeWrapper(this, R.style.progressdilog));
        this.progressDialog = progressDialog2;
        progressDialog2.setMessage("Loading Videos...");
        this.progressDialog.setTitle("Progress");
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.show();
        this.progressDialog.setCancelable(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllVideoList.this.progressDialog.dismiss();
            }
        }).start();

        // Prepare the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        AllVideosFragment flv=new AllVideosFragment();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.body_frame, flv);
        fragmentTransaction.commit();
    }
}
