/*
 * Posts a reminder notification for one act when the service is started with an intent carrying
 * "nombre_acto" and "id_acto" extras. onCreate makes the MyReceiver instance, onStartCommand
 * registers it for ACTION and onDestroy unregisters it. onStartCommand records an analytics event
 * and builds a notification that plays the default sound, titled with the act name, whose tap
 * opens ActosFicha for that act with an "alarma" flag. The notification is posted under the act's
 * numeric id.
 */
package com.solvoto.festesvilafranca;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AlarmService extends Service
{
    MyReceiver notifyServiceReceiver;
    private NotificationManager notificationManager;
    private Notification myNotification;

    static final String ACTION = "NotifyServiceAction";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        notifyServiceReceiver = new MyReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are read without a check, so the intent must carry "nombre_acto" and a
        // numeric "id_acto".
        Bundle extras = intent.getExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        registerReceiver(notifyServiceReceiver, intentFilter);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        myNotification = new Notification(R.mipmap.ic_launcher, extras.getString("nombre_acto"), System.currentTimeMillis());

        Context context = getApplicationContext();
        String notificationTitle = extras.getString("nombre_acto");
        String notificationText = getString(R.string.faltan_15_min);
        Intent myIntent = new Intent(getBaseContext(), ActosFicha.class);
        myIntent.putExtra("id_acto", extras.getString("id_acto"));
        myIntent.putExtra("alarma", true);

        Tracker t = ((ParsePushApplication)this.getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("sistema_accion").setAction("recibir_notificacion").setLabel("alarma").build());

        // The same number serves as the notification id, so a second alarm for act 12 replaces the
        // first one instead of stacking.
        int idActo = Integer.parseInt(extras.getString("id_acto"));
        // One pending intent per act, so each notification opens its own act
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), idActo, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        myNotification.defaults |= Notification.DEFAULT_SOUND;
        // Auto-cancel removes the notification once the user taps it.
        myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        myNotification.setLatestEventInfo(context, notificationTitle, notificationText, pendingIntent);
        notificationManager.notify(idActo, myNotification);

        // The notification is posted by now, so a killed service is not restarted, which would
        // come back with no intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onStartCommand.
        unregisterReceiver(notifyServiceReceiver);
        super.onDestroy();
    }
}
