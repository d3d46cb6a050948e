/*
 * Contract for items that undo hides, redo restores and isVisible reports.
 */
package com.galderio.blackout;

public interface Undoable {
    public void undo();
    public void redo();
    public boolean isVisible();
}
