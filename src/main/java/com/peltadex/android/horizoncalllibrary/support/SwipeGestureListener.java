/*
 * Turns GestureDetector callbacks into left-swipe, right-swipe and single-tap hooks, with onFling
 * deciding the direction. The hooks are empty here.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.peltadex.android.horizoncalllibrary.Session;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener{

    /**
     * These hooks do nothing here; a subclass overrides the ones it needs.
     */
    public void swipeLeft() {


    }
    public void singleTap(MotionEvent e) {

    }

    public void swipeRight() {


    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true marks the down event as handled. A view that returns the detector's
        // result from onTouchEvent then keeps receiving the rest of the gesture.
        Session.logDebug("Me", "Here");
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
        try{ 
            float diffY = e2.getY() - e1.getY();    
            float diffX = e2.getX() - e1.getX();    
            // Only a mostly horizontal fling counts, and it must cover more than 100 pixels at
            // more than 100 pixels per second. For example, x moving from 50 to 300 with y
            // changing by 20, at 800 px/s, calls swipeRight.
            if (Math.abs(diffX) > Math.abs(diffY)) {

                if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) { 
                    if (diffX > 0){
                        swipeRight();
                    } else  {
                        swipeLeft();
                    } 
                }
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
        // Returns false even after a swipe, so the fling is reported as not consumed.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        singleTap(e);
        return true;
    }

}
