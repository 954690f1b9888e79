package com.velnevex.emoticondiyandroid.util;

import java.util.Observable;

/**
 * An Observable whose setChanged the tasks may call from outside before notifying.
 */
public class ObservableObject extends Observable {

	/**
	 * Widens the protected setChanged to public; without a call to it first, notifyObservers
	 * notifies nobody.
	 */
	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}
}
