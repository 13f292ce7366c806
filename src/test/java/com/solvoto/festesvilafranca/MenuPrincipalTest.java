/*
 * Exercises MenuPrincipal, reached through the Spanish language choice by menu(...) or built from
 * an intent made by hand. It covers the six buttons, the banner of acts running now, the
 * push-notice dialog and the restart after a language change in Ajustes. The banner changes over
 * time, so its checks wait with esperar rather than assert at once. The language test hands the
 * result code of Ajustes back to the menu itself.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class MenuPrincipalTest extends FeedTestBase {

    @Test
    public void losSeisBotonesAbrenSuPantalla() throws Exception {
        ActivityController<MenuPrincipal> menu = Robolectric.buildActivity(MenuPrincipal.class, menu(R.id.iv_idioma_es)).setup();
        // Buttons and screens are parallel arrays: a click on botones[i] must start pantallas[i],
        // so reordering one array means reordering the other.
        int[] botones = {R.id.iv_actos, R.id.iv_tiempo, R.id.iv_lugares, R.id.iv_imagenes, R.id.iv_social, R.id.iv_opciones};
        Class<?>[] pantallas = {Actos.class, Tiempo.class, Lugares.class, Imagenes.class, Social.class, Ajustes.class};
        for (int i = 0; i < botones.length; i++) {
            menu.get().findViewById(botones[i]).performClick();
            assertEquals(pantallas[i].getName(), siguiente().getComponent().getClassName());
        }

        // Social needs a connection.
        sinConexion();
        menu.get().findViewById(R.id.iv_social).performClick();
        assertEquals("No hay conexión a Internet. Inténtalo más tarde.", shadowOf(dialogo()).getMessage().toString());
        // Offline, the Social button starts no activity; only the dialog appears.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        menu.pause();
    }

    @Test
    public void elCartelMuestraLosActosEnCursoLosRotaYAbreElQueMuestra() throws Exception {
        // Three acts have last two values that straddle zero, so they run now; Verbena's 60 to 120
        // lies ahead. The banner therefore only ever picks Pregón, Cucaña or Charanga.
        actos(new Object[]{1, 1, 1, 1, "Pregón", -30, 30}, new Object[]{2, 2, 1, 3, "Cucaña", -10, 50}, new Object[]{3, 1, 2, 2, "Verbena", 60, 120},
                new Object[]{4, 2, 1, 2, "Charanga", -5, 40});
        ActivityController<MenuPrincipal> menu = Robolectric.buildActivity(MenuPrincipal.class, menu(R.id.iv_idioma_es)).setup();
        TextView acto = menu.get().findViewById(R.id.tv_acto_actual);

        esperar(() -> "Pregón".equals(acto.getText().toString()));
        assertEquals(hora("1"), texto(menu.get(), R.id.tv_hora_acto_actual));
        assertEquals("Plaza de la Iglesia", texto(menu.get(), R.id.tv_lugar_acto_actual));

        // Every 5 s the next act running now.
        esperar(() -> "Cucaña".equals(acto.getText().toString()));
        assertEquals("Parque", texto(menu.get(), R.id.tv_lugar_acto_actual));
        menu.pause();
        // The menu is paused while Cucaña shows, so the click must open that act's sheet, with its
        // id passed as the string "2".
        menu.get().findViewById(R.id.fl_acto_ahora).performClick();
        Intent ficha = siguiente();
        assertEquals(ActosFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("2", ficha.getStringExtra("id_acto"));

        // Back on the menu, with one act fewer running now, the rotation starts at the first.
        SQLiteDatabase db = new ActosDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Setting hora_final to 0 puts act 4's end in the past, so only two acts count as running
        // when the menu resumes.
        db.execSQL("UPDATE actos SET hora_final=0 WHERE id_acto=4");
        db.close();
        menu.resume();
        esperar(() -> "Pregón".equals(acto.getText().toString()));
        menu.pause();
    }

    @Test
    public void unAvisoPushSeMuestraUnaSolaVez() throws Exception {
        // The notice arrives as the notificationText and notificationTitle extras on the menu's
        // own intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuPrincipal.class)
                .putExtra("notificationText", "Cena de hermandad").putExtra("notificationTitle", "Hoy");
        ActivityController<MenuPrincipal> menu = Robolectric.buildActivity(MenuPrincipal.class, intent).setup();

        assertEquals("Cena de hermandad", shadowOf(dialogo()).getMessage().toString());
        assertEquals("Hoy", shadowOf(dialogo()).getTitle().toString());
        aceptar(dialogo());
        // A full lifecycle round trip replays the same intent; a count of one shown dialog proves
        // that the notice is not shown again.
        menu.pause().stop().restart().start().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        menu.pause();
    }

    @Test
    public void volverDeAjustesTrasCambiarElIdiomaReiniciaElMenuEnEse() throws Exception {
        ActivityController<MenuPrincipal> menu = Robolectric.buildActivity(MenuPrincipal.class, menu(R.id.iv_idioma_es)).setup();
        menu.get().findViewById(R.id.iv_opciones).performClick();
        Intent opciones = siguiente();
        Ajustes ajustes = abrir(opciones);
        ajustes.findViewById(R.id.iv_cambiar_idioma).performClick();
        ajustes.findViewById(R.id.iv_back).performClick();
        menu.pause();

        // The result that Ajustes set after the language change is delivered to the menu, which
        // must finish and start a fresh MenuPrincipal. The new one reads "Ajustos", so it was
        // built in Valencian.
        shadowOf(menu.get()).receiveResult(opciones, shadowOf(ajustes).getResultCode(), null);
        assertTrue(menu.get().isFinishing());
        ActivityController<MenuPrincipal> nuevo = Robolectric.buildActivity(MenuPrincipal.class, siguiente()).setup();
        assertEquals("Ajustos", texto(nuevo.get(), R.id.iv_opciones));
        nuevo.pause();
    }
}
