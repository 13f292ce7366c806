/*
 * Walks through the Ajustes screen with acts 4 and 5 marked as favourites. It covers the reminder
 * toggle, the news toggle with its Parse channel calls read from the log, and the language switch.
 * The switch reloads the screen and sets the result the screen returns.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class AjustesTest extends FeedTestBase {

    @Test
    public void losInterruptoresYElIdiomaCambianAvisosCanalesYPantalla() {
        RuntimeEnvironment.getApplication().getSharedPreferences("favs", Context.MODE_PRIVATE).edit()
                .putBoolean("4", true).putBoolean("5", true).commit();
        arrancar();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE);
        Ajustes ajustes = Robolectric.buildActivity(Ajustes.class).setup().get();

        // Reminders: off, then on again for both favourites still to come, then off.
        ajustes.findViewById(R.id.tb_opciones1).performClick();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        assertFalse(prefs.getBoolean("aviso_favorito", true));
        ajustes.findViewById(R.id.tb_opciones1).performClick();
        assertTrue(prefs.getBoolean("aviso_favorito", false));
        // Two alarms, one for each of acts 4 and 5.
        assertEquals(2, ActosFichaTest.alarmas().getScheduledAlarms().size());
        ajustes.findViewById(R.id.tb_opciones1).performClick();
        assertTrue(ActosFichaTest.alarmas().getScheduledAlarms().isEmpty());

        // News: off drops both channels, on takes the language's.
        ShadowLog.clear();
        ajustes.findViewById(R.id.tb_opciones2).performClick();
        assertFalse(prefs.getBoolean("aviso_novedades", true));
        ajustes.findViewById(R.id.tb_opciones2).performClick();
        assertTrue(prefs.getBoolean("aviso_novedades", false));
        // The log keeps channel calls in order, so this list also checks that both unsubscribes
        // come before the subscribe.
        assertEquals(Arrays.asList("unsubscribe ca", "unsubscribe es", "subscribe es"), log("Parse"));

        // The language: saved, the channel moved, the screen reloaded in it with working toggles.
        ShadowLog.clear();
        ajustes.findViewById(R.id.iv_cambiar_idioma).performClick();
        assertEquals("ca", prefs.getString("locale", null));
        assertEquals(Arrays.asList("unsubscribe es", "subscribe ca"), log("Parse"));
        // Catalan text in tv_opciones1 shows the views were rebuilt in the new language.
        assertEquals("Avisos dels meus actes preferits", texto(ajustes, R.id.tv_opciones1));
        // The toggles still respond after the reload: the news toggle goes from on to off.
        ajustes.findViewById(R.id.tb_opciones2).performClick();
        assertFalse(prefs.getBoolean("aviso_novedades", true));

        // Switched back, the menu has nothing to restart for.
        ajustes.findViewById(R.id.iv_cambiar_idioma).performClick();
        assertEquals("es", prefs.getString("locale", null));
        ajustes.onBackPressed();
        assertTrue(ajustes.isFinishing());
        // Back finishes the screen with RESULT_FIRST_USER as its result code.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(ajustes).getResultCode());
    }
}
