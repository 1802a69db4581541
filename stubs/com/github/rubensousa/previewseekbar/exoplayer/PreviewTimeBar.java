package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PreviewTimeBar of previewseekbar-exoplayer, which is not served (previewseekbar
 * itself is). It holds only the members the app calls; ExoPlayer's DefaultTimeBar draws the bar,
 * scrubs and takes addListener, setPosition and setDuration.
 *
 * While the user scrubs, the frame named by app:previewFrameLayout is shown, the PreviewLoader is
 * asked for the frame at the scrub position, and the PreviewBar scrub listeners hear start, move
 * and stop. This bar is no PreviewBar, so those listeners get null for it.
 */
public class PreviewTimeBar extends DefaultTimeBar {
    private final List<PreviewBar.OnScrubListener> scrubListeners = new ArrayList<>();
    private PreviewLoader previewLoader;
    private int previewFrameId = View.NO_ID;
    private long duration;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("previewFrameLayout".equals(attrs.getAttributeName(i))) {
                    previewFrameId = attrs.getAttributeResourceValue(i, View.NO_ID);
                }
            }
        }
        super.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                showPreviewFrame(true);
                for (PreviewBar.OnScrubListener listener : scrubListeners) {
                    listener.onScrubStart(null);
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (previewLoader != null) {
                    previewLoader.loadPreview(position, duration);
                }
                for (PreviewBar.OnScrubListener listener : scrubListeners) {
                    listener.onScrubMove(null, (int) position, true);
                }
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                showPreviewFrame(false);
                for (PreviewBar.OnScrubListener listener : scrubListeners) {
                    listener.onScrubStop(null);
                }
            }
        });
    }

    /**
     * The frame is looked up in the window each time, so it may sit anywhere on the screen.
     */
    private void showPreviewFrame(boolean show) {
        if (previewFrameId == View.NO_ID) return;
        View frame = getRootView().findViewById(previewFrameId);
        if (frame != null) {
            frame.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        this.duration = duration;
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    public void addOnScrubListener(PreviewBar.OnScrubListener listener) {
        scrubListeners.add(listener);
    }
}
