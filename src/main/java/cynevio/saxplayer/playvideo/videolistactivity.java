/*
 * Shows the video list by hosting an AllVideosFragment in nav_host_fragment, with a banner ad and
 * with the menu and title driven by the inherited playerState. Menu actions go to currentFragment,
 * which is replaced whenever the list/grid setting changes or a folder refresh is pending. Some
 * actions first show an interstitial through AdManager. The real work then runs in adListener once
 * the ad reports back with the same placement string: "back" leaves selection and
 * "start_main_videolist" opens PlayingVideos.
 */
package cynevio.saxplayer.playvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.fragment.AllVideosFragment;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Item list screen. When playerState.selectionMode is true the multi-select menu is shown, and Up
 * and back leave selection instead of leaving the screen.
 */
public class videolistactivity extends BaseMediaActivity {

    AdManager adManager;
    LinearLayout adLayout;
    /**
     * AdManager calls this with the placement that was passed to showInterstitialAd. Placements
     * without a case here, such as "grid", do nothing more.
     */
    DownloadListener adListener=new DownloadListener() {
        @Override
        public void onStatusChanged(int position, String placement, String value) {
            switch (placement){
                case "back":
                    exitSelection();
                    break;
                case "start_main_videolist":
                    Intent intent=new Intent(videolistactivity.this,PlayingVideos.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                    break;
            }
        }
    };

    /**
     * Leaves selection mode. The menu follows selectionMode the next time it is prepared.
     */
    private void exitSelection() {
        playerState.selectionMode = false;
        invalidateOptionsMenu();
        setTitle(playerState.folder.getName());
        // The fragment drops its own checked items so the list and the menu agree again.
        if (currentFragment != null)
            currentFragment.clearSelection();
    }

    @Override
    public boolean onSupportNavigateUp() {
        if(!playerState.selectionMode) finish();
        else exitSelection();
        return true;
    }

    @Override
    public void onVideoListLoaded(ArrayList<VideoItem> items) {
        // Items that arrive while no fragment exists are dropped.
        if(currentFragment==null) return;
        currentFragment.setItems(items);
    }

    @Override
    public void onSelectionChanged() {
        if(currentFragment==null) return;
        // The menu is rebuilt on each change so it tracks selectionMode. A count of 0 leaves
        // selection, and 3 selected items title the bar "3 " plus the video string.
        invalidateOptionsMenu();
        int itemSelected = currentFragment.getSelectedCount();
        if(itemSelected == 0) exitSelection();
        else {
            if(getSupportActionBar() != null) getSupportActionBar().setTitle(String.valueOf(itemSelected) + " " + getString(R.string.video));
        }
    }
    public void setTitle(String title) {
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        // Outside selection, back starts StartActivity without calling super, so this activity
        // stays on the stack. Inside selection, the "back" interstitial's callback leaves
        // selection.
        if(!playerState.selectionMode)startActivity(new Intent(this, StartActivity.class));
        else adManager.showInterstitialAd(0,"back","0",true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentFragment = new AllVideosFragment();
        setContentView(R.layout.video_list);
        adManager=new AdManager(this,adListener);
        adLayout=findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adLayout);

        // Each onCreate, including after recreation, builds a fresh fragment and replaces whatever
        // the container holds.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, currentFragment);
        transaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The title is set only when both the folder and its name are present.
        if (playerState.folder != null && playerState.folder.getName() != null) {
          setTitle(playerState.folder.getName());
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater;
        int menuId;
        // Selection mode takes priority over the grid preference. Outside it, grid on picks
        // setting_menu and grid off picks seeting_secondmwnu.
        if (!playerState.selectionMode) {
            if (AppPrefs.getInstance(this).isGridView()) {
                inflater = getMenuInflater();
                menuId = R.menu.setting_menu;
            } else {
                inflater = getMenuInflater();
                menuId = R.menu.seeting_secondmwnu;
            }
        } else {
            inflater = getMenuInflater();
            menuId = R.menu.multiselected_option;
        }
        inflater.inflate(menuId, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Created on the main thread, so the delayed replacements run there.
        Handler handler = new Handler();
        if (id == R.id.action_view_list) {
            // The preference is saved and the menu rebuilt at once, while the new fragment goes
            // into the container 500 ms later.
            AppPrefs.getInstance(this).setGridView(false);
            invalidateOptionsMenu();
            currentFragment = new AllVideosFragment();
            handler.postDelayed(() -> {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, currentFragment);
                transaction.commit();
            }, 500);
        }
        if (id == R.id.action_view_grid) {
            // The grid switch also shows an interstitial, but its placement has no case in
            // adListener, so the switch itself runs right here.
            adManager.showInterstitialAd(0,"grid","0",true);
            AppPrefs.getInstance(this).setGridView(true);
            invalidateOptionsMenu();
            currentFragment = new AllVideosFragment();
            handler.postDelayed(() -> {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, currentFragment);
                transaction.commit();
            }, 500);
        }
        // This chain is separate from the two view checks above, whose ids match none of these
        // branches.
        if (id == R.id.action_play)
            {
            currentFragment.playSelected();
            exitSelection();
        } else if (id == R.id.action_share) {
            currentFragment.shareSelected();
        } else if (id == R.id.action_delete) {
            currentFragment.deleteSelected();
        } else if (id == R.id.menu_sort_by_az) {

            currentFragment.sortByName();
        } else if (id == R.id.menu_sort_by_za) {
            currentFragment.sortByNameDesc();
        }
        else if (id == R.id.menu_sort_by_size) {

            currentFragment.sortByValueDesc();
        } else if (id == R.id.action_go_to_playing){
            // Needs both a service and a current video. The player screen itself opens from
            // adListener after the interstitial.
            if(playerState.service==null || playerState.currentVideo==null){
                Toast.makeText(this, getString(R.string.no_video_playing), Toast.LENGTH_SHORT).show();
            }
            else adManager.showInterstitialAd(0,"start_main_videolist","0",true);
    }
        // Returns false even for handled items.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu( Menu menu) {
        // Cleared and reinflated on every invalidateOptionsMenu, with the same choice as
        // onCreateOptionsMenu, so the menu follows selectionMode and the grid setting.
        menu.clear();
        MenuInflater inflater;
        int menuId;
        if (!playerState.selectionMode) {
            if (AppPrefs.getInstance(this).isGridView()) {
                inflater = getMenuInflater();
                menuId = R.menu.setting_menu;
            } else {
                inflater = getMenuInflater();
                menuId = R.menu.seeting_secondmwnu;
            }
        } else {
            inflater = getMenuInflater();
            menuId = R.menu.multiselected_option;
        }
        inflater.inflate(menuId, menu);
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // A pending refresh swaps in a fresh fragment on every resume while the flag is set.
        if (playerState.pendingFolderRefresh) {
            currentFragment = new AllVideosFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, currentFragment).commit();
        }
    }
}
