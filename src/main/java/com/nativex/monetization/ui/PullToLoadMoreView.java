/*
 * Scrolls its children vertically between scrollTop and scrollBottom using drags, flings run by a
 * Scroller, and a pull past scrollBottom that drives a footer. Touch events go through
 * onInterceptTouchEvent and onTouchEvent, which move the view and ask checkPullToRefresh how far
 * the content sits beyond scrollBottom. On release, scrollAfterPullToRefresh either flings,
 * springs back, or puts the footer into loading and calls the load-more listener. computeScroll
 * advances each Scroller frame and springs a fling back inside the bounds. showProgress swaps all
 * content for a spinner and blocks scrolling until it is hidden.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nativex.monetization.custom.views.CustomProgressBar;
import com.nativex.monetization.manager.DensityManager;
import com.nativex.monetization.theme.ThemeElementTypes;
import com.nativex.monetization.theme.ThemeManager;

import java.lang.reflect.Field;

public abstract class PullToLoadMoreView extends ViewGroup {
    public static final int ID_LOAD_MORE = 2142;
    public static final int ID_LOAD_MORE_VISIBLE_PART = 433;
    public static final int ID_LOAD_MORE_TEXT = 324;
    public static final int ID_LOAD_MORE_ARROW = 231;
    /**
     * Set once a drag passes the touch slop, or when a touch lands during a running scroll; while
     * true, onInterceptTouchEvent takes every move from the children.
     */
    protected boolean scrolling = false;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private Scroller scroller;
    private int touchSlop;
    private boolean flinging = false;
    /**
     * Drags stop at scrollTop; beyond scrollBottom lies the pull area, reachable only while the
     * footer is visible.
     */
    protected int scrollTop = 0;
    protected int scrollBottom = 0;
    /**
     * Set to true here whenever children are added, removed, hidden or shown.
     */
    protected boolean remeasureChildren = true;
    protected boolean remeasureLoadMore = true;
    protected boolean checkScrollPosition = false;
    protected LoadMoreView loadMore;
    protected View.OnClickListener loadMoreListener;
    private int flingMinimumVelocity;
    private int flingMaximumVelocity;
    protected boolean progressShown = false;
    public static final int ID_LOAD_MORE_PROGRESS = 1122;
    protected CustomProgressBar progress;
    /**
     * Defaults replaced by setMessages; the footer reads them each time its state changes.
     */
    private String releaseMessage="Release to load more offers";
    private String pullMessage="Pull up to load more offers";
    private String loadingMessage="Loading ...";

    /**
     * Pixels beyond scrollBottom needed to arm a load: with scrollBottom 1000, a scroll Y of 1250
     * is 250 past, which is over 200, so release loads. It also caps the arrow size in dp.
     */
    protected int pullToRefreshTreshold = 200;

    /**
     * PROGRESS_MAX_SIZE converted to pixels by DensityManager in init.
     */
    protected int progressMaxSize;

    public PullToLoadMoreView(Context context) {
        super(context);
        init();
    }

    public PullToLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }


    /**
     * Reads the system touch slop and fling velocity limits, which the touch handlers compare
     * against in pixels.
     */
    private void init() {
       final ViewConfiguration configuration = ViewConfiguration.get(getContext());
       touchSlop = configuration.getScaledTouchSlop();
       flingMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
       flingMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
       scroller = new Scroller(getContext());
       setVerticalScrollBarEnabled(true);
       progressMaxSize=DensityManager.getDIP(getContext(),PROGRESS_MAX_SIZE);
       // Any failure in the reflective lookup is swallowed, so construction continues without the
       // styled scroll bar attributes.
       try{
           // Scrollbar attributes are only reachable through the internal styleable class
           final Class<?> stylesClass = Class.forName("com.android.internal.R$styleable");
           final Field scrollViewAttributesField = stylesClass.getField("ScrollView");
           scrollViewAttributesField.setAccessible(true);
           final int[] scrollViewAttributes = (int[]) scrollViewAttributesField.get(null);
           final TypedArray a = getContext().getTheme().obtainStyledAttributes(scrollViewAttributes);
           initializeScrollbars(a);
           a.recycle();
       } catch (Exception e) {

       }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Scrollable distance plus the viewport: scrollTop 0, scrollBottom 800 and height 500 give
        // 1300, so the thumb covers 500/1300 of the track.
        return scrollBottom-scrollTop+getHeight();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once dragging has begun, every later move belongs to this view, not to a child.
        if ((action == MotionEvent.ACTION_MOVE) && (scrolling)) return true;

        if (!progressShown) {
            final float y = ev.getY();
            switch(action){
                case MotionEvent.ACTION_DOWN:{
                    lastTouchY = y;
                    // A touch that lands during a running fling or spring-back is taken by this
                    // view so onTouchEvent can stop the motion, rather than handing a tap to a
                    // child.
                    scrolling = !scroller.isFinished();
                    return scrolling;
                }
                case MotionEvent.ACTION_MOVE:{
                    final int yDiff = (int)Math.abs(y - lastTouchY);
                    // Only vertical travel beyond the slop counts as a drag, so taps and small
                    // jitter still reach the children.
                    if (yDiff>touchSlop) {
                        scrolling = true;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    scrolling = false;
                    break;
                }
            }
        }
        else {
            // While the spinner is shown nothing is intercepted; onTouchEvent still swallows
            // events that reach it.
            scrolling = false;
        }

        return scrolling;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // In progress mode any animation is stopped and events are consumed, so the hidden content
        // cannot move.
        if (progressShown) {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrolling = false;
            return true;
        }
        // Down events that touch a screen edge are declined, so this view gets no later events of
        // that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        // One tracker per gesture: created lazily here and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:{
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                flinging = false;
                awakenScrollBars();
                lastTouchY=y;
                break;
            }
            case MotionEvent.ACTION_UP:{
                PullToRefreshState pullState = checkPullToRefresh();
                // Velocity in pixels per second (unit 1000 ms), capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, flingMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();

                // A fling needs no pull into the footer area, enough speed, children and a
                // position strictly inside the bounds. A slow release inside the bounds takes the
                // else branch with NOT_PULLED, which only resets the footer.
                if ((pullState == PullToRefreshState.NOT_PULLED) && (Math.abs(initialVelocity) > flingMinimumVelocity) && (getChildCount() > 0)) {
                    if ((getScrollY() > scrollTop) && (getScrollY() < scrollBottom)) {
                        flinging = true;
                        // Finger moving up gives negative velocity, while the content must move
                        // toward a larger scroll Y, hence the sign flip.
                        fling(-initialVelocity);
                    }
                }
                else {
                    scrollAfterPullToRefresh(pullState);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                // A parent took the gesture over: spring back as after a short pull, with no
                // fling and no load.
                scrollAfterPullToRefresh(checkPullToRefresh() == PullToRefreshState.NOT_PULLED ? PullToRefreshState.NOT_PULLED : PullToRefreshState.BOTTOM_PULLED);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Positive when the finger moves up: lastTouchY 300 and y 280 give 20, scrolling
                // 20 pixels further down the content.
                int deltaY = (int)(lastTouchY-y);
                lastTouchY=y;

                // No pull area above scrollTop; the view is pinned there.
                if ((deltaY < 0) && (getScrollY() + deltaY <= scrollTop)) {
                    scrollTo(0, scrollTop);
                }
                else if (((loadMore==null)||(loadMore.getVisibility()==GONE))&&(getScrollY() + deltaY >= scrollBottom)) {
                    scrollTo(0, scrollBottom);
                }
                else {
                    scrollBy(0, deltaY);
                    // Each drag step updates the footer label and arrow to match the current pull
                    // depth.
                    movePullToRefresh(checkPullToRefresh());
                }
                break;
            }
        }
        return true;
    }

    /**
     * BOTTOM_RELEASE_TO_REFRESH has no break, so it continues into BOTTOM_PULLED. The view springs
     * back to scrollBottom over 500 ms, and pullNotEnought leaves the loading text because
     * refreshing is already true.
     */
    private void scrollAfterPullToRefresh(PullToRefreshState pullState) {
        switch (pullState) {
            case BOTTOM_RELEASE_TO_REFRESH: {
                if (loadMore != null) {
                    loadMore.refreshing();
                }
                onPullToRefreshBottom();
            }
            case BOTTOM_PULLED:{
                scrollSmoothTo(scrollBottom, 500, false);
                if (loadMore != null) {
                    loadMore.pullNotEnought();
                }
                break;
            }
            default:{
                if (loadMore != null) {
                    loadMore.reset();
                }
            }
        }
    }


    /**
     * Passes the footer as the clicked view to the listener registered by addLoadMore.
     */
    public void onPullToRefreshBottom() {
        if (loadMoreListener != null) {
            loadMoreListener.onClick(loadMore);
        }
    }


    public void fling(int velocityY) {
        fling(velocityY, true);
    }

    /**
     * Y limits are left unbounded; computeScroll stops the fling at the bounds and springs it
     * back.
     */
    public void fling(int velocityY, boolean awakenScrollbars) {
        if (getChildCount() > 0) {
            scroller.abortAnimation();
            scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
            if (awakenScrollbars) {
                awakenScrollBars(scroller.getDuration());
            }
            postInvalidate();
        }
    }

    /**
     * Clearing flinging keeps computeScroll from aborting at the bounds or adding its own rebound;
     * the animation covers position minus the current Y.
     */
    public void scrollSmoothTo(int position, int duration,boolean awakenScrollbars){
        flinging=false;
        scroller.abortAnimation();
        scroller.startScroll(0, getScrollY(), 0,position-getScrollY(),duration);
        if (awakenScrollbars) {
            awakenScrollBars();
        }
        postInvalidate();
    }


    /**
     * A fling frame past a bound is still applied, then aborts the Scroller. With scrollBottom
     * 1000 and frame y 1030, the view sits at 1030, and the next call finds the Scroller finished
     * with flinging still set, so it glides back to 1000 in 250 ms.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            final int oldY = getScrollY();
            final int y = scroller.getCurrY();
            if (getChildCount() > 0) {
                if (flinging && ((y < scrollTop) || (y > scrollBottom)))
                    scroller.abortAnimation();
                scrollTo(0, y);
            }
            if (oldY != getScrollY()) {
                onScrollChanged(getScrollX(), getScrollY(), 0, oldY);
            }
            postInvalidate();
        }
        else {
            if (flinging) {
                if (getScrollY() < scrollTop) {
                    scrollSmoothTo(scrollTop,250,false);
                }
                else if (getScrollY() > scrollBottom) {
                    scrollSmoothTo(scrollBottom,250,false);
                }
            }
            flinging = false;
        }
    }

    /**
     * Only NOT_PULLED and the two BOTTOM states are ever returned, and a pull is counted only
     * while the footer is present and not GONE.
     */
    private PullToRefreshState checkPullToRefresh() {
        if ((loadMore != null) && (loadMore.getVisibility() != GONE)) {
            if (scrollBottom < getScrollY()) {
                return ((getScrollY() - scrollBottom) > pullToRefreshTreshold) ? PullToRefreshState.BOTTOM_RELEASE_TO_REFRESH : PullToRefreshState.BOTTOM_PULLED;
            }
        }
        return PullToRefreshState.NOT_PULLED;
    }



    /**
     * Any state other than BOTTOM_RELEASE_TO_REFRESH shows the pull text and arrow.
     */
    private void movePullToRefresh(PullToRefreshState pullState) {
        if (loadMore != null) {
            switch (pullState) {
                case BOTTOM_RELEASE_TO_REFRESH:
                    loadMore.pulledBelowTreshold();
                    break;
                default:
                    loadMore.pullNotEnought();
                    break;
            }
        }
    }

    /**
     * The listener is replaced on every call. The footer is built once and re-added after
     * removeLoadMore hid it; if it is already visible, only the listener changes.
     */
    public void addLoadMore(OnClickListener listener) {
        loadMoreListener = listener;
        if (loadMore==null) {
            remeasureChildren=true;
            loadMore = new LoadMoreView(getContext());
            addView(loadMore);
            loadMore.reset();
        }
        else if (loadMore.getVisibility()==GONE) {
            remeasureChildren=true;
            loadMore.reset();
            loadMore.setVisibility(VISIBLE);
            addView(loadMore);
        }
    }

    /**
     * Detaches and hides the footer but keeps the instance for addLoadMore; GONE also turns off
     * the pull area in the touch code.
     */
    public void removeLoadMore() {
        if (loadMore!=null) {
            remeasureChildren=true;
            removeView(loadMore);
            loadMoreListener = null;
            loadMore.setVisibility(GONE);
        }
    }


    /**
     * Drops the footer and its arrow drawable; the next addLoadMore builds a new one. The listener
     * is kept.
     */
    public void release() {
        if (loadMore!=null) {
            removeView(loadMore);
            loadMore.release();
            loadMore = null;
        }
    }


    /**
     * Returns the footer to the pull state and clears its refreshing flag, which is otherwise
     * never cleared, so label changes resume.
     */
    public void resetLoadMode() {
        if (loadMore!=null) {
            loadMore.reset();
        }
    }

    /**
     * Labels already on screen keep their text until the footer's next state change.
     */
    public void setMessages(String pullTo, String releaseTo, String loading){
        pullMessage = pullTo;
        releaseMessage = releaseTo;
        loadingMessage = loading;
    }

    /**
     * Showing hides every current child before adding the spinner, so the spinner stays visible
     * and scroll resets to 0. Hiding removes the spinner before the loop, then makes every
     * remaining child VISIBLE, whatever its earlier visibility.
     */
    public void showProgress(boolean show){
        if (progressShown!=show){
            if (show) {

                for (int i=0;i<getChildCount();i++){
                    getChildAt(i).setVisibility(View.GONE);
                }
                if (progress==null){
                    progress = new CustomProgressBar(getContext());
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                scrollTo(0,0);
                progress.setVisibility(View.VISIBLE);
                addView(progress);
            }
            else {
                if (progress!=null){
                    progress.setVisibility(View.GONE);
                    removeView(progress);
                }
                for (int i=0;i<getChildCount();i++){
                    getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
            remeasureChildren = true;
            requestLayout();
            invalidate();
            // Set last; the touch handlers read it to switch progress mode on or off.
            progressShown = show;
        }
    }



    protected enum PullToRefreshState {
        TOP_RELEASE_TO_REFRESH,
        TOP_PULLED,
        BOTTOM_RELEASE_TO_REFRESH,
        BOTTOM_PULLED,
        NOT_PULLED
    }

    public static final int PROGRESS_MAX_SIZE = 150;

    /**
     * Footer as a vertical stack: VisiblePart, with label and spinner, above a container holding
     * the arrow. As an inner class it reads the outer messages and threshold.
     */
    protected class LoadMoreView extends LinearLayout {
        VisiblePart visiblePart;
        LinearLayout arrowContainer;
        ArrowView arrow;
        boolean refreshing = false;

        public LoadMoreView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }


        public LoadMoreView(Context context) {
            super(context);
            init();
        }

        private void init() {
            setOrientation(VERTICAL);
            visiblePart = new VisiblePart(getContext());
            arrow = new ArrowView(getContext());
            arrow.setId(ID_LOAD_MORE_ARROW);
            visiblePart.setId(ID_LOAD_MORE_VISIBLE_PART);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 48 dp by default, 38 dp when the screen size is NORMAL; converted to pixels below.
            int visiblePartHeight = 48;
            if (DeviceScreenSize.getDeviceScreenSize() != DeviceScreenSize.SCREEN_SIZE.SMALL) {
                if (DeviceScreenSize.getDeviceScreenSize() == DeviceScreenSize.SCREEN_SIZE.NORMAL) {
                    visiblePartHeight = 38;
                }
            }
            ThemeManager.setViewBackground(this, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_VISIBLE_BACKGROUND);
            visiblePartHeight = DensityManager.getDIP(getContext(), visiblePartHeight);
            visiblePart.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            visiblePart.setMinimumHeight(visiblePartHeight);
            // The arrow is a square of min(75, threshold) dp, so 75 dp with the default threshold
            // of 200.
            int sizeDip = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.min(75, pullToRefreshTreshold), getContext().getResources().getDisplayMetrics());
            arrow.setLayoutParams(new LinearLayout.LayoutParams(sizeDip, sizeDip));
            arrowContainer = new LinearLayout(getContext());
            arrowContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            arrowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            ThemeManager.setViewBackground(arrowContainer, ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_BELOW_BACKGROUND);
            arrowContainer.addView(arrow);
            addView(visiblePart);
            addView(arrowContainer);
            remeasureLoadMore = true;

        }

        /**
         * While loading is shown, pull feedback is ignored so the loading text stays.
         */
        public void pulledBelowTreshold() {
            if (!refreshing) {
                remeasureLoadMore = true;
                visiblePart.loadMoreLabel.setText(releaseMessage);
                arrow.releaseState();

            }
        }

        public void pullNotEnought() {
            if (!refreshing) {
                remeasureLoadMore = true;
                visiblePart.loadMoreLabel.setText(pullMessage);
                arrow.pullState();
            }

        }

        public void reset() {
            remeasureLoadMore = true;
            refreshing = false;
            visiblePart.loadMoreLabel.setText(pullMessage);
            visiblePart.progress.setVisibility(View.GONE);
            arrow.pullState();
        }

        /**
         * Guarded so repeated releases don't restart the loading state; only reset clears it.
         */
        public void refreshing() {
            if (!refreshing) {
                remeasureLoadMore = true;
                visiblePart.loadMoreLabel.setText(loadingMessage);
                visiblePart.progress.setVisibility(View.VISIBLE);
                arrow.releaseState();
                refreshing = true;
            }
        }

        public void release() {
          arrow.release();
          removeAllViews();
        }


        /**
         * Sized from the themed arrow drawable and turned 180 degrees between the pull and release
         * states.
         */
        protected class ArrowView extends View {
            boolean pullState = true;
            private int oldMeasureSpecWidth=0;
            private int oldMeasureSpecHeight=0;
            private int calculatedHeight=0;
            private int calculatedWidth=0;




              public ArrowView(Context context, AttributeSet attrs, int defStyle) {
                  super(context, attrs, defStyle);
                  init();
              }

              public ArrowView(Context context, AttributeSet attrs) {
                  super(context, attrs);
                  init();
              }

              public ArrowView(Context context) {
                  super(context);
                  init();
              }



              private void init() {
                      setBackgroundDrawable(ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND));
                      setWillNotDraw(false);
              }

            /**
             * The flag makes the rotation run only on a real state change, so repeated move events
             * don't restart it.
             */
            public void pullState() {
                if (!pullState) {
                    startTransitionAnimation(180, 0);
                    pullState = true;
                }
            }

            public void releaseState() {
                if (pullState) {
                    startTransitionAnimation(0, 180);
                    pullState = false;
                }
            }

            /**
             * Rotates about the horizontal center at 0.4375 of the height; fillAfter keeps the
             * final angle after the 250 ms run.
             */
            private void startTransitionAnimation(int startAngle, int endAngle) {
                clearAnimation();
                RotateAnimation animation = new RotateAnimation(startAngle, endAngle,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.4375f);
                animation.setRepeatCount(0);
                animation.setDuration(250);
                animation.setFillAfter(true);
                setAnimation(animation);
                animation.start();
            }



            /**
             * Clearing the cached size makes the next onMeasure with unchanged specs fall back to
             * super.onMeasure.
             */
            public void setBackgroundDrawable(Drawable d) {
                calculatedHeight = 0;
                calculatedWidth = 0;
                super.setBackgroundDrawable(d);
            }

            public void release() {
                    setBackgroundDrawable(null);
            }

            /**
             * The size is recomputed only when either measure spec changes. A bitmap's pixel size
             * or the drawable's minimum size is used as is, without checking the specs; if neither
             * gives a positive size, the default measure result is cached instead.
             */
            @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
                if ((oldMeasureSpecHeight!=heightMeasureSpec)||(oldMeasureSpecWidth!=widthMeasureSpec)) {
                    oldMeasureSpecHeight=heightMeasureSpec;
                    oldMeasureSpecWidth=widthMeasureSpec;
                    calculatedHeight = 0;
                    calculatedWidth = 0;

                    Drawable drawable = ThemeManager.getDrawable(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_ARROW_BACKGROUND);
                    if (drawable!=null){
                        if (drawable instanceof BitmapDrawable){
                            Bitmap bmp=((BitmapDrawable)drawable).getBitmap();
                            calculatedHeight=bmp.getHeight();
                            calculatedWidth=bmp.getWidth();
                        }
                        else {
                            calculatedWidth=drawable.getMinimumWidth();
                            calculatedHeight=drawable.getMinimumHeight();
                        }
                    }
                }
                if ((calculatedHeight<=0)||(calculatedWidth<=0)) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    calculatedHeight=getMeasuredHeight();
                    calculatedWidth=getMeasuredWidth();
                }
                else {
                    setMeasuredDimension(calculatedWidth, calculatedHeight);
                }
            }

            }


        /**
         * Horizontal centered row: a 20 dp spinner with an 8 dp right margin, hidden until
         * loading, to the left of a single-line label.
         */
        protected class VisiblePart extends LinearLayout {
            TextView loadMoreLabel;
            CustomProgressBar progress;

            public VisiblePart(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
            }


            public VisiblePart(Context context) {
                super(context);
                init();
            }

            private void init() {
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER);
                setWillNotDraw(false);
                loadMoreLabel = new TextView(getContext());
                loadMoreLabel.setId(ID_LOAD_MORE_TEXT);
                loadMoreLabel.setGravity(Gravity.CENTER);
                progress = new CustomProgressBar(getContext());
                progress.setId(ID_LOAD_MORE_PROGRESS);
                int progressSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
                int progressMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                loadMoreLabel.setLayoutParams(params);

                loadMoreLabel.setText(pullMessage);
                loadMoreLabel.setTextColor(ThemeManager.getColor(ThemeElementTypes.OFFERWALL_PULL_TO_LOAD_MORE_TEXT_COLOR));
                loadMoreLabel.setLines(1);
                LinearLayout.LayoutParams progressParams = new LayoutParams(progressSize, progressSize);
                progressParams.setMargins(0, 0, progressMargins, 0);
                progress.setLayoutParams(progressParams);
                progress.setVisibility(View.GONE);
                addView(progress);
                addView(loadMoreLabel);

            }
        }

        }
    }
