// Stand-in for Google Play services' MetadataChangeSet (Play services are not served here): the
// title a new file or folder gets.
package com.google.android.gms.drive;

public class MetadataChangeSet {
    final String title;

    MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
