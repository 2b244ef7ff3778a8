/*
 * Pages its children side by side and moves between them by horizontal drags.
 * onInterceptTouchEvent takes a gesture from the children once a move is mainly horizontal.
 * onTouchEvent then scrolls with the finger and, on release, picks a page from the fling velocity
 * or from the nearest half page. scrollToPage clamps the target, sets currentPage and starts the
 * Scroller, which computeScroll steps frame by frame. Pages picked by touch are reported to the
 * hosting BookshelfActivity through setChapterIndex.
 */
package com.evtevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.evtevex.BookshelfActivity;

public class HorizontalDragView extends ViewGroup {

    /**
     * touchState leaves REST when onInterceptTouchEvent sees a mainly horizontal move, or a down
     * lands during an unfinished animation; while it is not REST, moves are taken from the
     * children.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    private final int touchSlop;
    /**
     * Index of the page shown or being animated to; scrollToPage sets it before the animation
     * ends.
     */
    public int currentPage;
    private int startPage=0;
    private Scroller scroller;
    /**
     * Shared by both touch paths: onInterceptTouchEvent measures moves from the down point, while
     * onTouchEvent moves downX to each move's x, so each move scrolls only by the step since the
     * last event.
     */
    private float downX;
    private float downY;
    private BookshelfActivity activity;
    private int touchState = TOUCH_STATE_REST;
    private VelocityTracker velocityTracker;
    private int lastScrollX;
    // fixed scroll duration; -1 means a duration derived from the scroll distance
    private int scrollDuration = -1;
    private Context context;

    public HorizontalDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDragView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // activity is set only when the host context is a BookshelfActivity; otherwise it stays
        // null.
        if (context instanceof BookshelfActivity) {
            this.activity = (BookshelfActivity) context;
        }
        scroller = new Scroller(context);
        currentPage = startPage;
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();

        // Children are placed left to right from x 0 at their measured widths, GONE ones taking no
        // room, so three 480 px pages sit at 0, 480 and 960.
        int childLeft = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth,
                        child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Each child gets the parent's own specs, so with an exact width every page is as wide
            // as the view, which the width * page arithmetic in scrollToPage relies on.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Re-applies the page offset after every measure without animation: after a change from
        // 480 to 800 px wide, page 2 jumps to x 1600.
        scrollTo(width * currentPage, 0);
    }

    public void snapToNearestPage() {
        int pageWidth = getWidth();
        // Adding half a page before integer division rounds to the nearest page: width 480 and
        // scrollX 250 give (250 + 240) / 480 = 1, scrollX 230 gives 0.
        int whichPage = (getScrollX() + (pageWidth / 2)) / pageWidth;
        scrollToPageAndNotify(whichPage);
    }

    public void scrollToPageWithDuration(int whichPage, int duration) {
        this.scrollDuration = duration;
        scrollToPage(whichPage);
    }

    private void scrollToPageAndNotify(int whichPage) {
        scrollToPage(whichPage);
        activity.setChapterIndex(currentPage);
    }

    public void scrollToPage(int whichPage) {
        // Clamped to the children: with 3 children, 5 becomes 2 and -1 becomes 0.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        // currentPage changes when the animation starts, not when it ends. It changes also when
        // no scroll is needed, e.g. before layout (width 0), so that onMeasure then shows it.
        currentPage = whichPage;
        if (getScrollX() != (getWidth() * whichPage)) {
            final int delta = (getWidth() * whichPage) - getScrollX();
            // Default is 2 ms per pixel, so going from x 0 to page 1 at width 480 takes 960 ms; a
            // duration set by scrollToPageWithDuration stays in effect for all later scrolls,
            // since nothing resets it.
            int currentDuration = Math.abs(delta) * 2;
            if (this.scrollDuration != -1) {
                currentDuration = this.scrollDuration;
            }
            scroller.startScroll(getScrollX(), 0, delta, 0, currentDuration);
            // The redraw calls computeScroll, which drives the animation started above.
            invalidate();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        requestFirstChildFocus();
    }

    private void requestFirstChildFocus() {
        ImageView imageViewFirst = (ImageView) getChildAt(currentPage);
        ImageView imageViewSecond = (ImageView) getChildAt(1);
        if (imageViewFirst != null && imageViewSecond != null) {
            ImageView imageView = (ImageView) getChildAt(0);
            imageView.requestFocus();
        }
    }

    @Override
    public void computeScroll() {
        lastScrollX = scroller.getCurrX();
        // computeScrollOffset advances the Scroller; while it runs, each frame scrolls to its
        // position and posts another redraw, and the loop stops once the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            // A tracker is obtained at the first event of a gesture and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        final int count = getChildCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down during an animation stops it where it is, so the finger takes over from
                // the current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (downX - x);
                int scrollX = getScrollX();
                // Past the first or last page the drag moves at a quarter of the finger: a 40 px
                // pull to the right on page 0 scrolls only 10 px.
                if (deltaX < 0 && currentPage == 0 && scrollX <= 0) {
                    deltaX = deltaX / 4;
                } else if (deltaX > 0 && currentPage == getChildCount() - 1
                        && scrollX >= getChildAt(currentPage).getMeasuredWidth()
                        * (getChildCount() - 1)) {
                    deltaX = deltaX / 4;
                }
                downX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocity = velocityTracker;
                // Velocity in pixels per second; positive means the finger moved right.
                velocity.computeCurrentVelocity(1000);
                int velocityX = (int) velocity.getXVelocity();

                // Faster than 300 px per second moves one page from currentPage, a rightward fling
                // going to the previous page; a fling at the first or last page, or a slower
                // release, snaps to the page showing more than half of the view.
                if (velocityX > 300 && currentPage > 0) {
                    scrollToPageAndNotify(currentPage - 1);
                } else if (velocityX < -300 && currentPage < count - 1) {
                    scrollToPageAndNotify(currentPage + 1);
                } else {
                    snapToNearestPage();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A drag taken over by a parent still settles on a page.
                snapToNearestPage();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Always true, so this view keeps getting the rest of a gesture after its down.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once scrolling, further moves are taken without testing the direction again.
        if ((action == MotionEvent.ACTION_MOVE)
                && (touchState != TOUCH_STATE_REST)) {
            return true;
        }
        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // A down while the Scroller is still running intercepts at once, so the drag
                // continues the scroll instead of reaching a child.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST
                        : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                int xDiff = (int) Math.abs(downX - x);
                int yDiff = (int) Math.abs(downY - y);
                // A move intercepts when x moved at least 10 px and y not at all, or both moved at
                // least 10 px and x is at least three times y by integer division: 31 by 10
                // passes, 29 by 10 gives 2 and does not. With y between 1 and 9 px it does not
                // intercept, whatever x is.
                if (yDiff == 0) {
                    if (xDiff >= 10) {
                        touchState = TOUCH_STATE_SCROLLING;
                    }
                } else if (xDiff >= 10 && yDiff >= 10) {
                    if (xDiff / yDiff >= 3) {
                        touchState = TOUCH_STATE_SCROLLING;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Returning true sends a cancel to the touched child and routes the rest of the gesture to
        // onTouchEvent.
        return touchState != TOUCH_STATE_REST;
    }

}
