// Stand-in for the Play services map's UI settings: there are no map controls to show here.
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
