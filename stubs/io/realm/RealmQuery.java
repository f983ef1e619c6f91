// Stand-in for Realm's RealmQuery, with the conditions the chart pages call.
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

    public RealmQuery<E> equalTo(final String field, final String value) {
        // A null value throws here, while Realm's equalTo with null matches rows whose field is
        // null.
        return add(row -> value.equals(RealmObject.field(row, field)));
    }

    public RealmQuery<E> notEqualTo(final String field, final String value) {
        return add(row -> !value.equals(RealmObject.field(row, field)));
    }

    public RealmQuery<E> lessThanOrEqualTo(final String field, final float value) {
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() <= value);
    }

    public RealmQuery<E> equalTo(final String field, final Float value) {
        // A null value fails to unbox here, while Realm takes null as a test for a null field.
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() == value);
    }

    public RealmQuery<E> notEqualTo(final String field, final Float value) {
        return add(row -> ((Number) RealmObject.field(row, field)).floatValue() != value);
    }

    /** Starts another group of conditions. */
    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /** The matching rows, in stored order. */
    public RealmResults<E> findAll() {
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
        // The results are a fixed list, unlike Realm's live results, which take in rows committed
        // later.
        return new RealmResults<E>(found);
    }

    /** The first matching row, or null. */
    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }
}
