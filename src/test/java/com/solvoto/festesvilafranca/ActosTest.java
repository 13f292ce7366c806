/*
 * Exercises the Actos screen, where a single ListView in front of the pager shows days, categories
 * or favourites depending on the current page. Each row opens the matching screen. Pages are
 * switched with setCurrentItem or a tab tap. When the pager's own scroll is checked, real frames
 * are drawn.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class ActosTest extends FeedTestBase {

    /**
     * Clicks row i with i as both position and id, using a freshly made row view rather than the
     * list's child.
     */
    private static void pulsar(ListView lista, int i) {
        lista.performItemClick(fila(lista, i), i, i);
    }

    @Test
    public void lasPestanasLlenanLaListaYUnaFilaAbreSuPantalla() {
        arrancar();
        Actos actos = Robolectric.buildActivity(Actos.class).setup().get();
        ListView lista = actos.findViewById(R.id.lv_actos);

        // The days page of the sample feed has three rows; row 1 is day "2", Sunday 15, with two
        // acts.
        assertEquals(3, lista.getAdapter().getCount());
        View dia = fila(lista, 1);
        assertEquals("Domingo", texto(dia, R.id.tv_dia));
        assertEquals("15", texto(dia, R.id.tv_numero_dia));
        assertEquals("Día de la Asunción", texto(dia, R.id.tv_nombre_dia));
        assertEquals("2 actos", texto(dia, R.id.tv_numero_actos));
        pulsar(lista, 1);
        Intent dias = siguiente();
        assertEquals(ActosDias.class.getName(), dias.getComponent().getClassName());
        assertEquals("2", dias.getStringExtra("id_dia"));

        // A swipe to the second page lists the categories.
        ((ViewPager) actos.findViewById(R.id.pager_actos)).setCurrentItem(1);
        View tipo = fila(lista, 0);
        assertEquals("Música", texto(tipo, R.id.tv_nombre));
        assertEquals("3 actos", texto(tipo, R.id.tv_numero_actos));
        assertEquals(R.drawable.icono_musica, imagen(tipo, R.id.iv_icono_tipo));
        pulsar(lista, 1);
        // Category row 1 carries id_tipo "2", so the extra is the category's id, not its row
        // position.
        assertEquals("2", siguiente().getStringExtra("id_tipo"));

        // A tap on the third tab: no favourites yet, and the message opens nothing.
        PagerSlidingTabStrip tabs = actos.findViewById(R.id.tabs_actos);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Child 2 of the strip's first child is the favourites tab. With no favourites, the list
        // holds a single message row.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Todavía no tienes actos favoritos", texto(fila(lista, 0), R.id.tv_error));
        // Tapping the message row starts no activity.
        pulsar(lista, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * NATIVE graphics let pestana() draw real frames, so the pager's scroll animation can run to
     * its end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unaPestanaLlevaElPaginadorASuPagina() {
        pestana(Robolectric.buildActivity(Actos.class).setup().get(), R.id.tabs_actos, R.id.pager_actos, 1);
    }

    @Test
    public void losFavoritosMuestranLugarDiaYHora() {
        // Marking act 4 in "favs" before arrancar() syncs is enough for it to appear on the
        // favourites page.
        RuntimeEnvironment.getApplication().getSharedPreferences("favs", Context.MODE_PRIVATE).edit().putBoolean("4", true).commit();
        arrancar();
        Actos actos = Robolectric.buildActivity(Actos.class).setup().get();
        ListView lista = actos.findViewById(R.id.lv_actos);
        ((ViewPager) actos.findViewById(R.id.pager_actos)).setCurrentItem(2);

        assertEquals(1, lista.getAdapter().getCount());
        View favorito = fila(lista, 0);
        assertEquals("Concierto de la banda", texto(favorito, R.id.tv_nombre_acto));
        assertEquals("Plaza de la Iglesia", texto(favorito, R.id.tv_lugar_acto));
        assertEquals("Domingo 15", texto(favorito, R.id.tv_dia_acto));
        assertEquals(hora("4"), texto(favorito, R.id.tv_hora_acto));
        pulsar(lista, 0);
        Intent ficha = siguiente();
        assertEquals(ActosFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("4", ficha.getStringExtra("id_acto"));
    }
}
