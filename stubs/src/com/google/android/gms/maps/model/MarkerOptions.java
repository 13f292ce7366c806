// Stand-in for the Play services marker options.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title, snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Package-private here; the library's getters are public.
     */
    String getTitle() {
        return title;
    }

    String getSnippet() {
        return snippet;
    }
}
