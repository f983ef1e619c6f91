// Stand-in for Realm's RealmResults (shrunk name s: a(int) = get, a(String) = sort, b() = where,
// c() = last). Realm's native engine cannot load on this host; results are a list of stored rows.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows a query found.
 */
public class s<E> extends AbstractList<E> {

    private final List<E> rows;

    s(List<E> rows) {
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

    /** get. */
    public E a(int index) {
        return get(index);
    }

    /** sort: the same rows, by the field ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public s<E> a(final String field) {
        ArrayList<E> sorted = new ArrayList<E>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E first, E second) {
                return ((Comparable) RealmObject.field(first, field)).compareTo(RealmObject.field(second, field));
            }
        });
        return new s<E>(sorted);
    }

    /** where: a query over these rows. */
    public RealmQuery<E> b() {
        return new RealmQuery<E>(rows);
    }

    /** last: the last row; there must be one. */
    public E c() {
        return rows.get(rows.size() - 1);
    }
}
