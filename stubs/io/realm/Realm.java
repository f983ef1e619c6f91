// Stand-in for Realm (setDefaultConfiguration, getDefaultInstance, where; beginTransaction,
// commitTransaction, copyToRealm and delete(Class) as the history recorder calls them). Realm's
// native engine cannot load on this host: the rows are kept in the configuration's file, so they
// outlive the process.
package io.realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One open handle on the stored rows. Each handle reads the file when it opens; a committed
 * transaction writes all rows back.
 */
public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final HashMap<String, ArrayList<RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.tables = read(configuration);
    }

    /** The configuration getDefaultInstance opens. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default configuration's rows. */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        // The file is read again on every call, while Realm hands out one reference-counted
        // instance per thread.
        return new Realm(defaultConfiguration);
    }

    /** A query over all rows of the class. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<E>((ArrayList<E>) table(type));
    }

    /** Starts a write: rows added, changed or deleted are saved by commitTransaction. */
    public void beginTransaction() {
    }

    /** Saves every row of this handle to the file. */
    public void commitTransaction() {
        // The rows are written whether or not beginTransaction ran, while Realm throws
        // IllegalStateException when no write transaction is open.
        File file = configuration.file;
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(tables);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    /** Adds a row of its class; later changes to it are saved with the transaction. */
    public <E extends RealmObject> E copyToRealm(E row) {
        // The object itself is stored and returned here, while Realm returns a managed copy and
        // throws outside a write transaction.
        table(row.getClass()).add(row);
        return row;
    }

    /** Deletes every row of the class. */
    public void delete(Class<? extends RealmObject> type) {
        table(type).clear();
    }

    /**
     * This does nothing here, while Realm releases the instance, after which it can no longer be
     * used.
     */
    public void close() {
    }

    private ArrayList<RealmObject> table(Class<?> type) {
        ArrayList<RealmObject> rows = tables.get(type.getName());
        if (rows == null) {
            rows = new ArrayList<RealmObject>();
            tables.put(type.getName(), rows);
        }
        return rows;
    }

    /** The rows in the file; none when there is no file yet, or when an unreadable one is deleted. */
    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<RealmObject>> read(RealmConfiguration configuration) {
        File file = configuration.file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, ArrayList<RealmObject>>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                if (!configuration.deleteIfMigrationNeeded) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
                file.delete();
            }
        }
        return new HashMap<String, ArrayList<RealmObject>>();
    }
}
