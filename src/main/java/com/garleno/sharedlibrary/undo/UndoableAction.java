/*
 * Base for reversible steps: subclasses supply doAction and undoAction, and may override doable or
 * undoable, both true by default.
 */
package com.garleno.sharedlibrary.undo;

public abstract class UndoableAction {
    String name = null;
    public UndoableAction(String name) {
        this.name = name;
    }
    public boolean undoable() {
        return true;
    }
    public boolean doable() {
        return true;
    }
    public abstract void doAction();
    public abstract void undoAction();
}
