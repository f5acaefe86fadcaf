/*
 * Holds a collection and, on each toList call, copies its current elements into a new ArrayList.
 */
package info.yangi.xabar.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionToList<T> {

	private final Collection<T> collection;

	public CollectionToList(Collection<T> collection) {
		this.collection = collection;
	}

	public List<T> toList() {
		return new ArrayList<T>(collection);
	}
}
