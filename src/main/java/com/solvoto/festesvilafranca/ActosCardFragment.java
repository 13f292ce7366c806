/*
 * Builds every page of the Actos pager the same way, as a bare FrameLayout. The pager then only
 * supplies the current page index that the screen reacts to.
 */
package com.solvoto.festesvilafranca;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One page behind the Actos tabs. The list in front of the pager shows the tab's content, so a
 * page only shows a plain view.
 */
public class ActosCardFragment extends Fragment {

	public static ActosCardFragment newInstance(int position) {
		return new ActosCardFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getActivity() supplies the view's context, so this relies on the fragment being attached
		// when the view is created.
		return new FrameLayout(getActivity());
	}
}
