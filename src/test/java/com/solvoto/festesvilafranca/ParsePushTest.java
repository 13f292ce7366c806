/*
 * Checks the Parse set-up done by the application, and how an opened push is handled, through the
 * "Parse" log and a broadcast. The installation save is waited for because it may be logged after
 * start-up. Then a push-open broadcast, with a title and an alert in com.parse.Data, must start
 * MenuPrincipal, and that screen's dialog shows both texts.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParsePushTest extends FeedTestBase {

    @Test
    public void laAplicacionPreparaParseYUnPushAbiertoLlegaAlMenu() throws Exception {
        assertTrue(log("Parse").contains("initialize parse-app-id"));
        assertTrue(log("Parse").contains("default push callback " + MainActivity.class.getName()));
        esperar(() -> log("Parse").stream().anyMatch(m -> m.startsWith("installation saved {UniqueId=")));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.OPEN")
                .putExtra("com.parse.Data", "{\"title\": \"Festes\", \"alert\": \"Mañana, toro embolado\"}"));
        Intent menu = siguiente();
        assertEquals(MenuPrincipal.class.getName(), menu.getComponent().getClassName());
        MenuPrincipal pantalla = abrir(menu);
        assertEquals("Festes", shadowOf(dialogo()).getTitle().toString());
        assertEquals("Mañana, toro embolado", shadowOf(dialogo()).getMessage().toString());
        pantalla.onPause();
    }
}
