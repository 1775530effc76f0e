// Stand-in for Google Play services' MetadataBuffer (Play services are not served here).
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    // Lets go of the items; a Metadata kept after this is taken through freeze().
    public void release() {
        items.clear();
    }
}
