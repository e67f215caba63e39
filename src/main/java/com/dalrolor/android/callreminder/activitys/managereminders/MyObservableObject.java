/*
 * Widens Observable.setChanged() from protected to public. Code outside a subclass can then mark
 * the object changed before notifyObservers(), which does nothing without that mark.
 */
package com.dalrolor.android.callreminder.activitys.managereminders;

import java.util.Observable;

/**
 * An Observable whose views, in another package, may mark it as changed.
 */
public class MyObservableObject extends Observable {

    @Override
    public void setChanged() {
        super.setChanged();
    }
}
