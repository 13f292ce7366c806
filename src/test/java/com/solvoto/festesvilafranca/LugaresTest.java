/*
 * Tests the Lugares map screen, whose pages show all places, acts in progress and upcoming acts as
 * markers read back from the GoogleMap log. Acts are written with actos() relative to now, so the
 * in-progress and upcoming pages have known contents.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class LugaresTest extends FeedTestBase {

    /** The markers the map was given, without their position. */
    static List<String> marcadores() {
        // Marker lines read "marker title | snippet at (lat,lng)"; the position is cut off so only
        // title and snippet are compared.
        List<String> marcadores = new ArrayList<String>();
        for (String m : log("GoogleMap")) {
            if (m.startsWith("marker ")) {
                marcadores.add(m.replaceAll(" at .*", ""));
            }
        }
        return marcadores;
    }

    @Test
    public void elMapaMuestraLugaresActosEnCursoYProximosYUnActoAbreSuFicha() throws Exception {
        // Act 1 began 30 minutes ago and ends in 30, so it is in progress. Act 3 starts in an
        // hour, so it is upcoming.
        actos(new Object[]{1, 1, 1, 1, "Pregón", -30, 30}, new Object[]{3, 1, 2, 2, "Verbena", 60, 120});
        arrancar();
        Lugares lugares = Robolectric.buildActivity(Lugares.class).setup().get();
        ViewPager pager = lugares.findViewById(R.id.pager);

        assertTrue(log("GoogleMap").contains("camera (40.429341,-0.256258) zoom 15.0"));
        assertEquals(List.of("marker Plaza de la Iglesia | null", "marker Pabellón | null", "marker Parque | null"), marcadores());
        // Clearing the log before each page change leaves only that page's markers.
        ShadowLog.clear();
        pager.setCurrentItem(1);
        assertEquals(List.of("marker Pregón | Plaza de la Iglesia"), marcadores());
        ShadowLog.clear();
        pager.setCurrentItem(2);
        assertEquals(List.of("marker Verbena | Pabellón"), marcadores());
        ShadowLog.clear();
        pager.setCurrentItem(0);
        assertEquals(3, marcadores().size());

        // A place marker has no snippet, and its click opens nothing.
        lugares.onInfoWindowClick(new Marker(new MarkerOptions().title("Plaza de la Iglesia")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A click on an act's marker, with its title and place as snippet, opens that act's detail
        // screen.
        lugares.onInfoWindowClick(new Marker(new MarkerOptions().title("Verbena").snippet("Pabellón")));
        Intent ficha = siguiente();
        assertEquals(ActosFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("3", ficha.getStringExtra("id_acto"));

        lugares.onBackPressed();
        assertTrue(lugares.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unaPestanaLlevaElPaginadorASuPagina() {
        pestana(Robolectric.buildActivity(Lugares.class).setup().get(), R.id.tabs, R.id.pager, 2);
    }

    @Test
    public void sinActosEnCursoLaPestanaLoDice() {
        // The acts in the sample feed are not in progress now, so this page shows a dialog and no
        // markers.
        arrancar();
        Lugares lugares = Robolectric.buildActivity(Lugares.class).setup().get();
        ShadowLog.clear();
        ((ViewPager) lugares.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("No hay actos en curso", shadowOf(dialogo()).getMessage().toString());
        assertTrue(marcadores().isEmpty());
    }
}
