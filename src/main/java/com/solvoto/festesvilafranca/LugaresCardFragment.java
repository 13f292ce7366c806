/*
 * Reuses ActosCardFragment's bare FrameLayout page for the Lugares pager; only the factory's
 * return type differs.
 */
package com.solvoto.festesvilafranca;

/**
 * One page behind the Lugares tabs. The map in front of the pager shows the tab's markers.
 */
public class LugaresCardFragment extends ActosCardFragment {

	public static LugaresCardFragment newInstance(int position) {
		return new LugaresCardFragment();
	}
}
