/*
 * Drives ActosFicha for act 4 of the sample feed. It checks the details shown, the star that
 * toggles the favourite and its reminder alarm, and the share chooser. It also follows the alarm
 * through MyReceiver and AlarmService to a notification that reopens the same screen. The tests
 * read back what a tap changed from the "favs" and "options" preferences and from the synced
 * database.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActosFichaTest extends FeedTestBase {

    /**
     * Syncs first with arrancar() so the database holds the act, then opens its detail screen with
     * the id as the only extra.
     */
    static ActosFicha ficha(String id_acto) {
        arrancar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActosFicha.class).putExtra("id_acto", id_acto);
        return Robolectric.buildActivity(ActosFicha.class, intent).setup().get();
    }

    /**
     * Robolectric's view of the application's AlarmManager, shared with AjustesTest to count
     * pending alarms.
     */
    static ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The database stores seconds, so the act's start in milliseconds is 1000 times the stored
     * value.
     */
    static long inicio(String id_acto) {
        return 1000 * Long.parseLong(columna("SELECT hora_inicio FROM actos WHERE id_acto=" + id_acto).get(0));
    }

    @Test
    public void laFichaMuestraElActoLaEstrellaLoHaceFavoritoYCompartirLoEnvia() {
        ActosFicha ficha = ficha("4");
        SharedPreferences favs = RuntimeEnvironment.getApplication().getSharedPreferences("favs", Context.MODE_PRIVATE);

        assertEquals("Concierto de la banda", texto(ficha, R.id.tv_nombre_acto));
        assertEquals("Banda de música local.", texto(ficha, R.id.tv_descripcion_acto));
        assertEquals(hora("4"), texto(ficha, R.id.tv_hora_acto));
        assertEquals("Domingo 15", texto(ficha, R.id.tv_dia_acto));
        assertEquals("Música", texto(ficha, R.id.tv_tipo));
        // The place marker is read back from the GoogleMap log tag, position included.
        assertTrue(log("GoogleMap").contains("marker Plaza de la Iglesia | null at (40.429341,-0.256258)"));

        ficha.findViewById(R.id.iv_fav).performClick();
        assertEquals(R.drawable.fav_on, imagen(ficha, R.id.iv_fav));
        assertTrue(favs.getBoolean("4", false));
        assertEquals("true", columna("SELECT fav FROM actos WHERE id_acto=4").get(0));
        // The reminder fires 15 minutes before the start. For a start stored as 1000 s, inicio
        // gives 1,000,000 ms, and the trigger is 1,000,000 − 900,000 = 100,000 ms.
        assertEquals(inicio("4") - 15 * 60 * 1000, alarmas().peekNextScheduledAlarm().triggerAtTime);

        ficha.findViewById(R.id.iv_fav).performClick();
        assertEquals(R.drawable.fav_off, imagen(ficha, R.id.iv_fav));
        assertEquals("false", columna("SELECT fav FROM actos WHERE id_acto=4").get(0));
        // The second tap clears the favourite in the database and cancels its alarm, leaving none
        // scheduled.
        assertTrue(alarmas().getScheduledAlarms().isEmpty());

        ficha.findViewById(R.id.iv_share).performClick();
        Intent selector = siguiente();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The shared text joins name, place and start (as d/M/y HH:mm) with " - ", then adds a
        // blank line and the festival's name.
        assertEquals("Concierto de la banda - Plaza de la Iglesia - " + new SimpleDateFormat("d/M/y HH:mm").format(new Date(inicio("4")))
                + "\n\nFestes de Vilafranca", envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sinAvisosDeFavoritosLaEstrellaNoProgramaNada() {
        // Turning aviso_favorito off before the screen opens leaves the star only marking the
        // favourite.
        RuntimeEnvironment.getApplication().getSharedPreferences("options", Context.MODE_PRIVATE).edit().putBoolean("aviso_favorito", false).commit();
        ActosFicha ficha = ficha("4");
        ficha.findViewById(R.id.iv_fav).performClick();
        assertEquals("true", columna("SELECT fav FROM actos WHERE id_acto=4").get(0));
        assertTrue(alarmas().getScheduledAlarms().isEmpty());
    }

    @Test
    public void elAvisoLlegaAMyReceiverQueArrancaAlarmServiceYSuNotificacionAbreLaFicha() throws Exception {
        ficha("4").findViewById(R.id.iv_fav).performClick();
        // Fires the scheduled PendingIntent by hand, then idles the main looper so the broadcast
        // reaches MyReceiver.
        alarmas().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), servicio.getComponent().getClassName());
        // Its notification is posted at once, so a killed service is not restarted (with no intent).
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(AlarmService.class, servicio).create().get().onStartCommand(servicio, 0, 1));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the act's id, 4.
        Notification aviso = shadowOf(nm).getNotification(4);
        assertEquals("Concierto de la banda", aviso.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Faltan 15 minutos para que empiece", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent whose saved intent reopens ActosFicha for the same
        // act.
        Intent abrir = shadowOf(aviso.contentIntent).getSavedIntent();
        assertEquals(ActosFicha.class.getName(), abrir.getComponent().getClassName());
        assertEquals("4", abrir.getStringExtra("id_acto"));
    }
}
