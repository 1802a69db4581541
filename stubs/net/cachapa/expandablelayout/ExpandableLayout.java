package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExpandableLayout of net.cachapa:expandablelayout, which is not served. It holds
 * only the members the app calls: toggle and setOnExpansionUpdateListener.
 *
 * It starts collapsed (gone). toggle expands it when it is collapsed or collapsing, and collapses
 * it otherwise, animating its height between 0 and its content's height over 300 ms. The listener
 * hears every step with the fraction shown (0 to 1) and the state: 0 collapsed, 1 collapsing,
 * 2 expanding, 3 expanded.
 */
public class ExpandableLayout extends FrameLayout {
    private static final int COLLAPSED = 0;
    private static final int COLLAPSING = 1;
    private static final int EXPANDING = 2;
    private static final int EXPANDED = 3;

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    private float expansion = 0f;
    private int state = COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        boolean expand = state == COLLAPSED || state == COLLAPSING;
        if (animator != null) {
            animator.cancel();
        }
        float target = expand ? 1f : 0f;
        int moving = expand ? EXPANDING : COLLAPSING;
        int done = expand ? EXPANDED : COLLAPSED;
        state = moving;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            setExpansion(fraction, fraction == target ? done : moving);
        });
        animator.start();
    }

    private void setExpansion(float fraction, int newState) {
        expansion = fraction;
        state = newState;
        setVisibility(state == COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) {
            listener.onExpansionUpdate(fraction, state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
