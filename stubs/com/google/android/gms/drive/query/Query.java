// Stand-in for Google Play services' Drive Query (Play services are not served here): every filter
// added must match.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public class Query {
    private final List<Filter> filters;

    Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(Metadata metadata) {
        for (Filter filter : filters) {
            if (!filter.matches(metadata)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
