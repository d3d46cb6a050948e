/*
 * ImageView that records finger strokes over its image and takes part in the shared undo history.
 * A touch-down starts a Stroke with the current paint, appends it, and records this view as one
 * history entry; each move extends the stroke's path. onDraw paints the visible strokes over the
 * image. Undo hides the last visible stroke and redo shows the first hidden one, so visible
 * strokes form a prefix of the list and hidden strokes a tail.
 */
package com.galderio.blackout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class DrawableImageView extends ImageView implements Undoable {
    /**
     * Package-private so CanvasFragment can hand this list to a view in a recreated activity.
     */
    ArrayList<Stroke> strokes = new ArrayList<>();
    private EditOverDrawables editOverDrawables;
    private Path currentPath = new Path();
    private PaintSettings paintSettings = new PaintSettings();

    public DrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are not drawn until a history has been attached.
        if (editOverDrawables != null) {
            for (Stroke stroke : getShouldDrawStrokes()) {
                canvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The superclass result is ignored. Returning true for down and move keeps later events of
        // the gesture coming to this view.
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                Stroke currentStroke = new Stroke(currentPath, paintSettings.getPaint());
                // Undone strokes are dropped before the new one is added: five strokes with two
                // undone keep the first three.
                strokes.subList(getNumberOfVisibleStrokes(), strokes.size()).clear();
                addStroke(currentStroke);
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                break;
            // Up, cancel and other actions return false without redrawing; the path ends at the
            // last move point.
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    public void undo() {
        undoStroke();
        AnalyticsHelper.sendAnalyticsEvent(getContext(), AnalyticsEvents.Editing.NAME, AnalyticsEvents.Editing.UNDO);
        invalidate();
    }

    /**
     * The view itself always counts as an active entry; the visibility of each stroke is tracked
     * in the Stroke.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void redo() {
        redoStroke();
        AnalyticsHelper.sendAnalyticsEvent(getContext(), AnalyticsEvents.Editing.NAME, AnalyticsEvents.Editing.REDO);
        invalidate();
    }

    public void setEditOverDrawables(EditOverDrawables editOverDrawables) {
        // A null argument is ignored, so the previous history stays in place.
        if (editOverDrawables != null) {
            this.editOverDrawables = editOverDrawables;
        }
    }

    public PaintSettings getSelectedPaintSettings() {
        return paintSettings;
    }

    public void setSelectPaintSettings(PaintSettings selectPaintSettings) {
        paintSettings = selectPaintSettings;
    }

    /**
     * Scans from the end so the most recent visible stroke is hidden.
     */
    public void undoStroke() {
        for (int i = strokes.size() - 1; i >= 0; i--) {
            if (strokes.get(i).isVisible()) {
                strokes.get(i).undo();
                break;
            }
        }
    }

    /**
     * Scans from the start for the first hidden stroke, which is the earliest undone one because
     * hidden strokes form the tail.
     */
    public void redoStroke() {
        for (int i = 0; i < strokes.size(); i++) {
            if (!strokes.get(i).isVisible()) {
                strokes.get(i).redo();
                break;
            }
        }
    }

    private int getNumberOfVisibleStrokes() {
        int numberOfVisibleStrokes = 0;
        for (Stroke s : strokes) {
            if (s.isVisible()) {
                numberOfVisibleStrokes++;
            }
        }
        Log.v("Strokes", "numberOfVisibleStrokes " + numberOfVisibleStrokes);
        return numberOfVisibleStrokes;
    }

    public ArrayList<Stroke> getShouldDrawStrokes() {
        ArrayList<Stroke> shouldDraws = new ArrayList<>();
        for (Stroke stroke : strokes) {
            if (stroke.isVisible()) {
                shouldDraws.add(stroke);
            }
        }
        return shouldDraws;
    }

    public void addStroke(Stroke currentStroke) {
        strokes.add(currentStroke);
        // Needs setEditOverDrawables to have been called first. This view is added once per
        // stroke, so the history holds one entry for each stroke.
        editOverDrawables.addUndoable(this);
    }
}
