package cynevio.saxplayer.playvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.fragment.VideoListFragment;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Activity responsible for displaying videos inside a specific folder.
 */
public class Folder_Detail_Activity extends BaseMediaActivity {

    AdManager adManager;                   // Controls ad display and loading
    LinearLayout adLayout;                 // Container for banner/native ads

    /** Handles ad-related callbacks and user navigation actions */
    DownloadListener actionListener = new DownloadListener() {
        @Override
        public void onStatusChanged(int position, String placement, String value) {
            // placement must not be null: a switch on a null String throws NullPointerException.
            // The cases use the same strings passed as tags to showInterstitialAd in this class.
            // "grid" has no case, so any callback with that tag does nothing here.
            switch (placement) {
                case "start_main_videolist":
                    // Open PlayingVideos screen with slide animation
                    Intent intent = new Intent(Folder_Detail_Activity.this, PlayingVideos.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
                    break;

                case "back":
                    resetSelectionMode();
                    break;
            }
        }
    };

    /** Exits selection mode and resets the title */
    private void resetSelectionMode() {
        // selectionMode false is normal browsing, true is selection. Both menu methods read it to
        // choose the menu.
        playerState.selectionMode = false;
        invalidateOptionsMenu();
        // Requires playerState.folder to be non-null whenever selection mode is left; onCreate
        // checks this before its own call, but this method does not.
        setSubtitle(playerState.folder.getName());

        if (currentFragment != null)
            currentFragment.clearSelection();
    }

    /** Handles toolbar up navigation and exits selection mode if active */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes the screen only outside selection mode. In selection mode the first
        // press only leaves selection, so closing takes a second press.
        if (!playerState.selectionMode) {
            finish();
        } else {
            resetSelectionMode();
        }
        return true;
    }

    /** Sets the video list to the current fragment */
    @Override
    public void onVideoListLoaded(ArrayList<VideoItem> items) {
        if (currentFragment == null) return;
        currentFragment.setItems(items);
    }

    /** Shows the number of selected videos, or leaves selection mode when none are selected */
    @Override
    public void onSelectionChanged() {
        // This method does nothing until the fragment exists.
        if (currentFragment == null) return;
        // The toolbar menu is rebuilt only on request; this swaps in the selection menu.
        invalidateOptionsMenu();

        int selectedCount = currentFragment.getSelectedCount();
        // Zero selected means the last item was deselected, so selection mode ends and the folder
        // name comes back.
        if (selectedCount == 0) {
            resetSelectionMode();
        } else if (getSupportActionBar() != null) {
            // For example, 3 selected items gives "3 " followed by the video string.
            getSupportActionBar().setSubtitle(selectedCount + " " + getString(R.string.video));
        }
    }

    /** Updates action bar subtitle */
    public void setSubtitle(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(text);
        }
    }

    /** Override back press to show ad if needed */
    @Override
    public void onBackPressed() {
        // In selection mode, back shows an interstitial tagged "back". The listener's "back" case
        // then leaves selection mode instead of closing the screen.
        if (!playerState.selectionMode) {
            super.onBackPressed();
        } else {
            adManager.showInterstitialAd(0, "back", "0", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize fragment and content view
        currentFragment = new VideoListFragment();
        setContentView(R.layout.activity_folder_detail);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Setup ad manager and load ads
        adManager = new AdManager(this, actionListener);
        adLayout = findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adLayout);

        // Load fragment into screen
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.nav_host_fragment, currentFragment);
        ft.commit();

        // Enable back button in toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Show the current name if one is available
        if (playerState.folder != null && playerState.folder.getName() != null) {
            setSubtitle(playerState.folder.getName());
        }
    }

    /** Creates options menu based on current state */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This must pick the same menu as onPrepareOptionsMenu. That method clears and re-inflates
        // the menu every time it is shown.
        if (!playerState.selectionMode) {
            // Based on user settings, show appropriate menu
            if (AppPrefs.getInstance(this).isGridView()) {
                getMenuInflater().inflate(R.menu.setting_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.seeting_secondmwnu, menu);
            }
        } else {
            // If in selection mode, show multiselect menu
            getMenuInflater().inflate(R.menu.multiselected_option, menu);
        }
        return true;
    }

    /** Handles menu click events */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        final Handler handler = new Handler();

        // Toggle between list and grid view
        if (id == R.id.action_view_list) {
            AppPrefs.getInstance(this).setGridView(false);
            invalidateOptionsMenu();
            // The field is replaced now, but the transaction runs 500 ms later. Calls to
            // currentFragment during that gap reach the new fragment before it is shown.
            currentFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, currentFragment);
                ft.commit();
            }, 500);
        }

        if (id == R.id.action_view_grid) {
            // The interstitial is requested before the preference flips. The switch to grid and
            // the fragment swap go ahead whatever the ad does.
            adManager.showInterstitialAd(0, "grid", "0", true);
            AppPrefs.getInstance(this).setGridView(true);
            invalidateOptionsMenu();
            currentFragment = new VideoListFragment();
            handler.postDelayed(() -> {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.nav_host_fragment, currentFragment);
                ft.commit();
            }, 500);
        }

        // Handle context menu actions (play, share, delete, sort, return)
        if (id == R.id.action_play) {
            currentFragment.playSelected();
            resetSelectionMode();
        } else if (id == R.id.action_share) {
            currentFragment.shareSelected();
        } else if (id == R.id.action_delete) {
            currentFragment.deleteSelected();
        } else if (id == R.id.menu_sort_by_az) {
            currentFragment.sortByName();
        } else if (id == R.id.menu_sort_by_za) {
            currentFragment.sortByNameDesc();
        } else if (id == R.id.menu_sort_by_size) {
            currentFragment.sortByValueDesc();
        } else if (id == R.id.action_go_to_playing) {
            // The playing screen opens only through the ad callback's "start_main_videolist" case,
            // and only when both service and currentVideo are set.
            if (playerState.service == null || playerState.currentVideo == null) {
                Toast.makeText(this, getString(R.string.no_video_playing), Toast.LENGTH_SHORT).show();
            } else {
                adManager.showInterstitialAd(0, "start_main_videolist", "0", true);
            }
        }
        // Always returns false, so the framework's default handling of the item still runs.
        return false;
    }

    /** Inflates the appropriate menu when preparing to display */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (!playerState.selectionMode) {
            if (AppPrefs.getInstance(this).isGridView()) {
                getMenuInflater().inflate(R.menu.setting_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.seeting_secondmwnu, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.multiselected_option, menu);
        }
        return true;
    }

    /** Recreates the fragment if a folder refresh was requested */
    @Override
    public void onResume() {
        super.onResume();
        if (playerState.pendingFolderRefresh) {
            currentFragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, currentFragment).commit();
        }
    }
}
