package com.solvoto.festesvilafranca;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an opened Parse push into MenuPrincipal extras, which MenuPrincipal shows as a dialog.
 */
public class ParseReceiver extends ParsePushBroadcastReceiver {
	
	String notificationText;
	String notificationTitle;
	JSONObject json;
	Intent main;
	
	@Override
	protected int getSmallIconId(Context context, Intent intent) {
		//Devolver el ID del driwable que queramos en la barra de notificaciones del sistema. Si no creemos estaria el de por defecto
		return R.mipmap.ic_launcher;
	}
	
	@Override
	   public void onPushOpen( Context context, Intent intent ) {
	    	
	    	//En funcion del JSON obtenemos el texto que queremos mostrar
	    	try {
				// Parse puts the JSON payload in the "com.parse.Data" extra. For the body, "text"
				// wins over "alert", and "alert" wins over "message".
				json = new JSONObject(intent.getExtras().getString( "com.parse.Data" ) );
				
				if (json.has( "text" )){
					notificationText = json.getString("text");	
				} else if (json.has( "alert" )) {
					notificationText = json.getString("alert");						
				} else if (json.has( "message" )) {
					notificationText = json.getString("message");					
				}
				
				if (json.has( "title" )){
					notificationTitle = json.getString("title");						
				}

				Log.d( "Parse", "title=" + notificationTitle );
				Log.d( "Parse", "text=" + notificationText );

				Log.d( "Parse", "JSON=" + json.toString() );
			
			} catch (JSONException e) {
				// If the JSON cannot be parsed, the fields are not set here. A null text means
				// MenuPrincipal shows no dialog.
				Log.d( "Parse", "JSONException: " + e.getMessage() );
			}
	    	
	    	
	    	//Lanzamos la activity que queremos
            main = new Intent( context, MenuPrincipal.class );
            main.putExtra( "notificationText", notificationText );
            main.putExtra( "notificationTitle", notificationTitle );

            //Seteamos un flag para el activity y lo lanzamos
            main.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( main );
    	   }
	}
