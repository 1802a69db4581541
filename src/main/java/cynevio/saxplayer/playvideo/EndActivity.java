/*
 * First exit-confirmation screen: "No" goes back to Dashboard and "Yes" moves on to
 * EndagainActivity. Yes cannot be clicked during a four-second countdown shown on its own label.
 * When the network is up, it posts this app's package name to AdManager.sponsorUrl, parses the
 * JSON array reply into AdManager.cachedAds, and shows the result in a three-column grid. Tapping
 * a grid item opens the store page of that entry's package, read from cachedAds by the tapped
 * position.
 */
package cynevio.saxplayer.playvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.AppInfo;
import cynevio.saxplayer.playvideo.ads.AppListAdapter;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.ads.RecyclerItemClickSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import watch.hd.videoquality.invideos.playerapp.R;

public class EndActivity extends AppCompatActivity implements View.OnClickListener {
    AdManager adManager;
    public TextView noButton;
    public RecyclerView recyclerView;
    public TextView yesButton;
    /**
     * Starts at 4 and drops by one on each timer tick, so the label counts down from 4.
     */
    int countdown = 4;
    /**
     * Passed to AdManager. The "last_exit_screen" placement is matched but nothing is done for it,
     * and any other placement is ignored too.
     */
    DownloadListener adEventListener = new DownloadListener() {
        @Override  
        public void onStatusChanged(int position, String placement, String value) {
            switch (placement) {
                case "last_exit_screen":

                    return;
            }
        }
    };

    public void showAdsIfReady() {
        // Both checks gate the request. With no manager or no connection, no request is sent and
        // the grid stays empty.
        if (adManager != null && adManager.isNetworkAvailable(getApplicationContext())) {
            fetchSponsorApps();
        }

    }


    public void fetchSponsorApps() {

        RequestParams params = new RequestParams();
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
        // 60000 ms, so the request may wait up to one minute before it fails.
        client.setTimeout(60000);
        // The server receives this package name, but the reply is still filtered against it below.
        params.put("pkg_name", getPackageName());

        client.post(AdManager.sponsorUrl, params, new SponsorResponseHandler());
    }

    class SponsorResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
        SponsorResponseHandler() {

        }


        @Override
        public void onFinish() {
            super.onFinish();

        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            try {
                // cachedAds is static and shared with EndagainActivity, so each successful reply
                // replaces the list that both screens read.
                AdManager.cachedAds = new ArrayList<>();
                String this_package_name = EndActivity.this.getPackageName();

                // The body must be a JSON array of objects with apppkg, appname and applogo
                // strings. A malformed body or a missing key throws into the catch below, and the
                // adapter is then never set.
                JSONArray jsonArray = new JSONArray(new String(response));
                AdManager.cachedAds=new ArrayList<AppInfo>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AppInfo crossAd = new AppInfo();
                    String temp_pkg = jsonObject.getString("apppkg");
                    // Entries naming this app are skipped. For example, a reply of three apps that
                    // includes this package gives a two-item grid.
                    if (!this_package_name.equals(temp_pkg)) {
                        crossAd.setPackageName(jsonObject.getString("apppkg"));
                        crossAd.setAppName(jsonObject.getString("appname"));
                        crossAd.setAppLogo(jsonObject.getString("applogo"));
                        AdManager.cachedAds.add(crossAd);
                    }





                }


                AppListAdapter adapter = new AppListAdapter(getApplicationContext(), AdManager.cachedAds);

                // Three columns, vertical scrolling, not reversed.
                GridLayoutManager layoutManager
                        = new GridLayoutManager(getApplicationContext(), 3,GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {

            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        }

    }



    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.no:
                intent = new Intent(this, Dashboard.class);
                startActivity(intent);
                finish();
                return;
            case R.id.yes:
                intent = new Intent(this, EndagainActivity.class);
                startActivity(intent);
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        adManager = new AdManager(this,adEventListener);


        this.yesButton = (TextView) findViewById(R.id.yes);
        this.noButton = (TextView) findViewById(R.id.no);
        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);



        this.yesButton.setClickable(false);
        // 4000 ms in total with 1000 ms ticks. The ticks typically show 4, 3, 2, 1, then onFinish
        // sets "Yes" and allows clicks.
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                EndActivity.this.yesButton.setText(EndActivity.this.countdown + "");
                EndActivity endActivity = EndActivity.this;
                endActivity.countdown = endActivity.countdown - 1;
            }

            @Override
            public void onFinish() {
                EndActivity.this.yesButton.setText("Yes");
                EndActivity.this.yesButton.setClickable(true);
            }
        }.start();
        this.recyclerView = (RecyclerView) findViewById(R.id.recyel_view);

        RecyclerItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view)
            {
                // position indexes the static cachedAds, which is the same list object the adapter
                // was built from.
                String pkg=AdManager.cachedAds.get(position).getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });


        // Called last, after recyclerView is found, because the response handler writes into that
        // view.
        showAdsIfReady();


    }


}
