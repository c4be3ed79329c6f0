/*
 * Tests UndoableActionStack with Step, an action whose do and undo only append to a shared log.
 * Its doable and undoable flags can be switched mid-test, so each test checks the order of entries
 * in the log and the Undo/Redo labels.
 */
package com.garleno.sharedlibrary.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UndoableActionStackTest {
    private final List<String> log = new ArrayList<>();

    /**
     * Step is an inner class so it can write to the test's log. Its flags are read on every call,
     * so changing them after the action is on the stack changes what the stack sees.
     */
    private class Step extends UndoableAction {
        boolean doable = true;
        boolean undoable = true;

        Step(String name) {
            super(name);
        }

        @Override
        public boolean doable() {
            return doable;
        }

        @Override
        public boolean undoable() {
            return undoable;
        }

        @Override
        public void doAction() {
            log.add("do " + name);
        }

        @Override
        public void undoAction() {
            log.add("undo " + name);
        }
    }

    @Test
    public void actionsAreUndoneAndRedoneInOrder() {
        UndoableActionStack stack = new UndoableActionStack();
        // With nothing done the labels are bare; otherwise the name of the action on top is
        // appended.
        assertEquals("Undo", stack.formatUndoText());
        assertEquals("Redo", stack.formatRedoText());
        stack.doNewAction(new Step("a"));
        stack.doNewAction(new Step("b"));
        assertEquals("Undo b", stack.formatUndoText());
        stack.undo();
        assertEquals("Redo b", stack.formatRedoText());
        stack.redo();
        stack.undo();
        stack.undo();
        // This third undo finds nothing left and adds no entry to the log.
        stack.undo();
        assertEquals(List.of("do a", "do b", "undo b", "do b", "undo b", "undo a"), log);
        assertFalse(stack.undoAvailable());
    }

    @Test
    public void refusedBlockedAndNewActionsKeepTheStacksConsistent() {
        UndoableActionStack stack = new UndoableActionStack();
        Step a = new Step("a");
        stack.doNewAction(a);
        stack.doNewAction(new Step("b"));
        stack.undo();

        // A refused action runs nowhere and keeps the redo history.
        Step refused = new Step("refused");
        refused.doable = false;
        stack.doNewAction(refused);
        assertTrue(stack.redoAvailable());

        // A new action clears it.
        Step c = new Step("c");
        stack.doNewAction(c);
        assertFalse(stack.redoAvailable());

        // An action that blocks undo hides the older ones too.
        c.undoable = false;
        assertFalse(stack.undoAvailable());
        stack.undo();
        assertEquals(List.of("do a", "do b", "undo b", "do c"), log);

        // Removing up to an action drops it and all older ones.
        c.undoable = true;
        // The done stack now holds a, then c, because b went with the redo history. Removing
        // through a, the oldest, leaves c, and removing through c empties the stack.
        stack.removeAllDoneActionsUpToAndIncluding(a);
        assertEquals("Undo c", stack.formatUndoText());
        stack.removeAllDoneActionsUpToAndIncluding(c);
        assertFalse(stack.undoAvailable());
    }
}
