package com.galderio.blackout;

import android.graphics.Paint;

import java.io.Serializable;

/**
 * Colour, stroke width and opacity (0..255) of the next strokes. It travels in a Bundle to
 * CanvasSettingsDialogFragment, so it is Serializable.
 */
public class PaintSettings implements Serializable {
    private int color = Constants.DEFAULT_STROKE_COLOR;
    private int strokeWidth = Constants.DEFAULT_STROKE_WIDTH;
    private int opacity = 255;

    /**
     * A new Paint each call, so a stroke keeps the settings it was started with.
     */
    public Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setAlpha(opacity);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
