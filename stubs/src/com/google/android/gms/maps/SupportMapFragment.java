// Stand-in for the Play services map fragment (no map renderer here): a plain view and the map it keeps.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFD8E8C8);
        return view;
    }

    /**
     * Never null here, unlike the library's getMap while no map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
