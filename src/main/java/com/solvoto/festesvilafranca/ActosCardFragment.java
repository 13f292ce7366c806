package com.solvoto.festesvilafranca;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One page behind the Actos tabs. The list outside the pager shows the tab's content, so a page
 * only keeps its position and shows a plain view.
 */
public class ActosCardFragment extends Fragment {

	static final String ARG_POSITION = "position";

	public static ActosCardFragment newInstance(int position) {
		return con_posicion(new ActosCardFragment(), position);
	}

	static <T extends Fragment> T con_posicion(T fragment, int position) {
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
