/*
 * Keeps a linear undo history of Undoable entries. undoIndex points at the last applied entry, or
 * -1 when there is none. Undo reverts that entry and steps the index back; redo steps forward and
 * reapplies the next entry.
 */
package com.galderio.blackout;

import java.util.ArrayList;

public class EditOverDrawables {
    int undoIndex = -1;
    ArrayList<Undoable> undoables = new ArrayList<>();

    public void undo() {
        // With 3 entries and undoIndex 2, undo reverts entry 2 and leaves the index at 1; at -1
        // nothing happens.
        if (undoIndex >= 0 && undoIndex < undoables.size()) {
            undoables.get(undoIndex).undo();
            undoIndex--;
        }
    }

    public void redo() {
        if (undoIndex >= -1 && undoIndex + 1 < undoables.size()) {
            undoIndex++;
            undoables.get(undoIndex).redo();
        }
    }

    public void addUndoable(Undoable undoable) {
        // Drop the redo history past the current position
        if(undoIndex >= -1 && undoIndex < undoables.size()) {
            undoables.subList(undoIndex + 1, undoables.size()).clear();
        }
        this.undoables.add(undoable);
        undoIndex++;
    }
}
