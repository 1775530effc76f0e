// Stand-in for Google Play services' Drive query Filters (Play services are not served here): equal and and.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public class Filters {

    public static <T> Filter eq(final SearchableField.Field<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                return value.equals(field.of(metadata));
            }
        };
    }

    public static Filter and(final Filter first, final Filter... others) {
        return new Filter() {
            @Override
            public boolean matches(Metadata metadata) {
                if (!first.matches(metadata)) {
                    return false;
                }
                for (Filter other : others) {
                    if (!other.matches(metadata)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
