/*
 * Turns each alarm broadcast into a started AlarmService, carrying the received intent's extras
 * over to the service intent.
 */
package com.solvoto.festesvilafranca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarms that ActosFicha and Ajustes set, and hands their extras
 * ("id_acto", "nombre_acto") to AlarmService, which posts the notification.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent servicio = new Intent(context, AlarmService.class);
		// putExtras(Intent) copies all of the broadcast's extras, not only the two the service
		// reads.
		servicio.putExtras(intent);
		context.startService(servicio);
	}
}
