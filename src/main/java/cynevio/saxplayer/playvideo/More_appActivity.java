package cynevio.saxplayer.playvideo;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

/**
 * Activity to display a list of sponsored apps in a grid layout.
 * Fetches data from a remote server and allows users to open apps via Google Play.
 */
public class More_appActivity extends AppCompatActivity {

    private AdManager adHelper;             // Handles ad display and management
    RecyclerView appList;                   // RecyclerView to display sponsored app list
    ImageView backButton;                   // Back navigation icon

    /** Callback for actions reported by the ad manager */
    DownloadListener adListener = new DownloadListener() {
        @Override
        public void onStatusChanged(int position, String placement, String value) {
            switch (placement) {
                case "back":
                    break;
            }
        }
    };

    /** Checks network availability and fetches sponsor ads if connected */
    public void checkAndLoadSponsor() {
        // Fetches only when adHelper exists and a network is available. Otherwise the grid gets no
        // adapter and stays empty.
        if (adHelper != null && adHelper.isNetworkAvailable(this.getApplicationContext())) {
            fetchSponsorAds();
        }
    }

    /** Fetches sponsor ad data from the server */
    public void fetchSponsorAds() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        client.setTimeout(60 * 1000);

        // This app's package name is sent with the request. The response handler also removes that
        // package from the list it shows.
        params.put("pkg_name", getPackageName());
        client.post(AdManager.sponsorUrl, params, new SponsorResponseHandler());
    }

    /** Override back button behavior to launch the main dashboard */
    @Override
    public void onBackPressed() {
        // Back always starts Dashboard and finishes this screen, instead of returning to whatever
        // opened it.
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }

    /** Sets up UI components and loads sponsor ad list */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapp);

        adHelper = new AdManager(this, adListener);

        // Handle back button press
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Handle app item clicks by navigating to Google Play
        appList = (RecyclerView) findViewById(R.id.recyel_view);
        RecyclerItemClickSupport clickSupport =
                RecyclerItemClickSupport.getOrCreate(appList);

        clickSupport.setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position, View view) {
                // position indexes AdManager.cachedAds, which must be the same list the adapter
                // was built from, so that taps map to the right app.
                String packageName = AdManager.cachedAds.get(position).getPackageName();
                try {
                    // The market: scheme opens the Play Store app. If no activity handles it, the
                    // https store page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        checkAndLoadSponsor();
    }

    /** Handles the response from the sponsor API */
    class SponsorResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                AdManager.cachedAds = new ArrayList<>();
                String currentAppPkg = getPackageName();

                // Decoded with the platform default charset. The body must be a JSON array;
                // otherwise the catch below drops the whole response.
                JSONArray jsonArray = new JSONArray(new String(responseBody));
                AdManager.cachedAds = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject app = jsonArray.getJSONObject(i);
                    AppInfo ad = new AppInfo();

                    // Exclude current app from displayed list
                    if (!currentAppPkg.equals(app.getString("apppkg"))) {
                        ad.setPackageName(app.getString("apppkg"));
                        ad.setAppName(app.getString("appname"));
                        ad.setAppLogo(app.getString("applogo"));
                        AdManager.cachedAds.add(ad);
                    }
                }

                // Set up RecyclerView as a grid with three columns
                AppListAdapter adapter = new AppListAdapter(getApplicationContext(), AdManager.cachedAds);
                // 3 is the span count, so the items form rows of
                // three that scroll vertically.
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3, RecyclerView.VERTICAL, false);
                appList.setLayoutManager(layoutManager);

                appList.setItemAnimator(new DefaultItemAnimator());
                appList.setHasFixedSize(true);
                appList.setAdapter(adapter);

            } catch (Exception e) {
                // Malformed responses are ignored
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
