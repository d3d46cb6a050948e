package com.galderio.blackout;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finger stroke: its path and the paint it was started with. Undo hides it, redo shows it.
 */
public class Stroke implements Undoable {
    private final Path path;
    private final Paint paint;
    private boolean visible = true;

    public Stroke(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void undo() {
        visible = false;
    }

    @Override
    public void redo() {
        visible = true;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }
}
