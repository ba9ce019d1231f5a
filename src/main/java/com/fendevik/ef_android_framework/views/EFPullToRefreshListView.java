/*
 * A ListView with pull-to-refresh. Invisible header rows sit above the data and it keeps its
 * resting position scrolled past them. Headers are a top padding view, the pull indicator and a
 * fixed spacer; footers are a spacer and a bottom padding view. Touch and scroll callbacks read
 * how far the headers are showing and move a state machine from pull to release to refreshing. The
 * owner must call onRefreshComplete or checkScrollable after a refresh to go back to the pull
 * state. Bottom padding is resized so that even a short list can scroll far enough to hide the
 * indicator.
 */
package com.fendevik.ef_android_framework.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevik.ef_android_framework.utilities.EFScreenHelper;
import com.fendevik.pokerthis.R;

public class EFPullToRefreshListView extends ListView
        implements AbsListView.OnScrollListener {

    /**
     * Refresh states. The field starts at 0, matching none of them, which is what lets resetHeader
     * in init run its body.
     */
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /**
     * List position of the spacer header. Selecting it hides the top padding view (0) and the
     * indicator (1), which is the resting position.
     */
    private static final int FIRST_ITEM = 2;

    private EFPullToRefreshView mPullToRefreshView;
    /**
     * Measured once in init and used as a fixed height in the padding maths.
     */
    private int mPullToRefreshViewHeight;

    private int mAestheticPadding;

    private int mRefreshState;
    private OnRefreshListener mOnRefreshListener;
    private OnScrollListener mOnScrollListener;
    private LayoutInflater mInflater;
    private TextView mTopPaddingView;
    private TextView mBottomPaddingView;

    /**
     * Y of the last ACTION_DOWN; drag padding is measured from here.
     */
    private int mLastMotionY;
    /**
     * Set when a fling reaches the headers, so later fling frames keep snapping back to the
     * resting position until the next touch or until scrolling goes idle.
     */
    private boolean mBounceHack;
    private int mCurrentScrollState;

    public EFPullToRefreshListView(Context context)
    {
        super(context);
        init(context);
    }

    public EFPullToRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public EFPullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener)
    {
        mOnRefreshListener = onRefreshListener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener)
    {
        // The outside listener is only stored; this list stays its own scroll listener (see init)
        // and passes each event on.
        mOnScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int y = (int) event.getY();
        mBounceHack = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }

                // Lifting the finger while the indicator shows either starts a refresh, when the
                // drag went past the indicator so the top padding row shows, or snaps back to the
                // resting position.
                if (pullViewVisible() && mRefreshState != REFRESHING) {
                    if (pulledPastThreshold()) {
                        refreshHeader();
                    } else {
                        resetHeader();
                        scrollTop();
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // While dragging beyond the indicator, the top padding view grows with the finger
                // to give the pull its stretch.
                if (pulledPastThreshold()) {
                    applyHeaderPadding(event);
                }

                break;
        }

        // Every event still goes to ListView so normal scrolling and clicks keep working.
        return super.onTouchEvent(event);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // During a touch drag the indicator's state follows how far the headers show: position 0
        // visible means release, otherwise pull.
        if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && mRefreshState != REFRESHING) {
            if (pullViewVisible()) {
                if (pulledPastThreshold()) {
                    releaseHeader();
                } else {
                    resetHeader();
                }
            }
        } else if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING && pullViewVisible()
                && mRefreshState != REFRESHING) {
            scrollTop();             // so we don't see lists special effects
            mBounceHack = true;
        } else if (mBounceHack && mCurrentScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            scrollTop();
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        mCurrentScrollState = scrollState;

        if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mBounceHack = false;
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Header and footer order matters: positions 0 to 2 are the top padding, indicator and spacer,
     * which FIRST_ITEM and the visibility checks depend on.
     */
    private void init(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTopPaddingView = new TextView(getContext());
        addHeaderView(mTopPaddingView);

        mPullToRefreshView = (EFPullToRefreshView) mInflater.inflate(R.layout.view_pull_to_refresh, this, false);
        addHeaderView(mPullToRefreshView);

        // Measured by hand because the view is not laid out yet; its height is needed for the
        // padding maths.
        measureView(mPullToRefreshView);
        mPullToRefreshViewHeight = mPullToRefreshView.getMeasuredHeight();

        mAestheticPadding = (int)EFScreenHelper.dpToPx(getResources(), 20);

        TextView aestheticPaddingView = new TextView(getContext());
        aestheticPaddingView.setHeight(mAestheticPadding);
        addHeaderView(aestheticPaddingView);

        aestheticPaddingView = new TextView(getContext());
        aestheticPaddingView.setHeight(mAestheticPadding);
        addFooterView(aestheticPaddingView);

        mBottomPaddingView = new TextView(getContext());
        addFooterView(mBottomPaddingView);

        resetHeader();
        // super is called because this class's own setOnScrollListener only stores an outside
        // listener.
        super.setOnScrollListener(this);
    }

    /**
     * For use after the list's data changes: ends any refresh, returns to the resting position,
     * then after the next layout pass pads the bottom so the list can still scroll past the
     * headers.
     */
    public void checkScrollable()
    {
        onRefreshComplete();

        if (pullViewVisible()) {
            scrollTop();
        }

        // Let the recycler reset before checking
        post(new Runnable()
        {
            @Override public void run()
            {
                forceScrollable();

                if (pullViewVisible()) {
                    scrollTop();
                }
            }
        });
    }

    /**
     * Three cases. If the last row is visible, the list is short, so bottom padding is grown until
     * it reaches list height plus indicator and spacer height: with a height of 800, 120 + 40
     * unscrollable and padding starting at 500, the padding becomes 460. If the indicator shows
     * but the end does not, padding grows by the indicator's bottom edge. Otherwise, if the
     * padding starts beyond that total, it is set to 0.
     */
    private void forceScrollable()
    {
        if (this.getLastVisiblePosition() == this.getCount() - 1) {
            int listHeight = this.getHeight();
            int paddingTop = mBottomPaddingView.getTop();
            int unscrollableHeight = mPullToRefreshViewHeight + mAestheticPadding;

            if (paddingTop < listHeight + unscrollableHeight) {
                int paddingHeight = listHeight + unscrollableHeight - paddingTop;

                mBottomPaddingView.setHeight(paddingHeight);
            }
        } else if(pullViewVisible()) {
            int totalPaddingHeight = mBottomPaddingView.getHeight() + mPullToRefreshView.getBottom();
            mBottomPaddingView.setHeight(totalPaddingHeight);
        } else {
            int listHeight = this.getHeight();
            int paddingTop = mBottomPaddingView.getTop();
            int unscrollableHeight = mPullToRefreshViewHeight + mAestheticPadding;

            if (paddingTop > listHeight + unscrollableHeight) {
                mBottomPaddingView.setHeight(0);
            }
        }
    }

    private boolean pulledPastThreshold()
    {
        // True only when position 0, the top padding view, is on screen, meaning the drag went
        // past the whole indicator.
        return getFirstVisiblePosition() < FIRST_ITEM - 1;
    }

    private boolean pullViewVisible()
    {
        // True when the top padding view or the indicator is on screen.
        return getFirstVisiblePosition() < FIRST_ITEM;
    }

    /**
     * Each of these three transitions acts only on a real state change, so repeated scroll
     * callbacks do not restart the indicator's animations or fire onRefresh more than once.
     */
    private void resetHeader()
    {
        if (mRefreshState != PULL_TO_REFRESH) {
            mRefreshState = PULL_TO_REFRESH;
            resetHeaderPadding();
            mPullToRefreshView.pull();
        }
    }

    public void releaseHeader()
    {
        if (mRefreshState != RELEASE_TO_REFRESH) {
            mRefreshState = RELEASE_TO_REFRESH;
            mPullToRefreshView.release();
        }
    }

    public void refreshHeader()
    {
        if (mRefreshState != REFRESHING) {
            mRefreshState = REFRESHING;
            // The drag stretch is removed so the indicator sits at its normal height while
            // loading.
            resetHeaderPadding();
            mPullToRefreshView.refresh();

            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh();
            }
        }
    }

    private void applyHeaderPadding(MotionEvent ev)
    {
        int historySize = ev.getHistorySize();

        for (int p = 0; p < historySize; p++) {
            if (isVerticalFadingEdgeEnabled()) {
                setVerticalScrollBarEnabled(false);
            }

            int historicalY = (int) ev.getHistoricalY(p);
            // The drag beyond the indicator is damped by 1.7: from a down at 100 with a 120-pixel
            // indicator, a finger at 400 gives (400-100-120)/1.7 = 105 pixels of padding. Values
            // below zero give 0. Each historical sample overwrites the last, so the oldest pending
            // sample decides the height.
            int paddingHeight = (int) ((historicalY - mLastMotionY - mPullToRefreshViewHeight) / 1.7);

            mTopPaddingView.setHeight(Math.max(paddingHeight, 0));
        }
    }

    private void resetHeaderPadding()
    {
        mTopPaddingView.setHeight(0);
    }

    /**
     * Returns to the pull state and, if the indicator is still on screen, scrolls back to the
     * resting position so it is hidden again.
     */
    public void onRefreshComplete()
    {
        resetHeader();

        // If refresh view is visible when loading completes, scroll down to
        // the next item.
        if (pullViewVisible()) {
            invalidateViews();
            scrollTop();
        }
    }

    private void scrollTop()
    {
        setSelection(FIRST_ITEM);
    }

    /**
     * A positive fixed height is measured exactly; MATCH_PARENT, WRAP_CONTENT or a missing height
     * is measured unbounded, so the view gets its natural height.
     */
    private void measureView(View view)
    {
        ViewGroup.LayoutParams p = view.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;

        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * onRefresh runs once each time the list enters the refreshing state.
     */
    public interface OnRefreshListener
    {
        public void onRefresh();
    }
}
