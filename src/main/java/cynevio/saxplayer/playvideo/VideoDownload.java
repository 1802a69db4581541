/*
 * Sets up the banner ad, wires the on-screen back button to onBackPressed and puts
 * AllStatusFragment into body_frame during onCreate.
 */
package cynevio.saxplayer.playvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.status.fragment.AllStatusFragment;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Hosts AllStatusFragment in body_frame with a banner above it. Back always opens StartActivity and closes this screen.
 */
public class VideoDownload extends FragmentActivity {
    /**
     * Created without a listener and used only for the banner.
     */
    AdManager adManager;
    LinearLayout adContainer;
    ImageView backButton;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_download);



        adManager = new AdManager(this);
        adContainer = findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adContainer);

        backButton = findViewById(R.id.back);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares onBackPressed, so the button and the system Back both lead to
                // StartActivity.
                onBackPressed();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        AllStatusFragment allStatusFragment = new AllStatusFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.body_frame, allStatusFragment);
        // onBackPressed never calls super, so Back leaves the screen rather than popping this
        // entry.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
