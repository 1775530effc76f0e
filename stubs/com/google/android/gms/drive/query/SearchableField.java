// Stand-in for Google Play services' Drive SearchableField (Play services are not served here).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class SearchableField {

    /** A field of Metadata that a query filter compares. */
    public abstract static class Field<T> {
        abstract T of(Metadata metadata);
    }

    public static final Field<String> TITLE = new Field<String>() {
        @Override
        String of(Metadata metadata) {
            return metadata.getTitle();
        }
    };

    public static final Field<Boolean> TRASHED = new Field<Boolean>() {
        @Override
        Boolean of(Metadata metadata) {
            return metadata.isTrashed();
        }
    };
}
