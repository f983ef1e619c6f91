// Stand-in for Realm's RealmConfiguration (Builder(Context), deleteRealmIfMigrationNeeded).
// Realm's native engine cannot load on this host; the stand-in keeps rows in one file.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Where the rows are kept: a file in the app's files dir, and whether a file that can no longer
 * be read is deleted rather than refused.
 */
public class RealmConfiguration {

    final File file;
    final boolean deleteIfMigrationNeeded;

    RealmConfiguration(File file, boolean deleteIfMigrationNeeded) {
        this.file = file;
        this.deleteIfMigrationNeeded = deleteIfMigrationNeeded;
    }

    /** Builds a configuration for the app's default file. */
    public static class Builder {

        private final File file;
        private boolean deleteIfMigrationNeeded;

        public Builder(Context context) {
            file = new File(context.getFilesDir(), "default.realm");
        }

        /** A file written by other model classes starts empty. */
        public Builder deleteRealmIfMigrationNeeded() {
            deleteIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(file, deleteIfMigrationNeeded);
        }
    }
}
