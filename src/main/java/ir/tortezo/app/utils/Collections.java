/*
 * Removes the list items that a Predictable subclass selects, using the iterator's own remove so
 * the list can change while it is being walked.
 */
package ir.tortezo.app.utils;

import java.util.Iterator;
import java.util.List;

public class Collections<T> {

    public static class Predictable<T> {
        public boolean remove(T item) {
            return false;
        }
    }

    public final void removeAll(List<T> list, Predictable<T> predicate) {
        for (Iterator<T> it = list.iterator(); it.hasNext();) {
            T item = it.next();
            if (predicate.remove(item))
                it.remove();
        }
    }
}
