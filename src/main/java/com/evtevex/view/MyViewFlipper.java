/*
 * Runs every touch through a GestureDetector before the flipper dispatches it, and turns
 * horizontal flings of more than 120 px into next or previous calls on the flip listener instead
 * of flipping by itself. Because onDown returns false and onTouchEvent accepts a down, children
 * still get taps while the fling still reaches the detector.
 */
package com.evtevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import unnamed.ExitRecommendDialog;

public class MyViewFlipper extends ViewFlipper implements
        GestureDetector.OnGestureListener {

    private ExitRecommendDialog flipListener;


    private GestureDetector gestureDetector = new GestureDetector(this);

    public ExitRecommendDialog getFlipListener() {
        return flipListener;
    }

    public void setFlipListener(ExitRecommendDialog flipListener) {

        this.flipListener = flipListener;
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An event the detector reports handled, such as the up that ends a qualifying fling, is
        // not dispatched to the children.
        if (gestureDetector.onTouchEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // False lets the down reach the children; onTouchEvent takes a down that no child took, so
        // the rest of the gesture still comes here and reaches the detector.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX,
                           float velocityY) {
        Log.e("MyViewFilpper", start.getX() + "**" + end.getX());

        // Only x distance counts, not velocity: a start at 400 and an end at 250 give 150, more
        // than 120, so next; a 100 px swipe does nothing. A leftward swipe means next.
        if (start.getX() - end.getX() > 120) {
            // Without a listener the fling is still consumed.
            if (getFlipListener() != null) {
                this.getFlipListener().onNextClick();
            }

            return true;
        } else if (start.getX() - end.getX() < -120) {
            if (getFlipListener() != null) {
                this.getFlipListener().onPreviousClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent end, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {

        return gestureDetector.onTouchEvent(me) || me.getAction() == MotionEvent.ACTION_DOWN;
    }


}
