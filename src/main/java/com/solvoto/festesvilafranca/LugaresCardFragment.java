package com.solvoto.festesvilafranca;

/**
 * One page behind the Lugares tabs. The map outside the pager shows the tab's markers.
 */
public class LugaresCardFragment extends ActosCardFragment {

	public static LugaresCardFragment newInstance(int position) {
		return con_posicion(new LugaresCardFragment(), position);
	}
}
