// Stand-in for Realm's RealmObject, the base of the app's stored model classes.
// Realm's native engine cannot load on this host; rows are plain objects kept by the Realm stand-in.
package io.realm;

import java.io.Serializable;

/**
 * Base of a stored row. A row is saved with its fields, under its class.
 */
public abstract class RealmObject implements Serializable {

    /** Reads the named field of a row, as a query or a chart's Realm data set names it. */
    public static Object field(Object row, String name) {
        for (Class<?> type = row.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + row.getClass().getName());
    }
}
