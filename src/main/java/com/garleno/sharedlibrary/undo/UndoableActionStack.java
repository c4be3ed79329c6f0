/*
 * Keeps two last-in-first-out stacks of actions. doNewAction runs an action and pushes it onto the
 * done stack. undo pops the top done action, calls undoAction and pushes it onto the undone stack,
 * and redo moves it back after calling doAction again. Starting any new action clears the undone
 * stack, so redo works only straight after undos. The format methods build labels from the top
 * action's name, and fall back to a plain label when that stack is empty.
 */
package com.garleno.sharedlibrary.undo;

import com.garleno.sharedlibrary.R;
import com.garleno.sharedlibrary.StaticApp;

import java.util.LinkedList;
import java.util.ListIterator;

public class UndoableActionStack {
    private LinkedList<UndoableAction> doneActionStack = new LinkedList<>();
    private LinkedList<UndoableAction> undoneActionStack = new LinkedList<>();


    /**
     * An action whose doable() is false is dropped: it is not run, not recorded, and the redo
     * history is kept.
     */
    public void doNewAction(UndoableAction action) {
        if(action.doable()) {
            action.doAction();
            doneActionStack.push(action);
            undoneActionStack.clear();
        }
    }

    public boolean undoAvailable() {
        // Only the top action is asked; if it refuses, undo stays unavailable even when older
        // actions could be undone.
        return !doneActionStack.isEmpty() && doneActionStack.peek().undoable();
    }

    public String getNameOfNextActionToUndo() {
        return !doneActionStack.isEmpty() ? doneActionStack.peek().name : null;
    }

    /**
     * A top action whose name is null also gets the plain label, the same as an empty stack.
     */
    public String formatUndoText() {
        String nameOfNextActionToUndo = getNameOfNextActionToUndo();
        return nameOfNextActionToUndo == null ? StaticApp.getStr(R.string.undo) : StaticApp.getStr(R.string.format_undo, nameOfNextActionToUndo);
    }

    public boolean redoAvailable() {
        return !undoneActionStack.isEmpty() && undoneActionStack.peek().doable();
    }

    public String getNameOfNextActionToRedo() {
        return !undoneActionStack.isEmpty() ? undoneActionStack.peek().name : null;
    }

    public String formatRedoText() {
        String nameOfNextActionToRedo = getNameOfNextActionToRedo();
        return nameOfNextActionToRedo == null ? StaticApp.getStr(R.string.redo) : StaticApp.getStr(R.string.format_redo, nameOfNextActionToRedo);
    }

    public void undo() {
        if(undoAvailable()) {
            UndoableAction lastAction = doneActionStack.pop();
            lastAction.undoAction();
            undoneActionStack.push(lastAction);
        }
    }

    public void redo() {
        if(redoAvailable()) {
            UndoableAction lastUndoneAction = undoneActionStack.pop();
            lastUndoneAction.doAction();
            doneActionStack.push(lastUndoneAction);
        }
    }

    /**
     * The iterator starts at the most recent action, so this removes the given action, matched by
     * identity, and every older one beneath it. If it is not on the done stack, nothing changes,
     * and the undone stack is never touched.
     */
    public void removeAllDoneActionsUpToAndIncluding(UndoableAction actionToRemove) {
        boolean found = false;
        ListIterator<UndoableAction> doneActionIterator = doneActionStack.listIterator();
        while(doneActionIterator.hasNext()) {
            UndoableAction doneAction = doneActionIterator.next();
            if(found || actionToRemove == doneAction) {
                doneActionIterator.remove();
                found = true;
            }
        }
    }
}
