package cynevio.saxplayer.playvideo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cynevio.saxplayer.playvideo.AppUtil.AppPrefs;
import cynevio.saxplayer.playvideo.ads.AdManager;
import cynevio.saxplayer.playvideo.adapters.ChoiceAdapter;
import cynevio.saxplayer.playvideo.ui_custom.ChoiceItem;
import cynevio.saxplayer.playvideo.ui_custom.WrapContGridLayout;

import java.util.ArrayList;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * Activity for managing user settings such as background audio and theme color.
 */
public class Settings_Act extends BaseMediaActivity {

    AppPrefs appSettings;                    // App preferences manager
    PlayerState sharedPlayerState = PlayerState.getInstance(); // Singleton instance of playback state
    Switch backgroundAudioSwitch;            // Toggle for background audio playback
    AdManager adHelper;                      // Handles ad display
    LinearLayout adLayout;                   // Ad container view
    /**
     * Compared in onSupportNavigateUp() to decide whether the app must restart for a new theme.
     */
    int initialSetting;                      // Initial theme setting (used to detect change)
    RecyclerView colorList;                  // RecyclerView to display available themes
    ChoiceAdapter colorAdapter;              // Adapter for theme/color options

    /**
     * Builds the list of available color themes.
     */
    private ArrayList<ChoiceItem> buildColorOptions() {
        ArrayList<ChoiceItem> result = new ArrayList<>();
        // The second argument currently equals the list position, 0 to 9. Keep them aligned when
        // adding or reordering colors.
        result.add(new ChoiceItem(R.color.nice_green, 0));
        result.add(new ChoiceItem(R.color.nice_pink, 1));
        result.add(new ChoiceItem(R.color.nice_pink1, 2));
        result.add(new ChoiceItem(R.color.nice_pink2, 3));
        result.add(new ChoiceItem(R.color.nice_blue, 4));
        result.add(new ChoiceItem(R.color.nice_red, 5));
        result.add(new ChoiceItem(R.color.nice_pink3, 6));
        result.add(new ChoiceItem(R.color.nice_green1, 7));
        result.add(new ChoiceItem(R.color.nice_purple, 8));
        result.add(new ChoiceItem(R.color.nice_yellow, 9));
        return result;
    }

    /**
     * Handles the back button in the toolbar.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // A theme change only applies through a restart of StartActivity. If the theme is
        // unchanged, the screen just finishes.
        if (appSettings.getThemeColor() != initialSetting) {
            // Restart app with cleared task to reflect new theme
            Intent mainIntent = new Intent(this, StartActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK. Together
            // they drop the old activities, so none keep the old theme.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        }
        finish(); // Close this activity
        return true;
    }

    /**
     * Called when the back key is pressed; always returns to the start screen.
     */
    @Override
    public void onBackPressed() {
        // Unlike Up, this always starts StartActivity, whether or not the theme changed. It clears
        // the task as Up does, so no older screen keeps the old theme or stays stacked below.
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adHelper = new AdManager(this);
        adLayout = findViewById(R.id.rl_ads);
        adHelper.loadBannerByNetwork(adLayout); // Load banner ad if required

        appSettings = AppPrefs.getInstance(this);
        // Read once in onCreate. Changes made on this screen are measured against this value.
        initialSetting = appSettings.getThemeColor(); // Store initial theme setting

        backgroundAudioSwitch = (Switch) findViewById(R.id.backgroundAudioSwitch);
        // Set before the listener is attached, so restoring the saved state does not call reset()
        // or stopPlayback().
        backgroundAudioSwitch.setChecked(appSettings.isBackgroundAudioEnabled()); // Set switch state based on preference

        // Listener for background audio toggle
        backgroundAudioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PlayerState state = sharedPlayerState;
            if (isChecked) {
                // The player state is updated before the preference is saved.
                state.reset();
            } else {
                state.stopPlayback();
            }
            appSettings.setBackgroundAudioEnabled(isChecked); // Save preference
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Setup RecyclerView for color themes
        colorList = (RecyclerView) findViewById(R.id.recyclerView);
        colorAdapter = new ChoiceAdapter(this);
        // Five columns, so the ten colors form two rows.
        WrapContGridLayout mLayoutManager = new WrapContGridLayout(this, 5); // 5 columns
        colorList.setLayoutManager(mLayoutManager);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setItems(buildColorOptions()); // Populate with color choices
    }
}
