/*
 * Second exit confirmation: "No" returns to Dashboard, and "Yes" ends the process at once with no
 * countdown. Like the first exit screen, it fetches the sponsor list from AdManager.sponsorUrl
 * when the network is up. It refills the shared static AdManager.cachedAds, shows it in a
 * three-column grid, and opens the store page of a tapped entry, using the tapped position as the
 * index into that shared list.
 */
package cynevio.saxplayer.playvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import cynevio.saxplayer.playvideo.ads.RecyclerItemClickSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import watch.hd.videoquality.invideos.playerapp.R;

public class EndagainActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView yesButton;
    AdManager adManager;
    /**
     * Assigned in onCreate before showAdsIfReady runs, because onSuccess sets its layout manager
     * and adapter.
     */
    public RecyclerView recyclerView;

    public void showAdsIfReady() {
        // With no manager or no connection no request is sent, and the grid stays empty.
        if (adManager != null && adManager.isNetworkAvailable(getApplicationContext())) {
            fetchSponsorApps();
        }

    }
    public void fetchSponsorApps() {

        RequestParams params = new RequestParams();
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient(true, 80, 443);
        // A 60000 ms timeout lets the post wait up to one minute before onFailure.
        client.setTimeout(60000);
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
                // Each successful reply replaces the static list that EndActivity also reads.
                AdManager.cachedAds = new ArrayList<>();
                String this_package_name = EndagainActivity.this.getPackageName();

                // The body must be a JSON array of objects with apppkg, appname and applogo
                // strings. Any parse error goes to the catch, and the grid is left without an
                // adapter.
                JSONArray jsonArray = new JSONArray(new String(response));
                AdManager.cachedAds=new ArrayList<AppInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i) ;
                    AppInfo crossAd = new AppInfo();
                    String temp_pkg = jsonObject.getString("apppkg");
                    // Skipping this app's own package means the grid lists only other apps.
                    if (!this_package_name.equals(temp_pkg)) {
                        crossAd.setPackageName(jsonObject.getString("apppkg"));
                        crossAd.setAppName(jsonObject.getString("appname"));
                        crossAd.setAppLogo(jsonObject.getString("applogo"));
                        AdManager.cachedAds.add(crossAd);
                    }




                }

                // The adapter gets the same list object that item clicks index by position.
                AppListAdapter adapter = new AppListAdapter(getApplicationContext(), AdManager.cachedAds);

                GridLayoutManager layoutManager
                        = new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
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

        switch (v.getId()) {
            case R.id.no:
                Intent intent = new Intent(this, Dashboard.class);
                startActivity(intent);
                finish();
                return;
            case R.id.yes:
                // System.exit ends the process directly instead of finishing this activity.
                System.exit(0);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_endagain);


        // Built without an event listener, unlike in EndActivity. Here it serves the network check
        // in showAdsIfReady.
        adManager = new AdManager(this);

        this.yesButton = (TextView) findViewById(R.id.yes);

        this.yesButton.setOnClickListener(this);
        // The No view is not kept in a field. Its clicks reach onClick and are told apart by id.
        findViewById(R.id.no).setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyel_view);

        RecyclerItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view)
            {
                String pkg=AdManager.cachedAds.get(position).getPackageName();
                try {
                    // The market scheme opens the store app. When no activity handles it, the
                    // catch opens the web store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });


        // Called last, once recyclerView is set, since the response handler configures that view.
        showAdsIfReady();

    }


}
