// Stand-in for Realm's RealmResults (get, sort, where, last). Realm's native engine cannot load on
// this host; results are a list of stored rows.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows a query found.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** The same rows, by the field ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String field) {
        ArrayList<E> sorted = new ArrayList<E>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E first, E second) {
                return ((Comparable) RealmObject.field(first, field)).compareTo(RealmObject.field(second, field));
            }
        });
        return new RealmResults<E>(sorted);
    }

    /** A query over these rows. */
    public RealmQuery<E> where() {
        return new RealmQuery<E>(rows);
    }

    /** The last row; there must be one. */
    public E last() {
        return rows.get(rows.size() - 1);
    }
}
