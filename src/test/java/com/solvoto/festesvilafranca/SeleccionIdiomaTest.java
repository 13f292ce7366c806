/*
 * Picks Valencian on the language screen and checks three effects: the "locale" in "options"
 * becomes "ca", the Parse channel moves from es to ca, and the menu it opens is in Valencian, both
 * in its labels and in the banner's no-act text.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SeleccionIdiomaTest extends FeedTestBase {

    @Test
    public void elegirValencianoGuardaElIdiomaMueveElCanalYAbreElMenuEnValenciano() throws Exception {
        Intent menu = menu(R.id.iv_idioma_ca);

        assertEquals(MenuPrincipal.class.getName(), menu.getComponent().getClassName());
        assertEquals("ca", RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).getString("locale", null));
        // containsAll ignores order, so this only checks that both lines are present, not that the
        // unsubscribe came first.
        assertTrue(log("Parse").containsAll(java.util.Arrays.asList("unsubscribe es", "subscribe ca")));
        MenuPrincipal pantalla = abrir(menu);
        assertEquals("Temps", ((TextView) pantalla.findViewById(R.id.iv_tiempo)).getText().toString());
        // No act of the sample feeds is running now.
        esperar(() -> "No hi ha actes en aquest moment".equals(((TextView) pantalla.findViewById(R.id.tv_acto_actual)).getText().toString()));
        pantalla.onPause();
    }
}
