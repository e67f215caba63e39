package com.dalrolor.android.callreminder.persistence;

import java.util.List;

/***
 * The generic interface used for accessing/persisting of data in the app
 * 
 * @param <E>
 *            the entity that needs to be managed
 */
public interface CRPersistenceInterface<E> {

	public List<E> getAll();

	/**
	 * Each mutator reports success as a boolean; false may also mean the operation does nothing.
	 */
	public boolean remove(E listReminder);

	public boolean modify(E reminder);

	public boolean add(E listReminder);

}
