package cynevio.saxplayer.playvideo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.i.a.a.q;

import d.a.a.a.e_2;

import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.AppInfo;
import cynevio.saxplayer.playvideo.ads.AppListAdapter;
import cynevio.saxplayer.playvideo.ads.RecyclerItemClickSupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import watch.hd.videoquality.invideos.playerapp.R;

public class EndagainActivity extends d_2 implements View.OnClickListener {
    public TextView yesButton;
    AdManager adManager;
    public RecyclerView recyclerView;

    public void showAdsIfReady() {
        if (adManager != null && adManager.isNetworkAvailable(getApplicationContext())) {
            fetchSponsorApps();
        }

    }
    public void fetchSponsorApps() {

        q params = new q();
        c.i.a.a.a_2 client = new c.i.a.a.a_2(true, 80, 443);
        client.q(60000);
        params.h("pkg_name", getPackageName());

        client.m("http://203.0.113.10:3056/Api_Sponser.php", params, new SponsorResponseHandler());
    }
    class SponsorResponseHandler extends c.i.a.a.c_2 {
        SponsorResponseHandler() {

        }


        @Override
        public void w() {
            super.w();

        }

        @Override
        public void x(int statusCode, e_2[] headers, byte[] response) {

            try {
                AdManager.cachedAds = new ArrayList<>();
                String this_package_name = EndagainActivity.this.getPackageName();

                JSONArray jsonArray = new JSONArray(new String(response));
                AdManager.cachedAds=new ArrayList<AppInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i) ;
                    AppInfo crossAd = new AppInfo();
                    String temp_pkg = jsonObject.getString("apppkg");
                    if (!this_package_name.equals(temp_pkg)) {
                        crossAd.setPackageName(jsonObject.getString("apppkg"));
                        crossAd.setAppName(jsonObject.getString("appname"));
                        crossAd.setAppLogo(jsonObject.getString("applogo"));
                        AdManager.cachedAds.add(crossAd);
                    }




                }

                AppListAdapter supperAdapter = new AppListAdapter(getApplicationContext(), AdManager.cachedAds);

                GridLayoutManager layoutManager
                        = new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new androidx.recyclerview.widget.c_2());
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(supperAdapter);

            } catch (Exception e) {

            }

        }

        @Override
        public void s(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {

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


        adManager = new AdManager(this);

        this.yesButton = (TextView) findViewById(R.id.yes);

        this.yesButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyel_view);

        RecyclerItemClickSupport.getOrCreate(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view)
            {
                String pkg=AdManager.cachedAds.get(position).getPackageName();
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pkg)));

                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });


        showAdsIfReady();

    }


}
