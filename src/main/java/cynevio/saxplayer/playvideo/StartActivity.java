/*
 * Main browsing screen built on BaseMediaActivity. It shows a toolbar, a banner ad, a navigation
 * drawer and a bottom bar tied to one NavController. Once storage permissions are held it puts the
 * folder list fragment in the nav host. A view intent for a video becomes a one-item queue that
 * plays either at once or, if the service is not yet connected, through PlayerState.pendingPlay
 * and the base class's connection callback. The options menu opens search, settings via an
 * interstitial, sorting on the current fragment, and the now-playing screen.
 */
package cynevio.saxplayer.playvideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.AppUtil.AppUtils;
import cynevio.saxplayer.playvideo.Models.VideoItem;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ads.DownloadListener;
import cynevio.saxplayer.playvideo.fragment.FragmentFolderList;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

public class StartActivity extends BaseMediaActivity {
    AdManager adManager;
    LinearLayout adContainer;
    Toolbar toolbar;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavView;
    private CoordinatorLayout contentView;
    private NavController navController;
    private AppBarConfiguration appBarConfig;

    /**
     * Reacts only to the setting placement, which onOptionsItemSelected requests through the
     * interstitial.
     */
    DownloadListener adListener = new DownloadListener() {
        @Override
        public final void onStatusChanged(int position, String placement, String value) {
            if (!placement.equals("setting")) {
                return;
            }
            startActivity(new Intent(StartActivity.this, Settings_Act.class));
        }
    };

    private void setupDrawer() {
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Shrinks the content and slides it along with the opening drawer.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset runs from 0 when closed to 1 when open, so the content shrinks to
                // about 0.85 of its size when the drawer is fully open.
                float scaleFactor = 0.14999998F * slideOffset;
                contentView.setScaleX(1.0f - scaleFactor);
                contentView.setScaleY(1.0f - scaleFactor);
                // Scaling about the centre pulls the left edge in by width × scale / 2, and
                // subtracting that keeps the left edge at the drawer's right edge. With a 300 px
                // drawer, 1000 px content and offset 1, the translation is 300 − 1000 × 0.15 / 2 =
                // 225, and the left edge lands at 75 + 225 = 300.
                float translationX = (drawerView.getWidth() * slideOffset) - (contentView.getWidth() * scaleFactor / 2);
                contentView.setTranslationX(translationX);
            }
        });
    }

    private void setupViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        bottomNavView = findViewById(R.id.bottom_nav_view);
        contentView = findViewById(R.id.content_view);

        // On these top-level destinations the toolbar shows the drawer icon instead of an Up
        // arrow.
        AppBarConfiguration.Builder builder = new AppBarConfiguration.Builder(
                R.id.nav_home,
                R.id.nav_allvideo,
                R.id.nav_allsong,
                R.id.nav_whatspp,
                R.id.nav_download,
                R.id.nav_videolock,
                R.id.bottom_home,
                R.id.bottom_video,
                R.id.bottom_song,
                R.id.bottom_whatsp
        );
        builder.setDrawerLayout(drawerLayout);
        appBarConfig = builder.build();

        // null keeps the menu icons in their own colours rather than tinting them.
        navigationView.setItemIconTintList(null);

        // The drawer and the bottom bar both drive this controller, so an item in either navigates
        // the nav host.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfig);
        NavigationUI.setupWithNavController(navigationView, navController);
        NavigationUI.setupWithNavController(bottomNavView, navController);

        setupDrawer();
    }

    /**
     * NO_ANIMATION suppresses the window transition into the search screen.
     */
    public static void openSearch(Activity activity) {
        Intent intent = new Intent(activity, Search.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When the first call returns false, the base onSupportNavigateUp() finishes this activity.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.nav_host_fragment), appBarConfig) || super.onSupportNavigateUp();
    }

    @Override
    protected void onPermissionsGranted() {
        // Places currentFragment in the nav host container with a manual transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_host_fragment, currentFragment);
        fragmentTransaction.commit();
    }

    public void showFolderFragment() {
        // The new instance replaces the old one and becomes the target of sort and orientation
        // calls.
        currentFragment = new FragmentFolderList();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_host_fragment, currentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise Back goes to Dashboard instead of the previous
        // activity and closes this one.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            startActivity(new Intent(this, Dashboard.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already started and bound the playback service.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        toolbar = findViewById(R.id.toolbar1);
        // Set before the permission check, because onPermissionsGranted may run right away and add
        // it.
        currentFragment = new FragmentFolderList();

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(AppPrefs.getInstance(this).getThemeColor());

        adManager = new AdManager(this, adListener);
        adContainer = findViewById(R.id.rl_ads);
        adManager.loadBannerByNetwork(adContainer);

        AppUtils.init(getApplicationContext());
        // Before Marshmallow, storage is granted at install, so the fragment is added straight
        // away.
        if (AppUtils.isAtLeastMarshmallow()) {
            requestStoragePermissions();
        } else {
            onPermissionsGranted();
        }

        // The intent's data URI string becomes the path of a single-item queue that replaces the
        // previous queue.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            String path = getIntent().getData().toString();
            playerState.currentVideo = new VideoItem();
            playerState.currentVideo.setPath(path);
            playerState.currentVideo.setTitle(AppUtils.getFileName(path));
            playerState.queue = new ArrayList<>();
            playerState.queue.add(playerState.currentVideo);
            // The bind started in super.onCreate connects asynchronously, so a first launch
            // usually takes the pendingPlay path. PlayerState is process-wide, so an earlier
            // screen may already have set the service.
            if (playerState.service == null) {
                playerState.pendingPlay = true;
            } else {
                playerState.service.prepareAndPlay(0, false);
                checkOverlayPermission(this, true);
                finish();
            }
        }

        // Counts launches of this screen in preferences.
        int openCount = AppPrefs.getInstance(this).getOpenCount();
        AppPrefs.getInstance(this).setOpenCount(openCount + 1);
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.secound_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_search) {
            // On Marshmallow and later without READ permission, the search item does nothing.
            if (!AppUtils.isAtLeastMarshmallow() || AppUtils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openSearch(this);
            }
        }
        // Settings goes through the interstitial, and adListener starts Settings_Act for the
        // setting placement.
        if (itemId == R.id.action_setting) {
            adManager.showInterstitialAd(0, "setting", "0", true);
        } else if (itemId == R.id.menu_sort_by_az) {
            currentFragment.sortByName();
        } else if (itemId == R.id.menu_sort_by_za) {
            currentFragment.sortByNameDesc();
        } else if (itemId == R.id.menu_sort_by_total_videos) {
            currentFragment.sortByValueDesc();
        } else if (itemId == R.id.action_go_to_playing) {
            // Needs both a connected service and a current video; otherwise a toast is shown.
            if (playerState.service == null || playerState.currentVideo == null) {
                Toast.makeText(this, getString(R.string.no_video_playing), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(this, PlayingVideos.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay_x);
            }
        }
        // Returns false for every item, handled or not.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed, so the list is rebuilt only on the first resume after it was set.
        if (playerState.pendingFolderRefresh && currentFragment != null) {
            playerState.pendingFolderRefresh = false;
            showFolderFragment();
        }
    }
}
