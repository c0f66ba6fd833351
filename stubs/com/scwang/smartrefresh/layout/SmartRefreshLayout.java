// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): holds one content view (its child).
// Dragging down while the content is at its top shows a spinner above it; let go past the spinner's height and
// the refresh listener runs until finishRefresh. Dragging up while the content is at its end, or scrolling a
// RecyclerView content to its end, shows a spinner below it and runs the load-more listener until finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Drives one content view through drag, release, refresh and load-more states, moving it and two
 * plain ProgressBar spinners with translationY; unlike the library, where the header and footer
 * can be set, this stub has no way to swap in another header or footer.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, DRAG_DOWN = 1, DRAG_UP = 2, REFRESHING = 3, LOADING = 4;
    /** content offset per pixel the finger moves */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int spinnerBand;
    private final int spinnerSize;
    private final ProgressBar header;
    private final ProgressBar footer;
    private View content;
    private int state = IDLE;
    private float offset;
    private float downY;
    private ValueAnimator animator;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    private boolean loadMoreWhenContentNotFull = true;

    private final Runnable finishRefresh = new Runnable() {
        @Override
        public void run() {
            if (state == REFRESHING) {
                state = IDLE;
                animateOffset(0);
            }
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        spinnerBand = (int) (60 * density);
        spinnerSize = (int) (32 * density);
        header = new ProgressBar(context);
        footer = new ProgressBar(context);
        header.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
        addView(header);
        addView(footer);
    }

    /** The first child added besides the spinners (from XML or in code) is the content. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // In this stub only the first other child becomes the content, and any later child is
        // never measured or laid out; the library can instead take a header and a footer given as
        // children in XML around the content.
        if (content != null || child == header || child == footer) {
            return;
        }
        content = child;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && state == IDLE && canLoadMore() && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** false: no load-more while the content is too short to scroll. */
    public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
    }

    /** true: load-more stops running until resetNoMoreData / setNoMoreData(false). */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void resetNoMoreData() {
        setNoMoreData(false);
    }

    @Override
    public void finishRefresh() {
        finishRefresh(0);
    }

    @Override
    public void finishRefresh(int delayed) {
        removeCallbacks(finishRefresh);
        postDelayed(finishRefresh, delayed);
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            animateOffset(0);
        }
    }

    private boolean canLoadMore() {
        return loadMoreListener != null && !noMoreData;
    }

    private boolean contentCanScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    /** Starts a drag when the finger has moved past the slop toward an end the content has reached. */
    private boolean startDragIfAllowed(float y) {
        float dy = y - downY;
        if (state != IDLE || Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && refreshListener != null && !contentCanScroll(-1)) {
            state = DRAG_DOWN;
        } else if (dy < 0 && canLoadMore() && !contentCanScroll(1)
                && (loadMoreWhenContentNotFull || contentCanScroll(-1))) {
            state = DRAG_UP;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        return true;
    }

    private void drag(float y) {
        float dy = (y - downY) * DRAG_RATE;
        setOffset(state == DRAG_DOWN ? Math.max(0, dy) : Math.min(0, dy));
    }

    private void release() {
        if (state == DRAG_DOWN && offset >= spinnerBand) {
            state = REFRESHING;
            animateOffset(spinnerBand);
            refreshListener.onRefresh(this);
        } else if (state == DRAG_UP && -offset >= spinnerBand) {
            startLoadMore();
        } else if (state == DRAG_DOWN || state == DRAG_UP) {
            state = IDLE;
            animateOffset(0);
        }
    }

    private void startLoadMore() {
        state = LOADING;
        animateOffset(-spinnerBand);
        loadMoreListener.onLoadMore(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfAllowed(event.getY())) {
                    drag(event.getY());
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == DRAG_DOWN || state == DRAG_UP || startDragIfAllowed(event.getY())) {
                    drag(event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void animateOffset(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content, and the spinner above or below it, by offset (down when positive). */
    private void setOffset(float offset) {
        this.offset = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        header.setTranslationY(offset);
        footer.setTranslationY(offset);
        // hidden spinners do not spin
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        int spinnerSpec = MeasureSpec.makeMeasureSpec(spinnerSize, MeasureSpec.EXACTLY);
        header.measure(spinnerSpec, spinnerSpec);
        footer.measure(spinnerSpec, spinnerSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        int spinnerLeft = (getWidth() - spinnerSize) / 2;
        int margin = (spinnerBand - spinnerSize) / 2;
        // above the top and below the bottom edge: shown only as the content moves away from that edge
        header.layout(spinnerLeft, top - spinnerBand + margin, spinnerLeft + spinnerSize, top - margin);
        footer.layout(spinnerLeft, bottom + margin, spinnerLeft + spinnerSize, bottom + spinnerBand - margin);
    }
}
