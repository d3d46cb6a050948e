/*
 * Plain JUnit tests of the undo history. They use Strokes with null path and paint, because only
 * visibility is checked. Undo and redo stop at the ends of the history, and an edit added after an
 * undo discards what was undone.
 */
package com.galderio.blackout;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditOverDrawablesTest {
    private final EditOverDrawables history = new EditOverDrawables();
    private final Stroke first = new Stroke(null, null);
    private final Stroke second = new Stroke(null, null);

    @Test
    public void undoPastTheStartAndRedoPastTheEndDoNothing() {
        history.addUndoable(first);
        history.undo();
        history.undo();
        assertFalse(first.isVisible());
        history.redo();
        history.redo();
        assertTrue(first.isVisible());
    }

    @Test
    public void newEditAfterUndoDropsTheUndoneOnes() {
        history.addUndoable(first);
        history.undo();
        // Adding second clears the redo of first, so the next redo does nothing and first stays
        // hidden.
        history.addUndoable(second);
        history.redo();
        assertFalse(first.isVisible());
        history.undo();
        assertFalse(second.isVisible());
        history.undo();
        history.redo();
        assertTrue(second.isVisible());
        assertFalse(first.isVisible());
    }
}
