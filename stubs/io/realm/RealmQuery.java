// Stand-in for Realm's RealmQuery, under the shrunk member names the chart pages call.
// Realm's native engine cannot load on this host; the stand-in filters the stored rows in memory.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions on the rows of one class. Conditions are joined by "and"; or() starts another
 * group of conditions, and a row matches when every condition of any one group holds.
 */
public class RealmQuery<E> {

    /** One condition on a row. */
    private interface Condition {
        boolean holds(Object row);
    }

    private final List<E> rows;
    private final ArrayList<ArrayList<Condition>> groups = new ArrayList<ArrayList<Condition>>();

    RealmQuery(List<E> rows) {
        this.rows = rows;
        groups.add(new ArrayList<Condition>());
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    /** equalTo(field, String). */
    public RealmQuery<E> a(final String field, final String value) {
        return add(row -> value.equals(RealmObject.field(row, field)));
    }

    /** notEqualTo(field, String). */
    public RealmQuery<E> b(final String field, final String value) {
        return add(row -> !value.equals(RealmObject.field(row, field)));
    }

    /** lessThanOrEqualTo(field, float). */
    public RealmQuery<E> a(final String field, final float value) {
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() <= value);
    }

    /** equalTo(field, Float). */
    public RealmQuery<E> a(final String field, final Float value) {
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() == value);
    }

    /** notEqualTo(field, Float). */
    public RealmQuery<E> b(final String field, final Float value) {
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() != value);
    }

    /** or(). */
    public RealmQuery<E> a() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /** findAll: the matching rows, in stored order. */
    public s<E> b() {
        ArrayList<E> found = new ArrayList<E>();
        for (E row : rows) {
            for (ArrayList<Condition> group : groups) {
                boolean all = true;
                for (Condition condition : group) {
                    all = all && condition.holds(row);
                }
                if (all) {
                    found.add(row);
                    break;
                }
            }
        }
        return new s<E>(found);
    }

    /** findFirst: the first matching row, or null. */
    public E c() {
        s<E> found = b();
        return found.isEmpty() ? null : found.get(0);
    }
}
