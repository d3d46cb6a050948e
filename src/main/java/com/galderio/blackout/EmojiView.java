/*
 * An ImageView that the user drags with one finger and resizes with a pinch, and that undo and
 * redo hide or show. onTouchEvent first feeds every event to a ScaleGestureDetector, whose
 * listener stores the latest scale factor. It then switches on the action: a first finger starts
 * DRAG, a second starts ZOOM, and ACTION_MOVE either shifts the view or rebuilds its bitmap at a
 * new square size. The full bitmap given to the constructor is kept as the source for each resize.
 */
package com.galderio.blackout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class EmojiView extends ImageView implements Undoable {
    private static final String TAG = "EmojiView";
    private ScaleGestureDetector gestureDetector;
    private float mScaleFactor = 1.f;
    /**
     * savedWidth is the current square size in pixels that the next pinch step multiplies. It
     * changes only after a resize that stays within minWidth to maxWidth.
     */
    private int minWidth, maxWidth, savedWidth = 300;
    private Bitmap bitmap;
    /**
     * The bitmap shown after a pinch. It is recycled before the next one is made, so only one
     * scaled copy is held.
     */
    Bitmap scaledBitmap;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Holds one of NONE, DRAG or ZOOM. The down and up actions set it, and ACTION_MOVE reads it.
     */
    int mode = NONE;
    private String name;
    /**
     * aPosX and aPosY hold the view's position in its parent, which setX and setY apply during a
     * drag.
     */
    private float aLastTouchX, aLastTouchY, aPosX, aPosY;
    private int mActivePointerId = -1;
    /**
     * Mirrors the undo state: false after undo, true after redo. isVisible reports it.
     */
    private boolean shouldDraw = true;

    @Override
    public boolean isVisible() {
        return shouldDraw;
    }

    @Override
    public void redo() {
        shouldDraw = true;
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void undo() {
        shouldDraw = false;
        this.setVisibility(View.INVISIBLE);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is the span ratio since the previous scale event, so each ACTION_MOVE
            // in ZOOM multiplies savedWidth by one step's change, not by the pinch's total.
            mScaleFactor = detector.getScaleFactor();
            Log.d(TAG, "get scale factor: " + detector.getScaleFactor());
            return true;
        }
    }

    public EmojiView(Context context, int minWidth, int maxWidth, Bitmap bitmap, String name) {
        super(context);

        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.bitmap = bitmap;
        this.name = name;
        gestureDetector = new ScaleGestureDetector(context, new ScaleListener());

        // Lets the view's bounds follow the drawable's aspect ratio as the bitmap changes size.
        this.setAdjustViewBounds(true);
    }

    /**
     * Moves the view while one pointer drags it and rescales its bitmap
     * once a second pointer starts a pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // The matrix scale type draws the drawable at its own pixel size, so a rescaled bitmap
        // changes what is shown.
        this.setScaleType(ScaleType.MATRIX);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM");
                break;

            // A finger lifted ends the pinch; the one left moves nothing until the next touch.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                Log.d(TAG, "mActivePointerId " + mActivePointerId);
                final int pointerCount = event.getPointerCount();
                if (pointerCount > mActivePointerId) {
                    final float x = event.getX(mActivePointerId);
                    final float y = event.getY(mActivePointerId);
                    aLastTouchX = x;
                    aLastTouchY = y;
                }

                // The position is read from the view only while it is still zero, which holds
                // before the first touch.
                if (aPosX == 0.f)
                    aPosX = getX();
                if (aPosY == 0.f)
                    aPosY = getY();

                mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);

                    Log.d(TAG, "action move");

                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Calculate the distance moved
                    float dx = x - aLastTouchX;
                    float dy = y - aLastTouchY;

                    aPosX += dx;
                    aPosY += dy;

                    Log.d(TAG, "action move to x:" + aPosX);
                    Log.d(TAG, "action move to y" + aPosY);

                    // set translation
                    setX(aPosX);
                    setY(aPosY);
                } else if (mode == ZOOM) {
                    // Example: savedWidth 300 and a step factor of 1.1 give 330. If that lies
                    // within minWidth and maxWidth, a 330 by 330 bitmap is made and savedWidth
                    // becomes 330; otherwise nothing changes.
                    float width = savedWidth * mScaleFactor;
                    Log.d(TAG, "width " + width);
                    Log.d(TAG, "mScaleFactor " + mScaleFactor);

                    if (width >= minWidth && width <= maxWidth) {
                        if (scaledBitmap != null) {
                            scaledBitmap.recycle();
                            scaledBitmap = null;
                        }
                        // Scaling always starts from the full source bitmap, so repeated pinches
                        // do not compound resampling loss.
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) width, false);

                        Drawable result = new BitmapDrawable(this.getResources(), scaledBitmap);
                        this.setImageDrawable(result);

                        savedWidth = scaledBitmap.getWidth();
                        Log.d(TAG, "scale to  " + savedWidth);
                    }
                }
                break;
        }
        // Every event is consumed, so touches on the emoji never reach the views beneath it.
        return true;
    }

    public String getName() { return name; }
}
