/*
 * A Fragment subclass that adds no behavior; onCreate only calls the superclass.
 */
package cynevio.saxplayer.playvideo.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
