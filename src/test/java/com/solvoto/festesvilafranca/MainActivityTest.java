/*
 * Drives MainActivity's start-up sync under Robolectric and checks the results in the SQLite
 * tables, in the "version_bdd" entry of the "options" preferences, in the "Parse" log and in the
 * next started screen. A fresh install fills every table from the sample feeds, stores version 1,
 * sends a shortcut broadcast and opens SeleccionIdioma. If the stored version equals the feed's,
 * nothing is downloaded. A newer version reloads everything but keeps favourites. A row that
 * doesn't fit, or a missing feed, leaves tables and version as they were.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class MainActivityTest extends FeedTestBase {

    /**
     * Reads the named private preferences file of the Robolectric application, the store the
     * activities use, so tests can seed or inspect "options" and "favs".
     */
    SharedPreferences prefs(String nombre) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nombre, Context.MODE_PRIVATE);
    }

    @Test
    public void primerArranqueLlenaLasTablasYAbreLaEleccionDeIdioma() {
        Intent siguiente = arrancar();

        assertEquals(SeleccionIdioma.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "2", "3"), columna("SELECT id_dia FROM dias ORDER BY id_dia"));
        assertEquals(Arrays.asList("Pregón de fiestas", "Verbena", "Juegos infantiles", "Concierto de la banda", "Chocolatada"),
                columna("SELECT nombre_es FROM actos ORDER BY id_acto"));
        // Acts 1 and 2 go to day 1, acts 3 and 4 to day 2, and act 5 to day 3, so each act row
        // keeps its day link in feed order.
        assertEquals(Arrays.asList("1", "1", "2", "2", "3"), columna("SELECT id_dia FROM actos ORDER BY id_acto"));
        assertEquals(Arrays.asList("icono_musica", "icono_infantil"), columna("SELECT icono FROM categorias ORDER BY id_categoria"));
        // Latitude is compared as whole millionths, so the check doesn't depend on float rounding;
        // CAST truncates, so any stored value from 40.429341 up to just below 40.429342 passes.
        assertEquals(Arrays.asList("40429341"), columna("SELECT CAST(latitud * 1000000 AS INTEGER) FROM pois WHERE id_poi=1"));
        assertEquals(1, prefs("options").getInt("version_bdd", 0));
        assertTrue(log("Parse").contains("subscribe es"));
        Intent acceso = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", acceso.getAction());
        assertEquals("Festes Vilafranca", acceso.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void unaVersionNuevaDescargaTodoYConservaLosFavoritos() throws Exception {
        // This seeds a device that is already on version 1, with act 4 marked as a favourite;
        // status.json then announces version 2, which forces the reload.
        prefs("options").edit().putInt("version_bdd", 1).commit();
        prefs("favs").edit().putBoolean("4", true).commit();
        feed("status.json", "{\"version_bdd\":\"2\"}");

        assertEquals(MenuPrincipal.class.getName(), arrancar().getComponent().getClassName());
        // After the reload only act 4 has fav='true', so the favourite kept in "favs" survives the
        // tables being refilled.
        assertEquals(Arrays.asList("4"), columna("SELECT id_acto FROM actos WHERE fav='true'"));
        assertEquals(2, prefs("options").getInt("version_bdd", 0));
        // The saved locale's channel is subscribed once, on the first later start.
        assertTrue(log("Parse").contains("subscribe es"));
        // Emptying Robolectric's log means the next check sees only what the second start writes.
        org.robolectric.shadows.ShadowLog.clear();
        arrancar();
        assertTrue(!log("Parse").contains("subscribe es"));
    }

    @Test
    public void unaFilaQueNoEncajaDejaLasTablasYLaVersionComoEstaban() throws Exception {
        arrancar();
        // The first start loads version 1. Version 2 then brings one POI whose longitud and
        // latitud are empty strings, so the whole update is dropped: the 3 earlier POIs stay, the
        // version stays 1, and the menu still opens.
        feed("status.json", "{\"version_bdd\":\"2\"}");
        feed("pois.json", "[{\"id_poi\":\"1\",\"nombre_es\":\"Plaza\",\"nombre_ca\":\"Plaça\",\"descripcion_es\":\"\","
                + "\"descripcion_ca\":\"\",\"longitud\":\"\",\"latitud\":\"\",\"url_foto\":\"\"}]");

        assertEquals(MenuPrincipal.class.getName(), arrancar().getComponent().getClassName());
        assertEquals(3, columna("SELECT id_poi FROM pois").size());
        assertEquals(1, prefs("options").getInt("version_bdd", 0));
    }

    @Test
    public void laMismaVersionNoDescargaNada() {
        // Version 1 is stored but no table is filled; because it equals the feed's version, the
        // actos table stays empty.
        prefs("options").edit().putInt("version_bdd", 1).commit();

        assertEquals(MenuPrincipal.class.getName(), arrancar().getComponent().getClassName());
        assertEquals(0, columna("SELECT id_acto FROM actos").size());
    }

    @Test
    public void unFeedQueFaltaEnElPrimerArranqueAvisaYNoTocaLasTablas() throws Exception {
        // With pois.json fed as null, the first sync shows the no-connection message and writes
        // neither rows nor a version, even though the other feeds are there.
        feed("pois.json", null);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("No hay conexión a Internet. Inténtalo más tarde.", shadowOf(dialogo()).getMessage().toString());
        assertEquals(0, columna("SELECT id_acto FROM actos").size());
        assertEquals(0, prefs("options").getInt("version_bdd", 0));
    }

    @Test
    public void sinConexionElPrimerArranqueAvisaYCierraYLosDemasAbrenElMenu() {
        sinConexion();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialogo = dialogo();
        assertEquals("No hay conexión a Internet. Inténtalo más tarde.", shadowOf(dialogo).getMessage().toString());
        aceptar(dialogo);
        assertTrue(main.isFinishing());

        // Once any version is stored, the same offline start goes straight to the menu instead of
        // warning.
        prefs("options").edit().putInt("version_bdd", 1).commit();
        assertEquals(MenuPrincipal.class.getName(), arrancar().getComponent().getClassName());
    }
}
