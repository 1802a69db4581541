/*
 * Maps page positions to fresh status fragments and string-resource titles, with tabCount alone
 * setting how many pages exist. Both switches send every position from 2 up to the download page.
 */
package cynevio.saxplayer.playvideo.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cynevio.saxplayer.playvideo.status.fragment.AllStatusFragment;
import cynevio.saxplayer.playvideo.status.fragment.ImageStatusFragment;
import cynevio.saxplayer.playvideo.status.fragment.VideoStatusFragment;

import watch.hd.videoquality.invideos.playerapp.R;

/**
 * The status saver's pages: image (ImageStatusFragment), video (VideoStatusFragment) and
 * download (AllStatusFragment, what was saved under the "status" folder).
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private int tabCount;
    private Context context;

    public TabPagerAdapter(FragmentManager fragmentManager, int tabCount, Context context) {
        // Only the page on screen is resumed; pages kept alongside it stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager has no fragment for that position yet, so each call
        // builds a new instance.
        switch (position) {
            case 0:
                return new ImageStatusFragment();
            case 1:
                return new VideoStatusFragment();
            default:
                return new AllStatusFragment();
        }
    }

    @Override
    public int getCount() {
        // Taken as given; with a count above 3, the extra pages repeat AllStatusFragment and the
        // download title.
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.image);
            case 1:
                return context.getString(R.string.video);
            default:
                return context.getString(R.string.download);
        }
    }
}
