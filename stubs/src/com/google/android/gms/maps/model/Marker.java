// Stand-in for a Play services map marker.
package com.google.android.gms.maps.model;

/**
 * Title and snippet stay fixed from the options, unlike Play services markers, whose setters
 * change them.
 */
public final class Marker {
    private final String title, snippet;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
