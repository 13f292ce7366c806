/*
 * Checks the per-day and per-category act lists that the sample feed fills once arrancar() has
 * synced. It covers the header, the row count, the row order, each row's fields, and that a tap
 * opens ActosFicha with the act's id. Each test opens its screen directly, with the same extra the
 * list screen would pass.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActosDiasTipoTest extends FeedTestBase {

    /**
     * Builds the intent the list screens pass on: the target activity with one string extra.
     */
    private static Intent con(Class<?> pantalla, String extra, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra(extra, id);
    }

    @Test
    public void unDiaListaSusActosPorHoraConLugarYCategoria() {
        arrancar();
        // Day "2" of the sample feed holds two acts; the second one is act 4, the concert.
        ActosDias dia = Robolectric.buildActivity(ActosDias.class, con(ActosDias.class, "id_dia", "2")).setup().get();
        ListView lista = dia.findViewById(R.id.lv_actos);

        assertEquals("Domingo 15", texto(dia, R.id.tv_nombre_dia_header));
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Juegos infantiles", texto(fila(lista, 0), R.id.tv_nombre_acto));
        View concierto = fila(lista, 1);
        assertEquals("Concierto de la banda", texto(concierto, R.id.tv_nombre_acto));
        assertEquals("Plaza de la Iglesia", texto(concierto, R.id.tv_lugar_acto));
        // hora() reads act 4's start from the synced database, so the expected text follows the
        // local time zone instead of being a fixed string.
        assertEquals(hora("4"), texto(concierto, R.id.tv_hora_acto));
        assertEquals("Música", texto(concierto, R.id.tv_categoria));
        assertEquals(R.drawable.icono_musica, imagen(concierto, R.id.iv_categoria));
        // fila() builds a fresh row view, and the click goes through the list's item-click
        // listener with position and id 1.
        lista.performItemClick(concierto, 1, 1);
        Intent ficha = siguiente();
        assertEquals(ActosFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("4", ficha.getStringExtra("id_acto"));
    }

    @Test
    public void unaCategoriaListaSusActosPorHoraConLugarYDia() {
        arrancar();
        ActosTipo tipo = Robolectric.buildActivity(ActosTipo.class, con(ActosTipo.class, "id_tipo", "1")).setup().get();
        ListView lista = tipo.findViewById(R.id.lv_actos);

        assertEquals("Música", texto(tipo, R.id.tv_nombre_tipo_header));
        // Category "1" has three acts, with the concert last, after Pregón and Verbena.
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Pregón de fiestas", texto(fila(lista, 0), R.id.tv_nombre_acto));
        assertEquals("Verbena", texto(fila(lista, 1), R.id.tv_nombre_acto));
        View concierto = fila(lista, 2);
        assertEquals("Concierto de la banda", texto(concierto, R.id.tv_nombre_acto));
        assertEquals("Plaza de la Iglesia", texto(concierto, R.id.tv_lugar_acto));
        assertEquals("Domingo 15", texto(concierto, R.id.tv_dia_acto));
        assertEquals(hora("4"), texto(concierto, R.id.tv_hora_acto));
        lista.performItemClick(concierto, 2, 2);
        Intent ficha = siguiente();
        assertEquals(ActosFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("4", ficha.getStringExtra("id_acto"));
    }
}
