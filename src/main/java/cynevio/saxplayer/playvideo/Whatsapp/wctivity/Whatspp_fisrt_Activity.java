/*
 * Hosts three tabs, image, video and download, in a ViewPager, after recording which WhatsApp
 * variants are present, and gates its pages on the write-external-storage permission. onCreate
 * loads a banner ad, stores the status type, builds the tabs and an adapter, and links tab taps
 * and page swipes in both directions. It then asks for the permission through Dexter with this
 * activity as listener. A grant rebuilds the adapter. A denial shows a dialog that exits, asks
 * again, or opens the app's settings screen, whose result restarts the same check in
 * onActivityResult.
 */
package cynevio.saxplayer.playvideo.Whatsapp.wctivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import cynevio.saxplayer.playvideo.StartActivity;
import cynevio.saxplayer.playvideo.Whatsapp.Util.SettingsStore;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.ui.adapter.TabPagerAdapter;

import watch.hd.videoquality.invideos.playerapp.R;

public class Whatspp_fisrt_Activity extends AppCompatActivity implements PermissionListener {


    LinearLayout adLayout;
    AdManager adsManager;
    private TabLayout tabLayout;
    private String[] tabTitles;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SettingsStore settings;
    /**
     * Request code that ties the settings screen's result back to onActivityResult.
     */
    private final int settingsRequestCode = 1;


    /**
     * Writes the status choice under the settings' choice key: "wball" when hasWhatsApp and
     * hasWhatsAppBusiness are both true, "w" when only hasWhatsApp is, "wb" when only
     * hasWhatsAppBusiness is. With both false nothing is written, so any earlier stored choice
     * stays. commit writes synchronously, so the value is stored before onCreate builds the tabs
     * and adapter.
     */
    public void saveStatusType()
    {
        if (this.settings.hasWhatsApp() && this.settings.hasWhatsAppBusiness())
        {
            this.settings.editor.putString(this.settings.choiceKey, "wball");
            this.settings.editor.commit();
            return;
        }
        if (this.settings.hasWhatsApp())
        {
            this.settings.editor.putString(this.settings.choiceKey, "w");
            this.settings.editor.commit();
            return;
        }
        if (this.settings.hasWhatsAppBusiness())
        {
            this.settings.editor.putString(this.settings.choiceKey, "wb");
            this.settings.editor.commit();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts StartActivity without calling super, so this activity is not finished and stays
        // beneath the new one.
        startActivity(new Intent(this, StartActivity.class));
    }



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_whatspp_first);
        this.adsManager = new AdManager(this);
        this.adLayout = (LinearLayout) findViewById(R.id.rl_ads);
        this.adsManager.loadBannerByNetwork(this.adLayout);
        this.settings = new SettingsStore(this);
        this.settings.init();
        saveStatusType();
        this.tabTitles = new String[]{getResources().getString(R.string.image), getResources().getString(R.string.video), getResources().getString(R.string.download)};
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        for (int i = 0; i < 3; i++) {
            TabLayout tabLayout = this.tabLayout;
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(this.tabTitles[i]);
            tabLayout.addTab(tab);
        }
        // Narrow every tab except the last one
        ViewGroup linearLayout = (ViewGroup) this.tabLayout.getChildAt(0);
        // The bound stops one short of the child count. With three tabs only indices 0 and 1 get
        // weight 0, width 10 and end margin 15, and the last tab keeps its layout weight.
        for (int i2 = 0; i2 < linearLayout.getChildCount() - 1; i2++) {
            View childAt = linearLayout.getChildAt(i2);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
            layoutParams.weight = 0.0f;
            layoutParams.setMarginEnd(15);
            layoutParams.setMarginEnd(15);
            layoutParams.width = 10;
            childAt.setLayoutParams(layoutParams);
            this.tabLayout.requestLayout();
        }
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Pages show before the permission result arrives; onPermissionGranted swaps in a fresh
        // adapter with the same tab count of three.
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount(), this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Swipes move the tab indicator, and the listener below moves the pager when a tab is
        // tapped, keeping both in step.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Whatspp_fisrt_Activity.this.viewPager.setCurrentItem(tab.getPosition());
            }
        });
        // Dexter reports back through this activity's listener methods, onPermissionGranted or
        // onPermissionDenied.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(this).check();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        // Captured as final so the positive button's click listener can still read it after the
        // dialog opens.
        final boolean permanentlyDenied = permissionDeniedResponse.isPermanentlyDenied();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.pleas_allow_permission));
        builder.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so the dialog only closes through one of its two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity.
                Whatspp_fisrt_Activity.this.finishAffinity();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.allow_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The system no longer asks once the permission is denied for good, so the app's
                // settings screen opens instead; the result returns to onActivityResult.
                if (permanentlyDenied) {
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())), settingsRequestCode);
                    return;
                }
                // Not yet permanently denied, so the system prompt can still appear, and its
                // result returns to the same listener methods.
                Dexter.withActivity(Whatspp_fisrt_Activity.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(Whatspp_fisrt_Activity.this).check();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings screen the check runs again: a grant there rebuilds the pages,
        // and a permission still denied brings the dialog back.
        if (settingsRequestCode == requestCode) {
            Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(this).check();
        }
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        // Replacing the adapter rebuilds the pages created in onCreate, now that the permission is
        // held.
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount(), this);
        this.viewPager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        // No custom rationale is shown; the token lets the system permission prompt go ahead.
        permissionToken.continuePermissionRequest();
    }
}
