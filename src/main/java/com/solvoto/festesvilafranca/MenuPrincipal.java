/*
 * Main menu screen: it shows a pending push message in a dialog, opens each section from its
 * button and, while visible, cycles the acts now in progress through a banner. onResume builds a
 * fresh Timer and calls ActosAhora, which loads from the local database the acts whose start and
 * end lie around the current time into array_Actos_ahora, then schedules actualizar_actos_ahora
 * every five seconds. onPause cancels that timer. The timer task reads the list and the shared
 * counter cont_actos_ahora, and its UI-thread updates move the counter on. Screen views, button
 * presses and opened notifications are reported to the app tracker.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvoto.festesvilafranca.ParsePushApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.drakeet.materialdialog.MaterialDialog;

public class MenuPrincipal extends Activity {
	
    /**
     * Request code for the settings screen; onActivityResult only acts on this code.
     */
    private static final int CHILD_REQUEST=0;
      
    /**
     * Both settings files are private to the app; "options" holds the chosen language under
     * "locale".
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor_prefs;
    public SharedPreferences prefs_fav;
    
    /**
     * Index of the act the banner shows next; it is reset by ActosAhora and moved on by the
     * timer's UI-thread runnable.
     */
    int cont_actos_ahora = 0;      
    
    TextView tv_acto_actual;
    TextView tv_hora_acto_actual;
    TextView tv_lugar_acto_actual;
    FrameLayout fl_actos_ahora;
    
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so onResume makes a new one each time
     * and onPause cancels it.
     */
    Timer timer_actos_ahora = null;
    
    Object[] ArrayObject;
     
    /**
     * One map per act in progress, with keys nombre_acto, hora_inicio, nombre_poi and id_acto, all
     * as strings.
     */
    List<HashMap<String, String>> array_Actos_ahora = new ArrayList<HashMap<String,String>>();
    
    /**
     * Field rather than local, so a click on an id the switch does not match sends the label left
     * by the previous click, or null before any.
     */
    String label;
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	 
	    // Must come before setContentView, since a window feature cannot be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); // Borrar barra de título
		
	    prefs = this.getSharedPreferences("options", MODE_PRIVATE);
		editor_prefs = prefs.edit();
		
		prefs_fav = this.getSharedPreferences("favs", MODE_PRIVATE);
		    
		//Cargamos el idioma por defecto
	    set_locale();	    	    

	    // Cargamos el layout
	    setContentView(R.layout.menu_principal);
    }
    
    @Override
    protected void onStart() {
		super.onStart();

		//Control de push
		Intent datosintent = getIntent();
		
		String notificationText = null;
		String notificationTitle = null;
		
		// getExtras() is null when the activity was started without extras; the exception is
		// swallowed and both values stay null.
		try {					
			notificationText = datosintent.getExtras().getString("notificationText");
			notificationTitle = datosintent.getExtras().getString("notificationTitle");
		} catch (Exception e) {
		}
			
		// Only a launch from an opened notification carries notificationText, so a normal start
		// shows no dialog.
		if (notificationText != null) {
			
			if (notificationTitle == null) {
				notificationTitle = getString(R.string.titulo_push);
			}
		
			final MaterialDialog dialogPush = new MaterialDialog(this);
			
			dialogPush.setMessage(notificationText);
			dialogPush.setTitle(notificationTitle);
		
			dialogPush.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogPush.dismiss();
					// onStart runs every time the screen becomes visible again, so the extras are
					// removed on dismissal to stop the same dialog from returning.
					getIntent().removeExtra("notificationText");
					getIntent().removeExtra("notificationTitle");			
				}
			});

			dialogPush.show();
			
			Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
				      .setCategory("ui_accion")
				      .setAction("abrir_notificacion")
				      .setLabel("push")
				      .build());    	  
      }
	}

	@Override
    protected void onResume() {
    	super.onResume();
    	// Recreated on each resume because onPause cancelled the previous timer.
    	timer_actos_ahora = new Timer();
    	ActosAhora();
    	
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("menu");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
    }
    
     	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
 	 
	@Override
	protected void onPause() {
		super.onPause();
		timer_actos_ahora.cancel();
	}
 
 	
 	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Captured before finish so the restart reuses the intent this activity was launched with.
		final Intent intentFinish = getIntent();
		switch (requestCode) {
		case CHILD_REQUEST: {
			switch (resultCode) {
		        case RESULT_OK:
		        	// RESULT_OK from the settings screen (CHILD_REQUEST) restarts this activity
		        	// with the same intent. onCreate then runs again and reapplies the locale.
		        	finish();
		        	startActivity(intentFinish);
		        	break;
		        case RESULT_CANCELED:
		        	
		            break; 
		    }
		}
		}
	};
    
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // Null when no network is active, which counts as offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    // A connection still being set up also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    
	    return false;
	}

    @SuppressLint("NewApi")
    public void onClick(View v){
		
		switch (v.getId()) {
		case R.id.iv_actos:
			Intent i_actos = new Intent(this, Actos.class);
			startActivity(i_actos);
			label = "actos";
			break;
			
		case R.id.iv_tiempo:
			Intent i_tiempo = new Intent(this, Tiempo.class);
			startActivity(i_tiempo);
			label = "tiempo";
			break;

		case R.id.iv_lugares:
			// The places screen needs Google Play Services; if the check fails, a dialog explains
			// this instead of opening it.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			
			if (resultCode == ConnectionResult.SUCCESS)
			{
				Intent i_lugares = new Intent(this, Lugares.class);
				startActivity(i_lugares);
			} else {
				final MaterialDialog dialog_error_play_services = new MaterialDialog(this);
				dialog_error_play_services.setMessage(getString(R.string.play_services));
				dialog_error_play_services.setPositiveButton(getString(R.string.Aceptar),  new View.OnClickListener() {
					public void onClick(View v) {
						dialog_error_play_services.dismiss();
					}
				});
				
				dialog_error_play_services.show();
			}
			label = "lugares";			
			break;
						
		case R.id.iv_imagenes:
			Intent i_imagenes = new Intent(this, Imagenes.class);
			startActivity(i_imagenes);
			label = "imagenes";			
			break;				
		
		case R.id.iv_social:

			// Start Social Activity (redes sociales)
			if (isOnline()){
				Intent i_social = new Intent(this, Social.class);
				i_social.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i_social);
			} else {
				final MaterialDialog dialog_error_conexion = new MaterialDialog(this);
				dialog_error_conexion.setMessage(getString(R.string.error_internet));
				dialog_error_conexion.setPositiveButton(getString(R.string.Aceptar),  new View.OnClickListener() {
					public void onClick(View v) {
						dialog_error_conexion.dismiss();
					}
				});
				
				dialog_error_conexion.show();
								
			}
			label = "redes_sociales";
			break;

		case R.id.iv_opciones:
			Intent i_opciones = new Intent(this, Ajustes.class);
			i_opciones.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Opened for a result so that a language change there, reported as RESULT_OK, restarts
			// this menu in the new language.
			startActivityForResult(i_opciones, CHILD_REQUEST);
			label = "ajustes";
			break;		

		default:
			break;
		}		
		
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
			      .setCategory("ui_accion")
			      .setAction("pulsar_boton")
			      .setLabel(label)
			      .build());    	  
	}

    protected void set_locale() {
        // Falls back to "es" when no language has been saved yet.
        Locale locale = new Locale(prefs.getString("locale", "es"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Only the base context's resources are updated, so strings loaded through this activity
        // after this call use the new language.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
    
    @SuppressLint("SimpleDateFormat")
	public void ActosAhora() {    	
    	ActosDbHelper dbHelper = new ActosDbHelper(getBaseContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Unix time in whole seconds, the unit the query compares against; the start time is
		// multiplied by 1000 below to get milliseconds.
		long ts = System.currentTimeMillis()/1000;
			
    	actualizar_actos_ahora timertask_actos_ahora = new actualizar_actos_ahora();
			
    	// Cleared so that each resume does not append a second copy of the acts, and the rotation
    	// starts again at the first of them.
    	array_Actos_ahora.clear();
    	// Without the reset, a list that shrank since the last resume could leave the counter past
    	// its end.
    	cont_actos_ahora = 0;
		
    	// The name column is chosen by language, for example nombre_es or nombre_ca. Acts that
    	// start or end exactly at ts are left out because both comparisons are strict.
    	Cursor cursor_actos = db.rawQuery("SELECT nombre_"+ prefs.getString("locale", "es") + ", id_poi, hora_inicio, id_acto "
					+"FROM actos where hora_inicio < " + ts + " AND hora_final > " + ts, null);
    	cursor_actos.moveToFirst();

    	// With no matching rows the count is 0 and the loop is skipped, leaving the list empty for
    	// the "no acts" message.
    	for (int i = 0 ; i < cursor_actos.getCount() ; i++)
		{
    		HashMap<String , String> mapa_Actos_ahora = new HashMap<String, String>();
    		
    		cursor_actos.moveToPosition(i);
    		
    		// Looks up the name of the act's place in the same language, using the act's id_poi.
    		Cursor cursor_pois = db.rawQuery("SELECT nombre_"+ prefs.getString("locale", "es") + " FROM pois " +
    				"where id_poi = " + cursor_actos.getString(1),null);
    		cursor_pois.moveToFirst();

    		mapa_Actos_ahora.put("nombre_acto", cursor_actos.getString(0));

    		// Obtenemos las horas de inicio del acto.
    		long hora_inicio_unix = cursor_actos.getLong(2)*1000;
    		Date df = new Date(hora_inicio_unix);
    		// Shows only hours and minutes in the device's default time zone; a stored start of
    		// 3600 becomes 3,600,000 ms and prints 01:00 when that zone is UTC.
    		String hora_inicio =new SimpleDateFormat("HH:mm").format(df) ;
    		mapa_Actos_ahora.put("hora_inicio", hora_inicio);
    		
    		mapa_Actos_ahora.put("nombre_poi", cursor_pois.getString(0));
    		mapa_Actos_ahora.put("id_acto", cursor_actos.getString(3));
    		    		
    		array_Actos_ahora.add(i,mapa_Actos_ahora);	
    		
    		cursor_pois.close();
		}
    	cursor_actos.close();
    	// All cursors and the database are closed before the timer starts, so the task only reads
    	// the in-memory list.
    	db.close();
    	
    	ArrayObject = array_Actos_ahora.toArray();
    	
    	// No delay and a five-second period: the banner fills at once and then changes every 5000
    	// ms.
    	timer_actos_ahora.scheduleAtFixedRate(timertask_actos_ahora,0, 5000);    	
	}
    
    /**
     * Runs on the timer's background thread and loads the font and views there. Every change to a
     * view is posted through runOnUiThread, because views may only be touched on the main thread.
     */
    class actualizar_actos_ahora extends TimerTask {
    	HashMap<String, String> mapa_Actos_ahora = new HashMap<String,String>();
    	
		@Override
		public void run() {
			final Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/Existence-Light.otf");	
			
			tv_hora_acto_actual = (TextView) findViewById(R.id.tv_hora_acto_actual);
			tv_acto_actual = (TextView) findViewById(R.id.tv_acto_actual);
			tv_lugar_acto_actual = (TextView) findViewById(R.id.tv_lugar_acto_actual);
			fl_actos_ahora = (FrameLayout) findViewById(R.id.fl_acto_ahora);

			
			// Three cases: no acts shows a message and clears the time and place; one act is shown
			// without rotating; several acts rotate.
			if (array_Actos_ahora.size() == 0){
				// No hay ninguna acto en este momento
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						tv_acto_actual.setText(getString(R.string.no_hay_actos));
						tv_hora_acto_actual.setText("");
						tv_lugar_acto_actual.setText("");
						
						tv_acto_actual.setTypeface(font);
						tv_hora_acto_actual.setTypeface(font);
						tv_lugar_acto_actual.setTypeface(font);			

					}
				});
				

				
			} else if (array_Actos_ahora.size() == 1){
				// Hay solo un acto en este momento
					cont_actos_ahora = 0;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("nombre_acto"));
							tv_hora_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("hora_inicio"));
							tv_lugar_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("nombre_poi"));

							tv_acto_actual.setTypeface(font);
							tv_hora_acto_actual.setTypeface(font);
							tv_lugar_acto_actual.setTypeface(font);
							
							// The act id is kept in the banner's tag, and the click handler reads
							// it back to open that act's detail screen.
							fl_actos_ahora.setTag(array_Actos_ahora.get(cont_actos_ahora).get("id_acto"));
							fl_actos_ahora.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String id_acto = String.valueOf(v.getTag());
									
							    	Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
							    	
							    	t.send(new HitBuilders.EventBuilder()
								    .setCategory("ui_accion")
								    .setAction("seleccion_celda")
								    .setLabel("acto_"+id_acto).build());
									
									Intent i = new Intent(getBaseContext(), ActosFicha.class);
									i.putExtra("id_acto", id_acto);
									overridePendingTransition(0,R.anim.abc_fade_in);
									startActivity(i);
								}
							});
						}
					});				

			} else {
				// Hay varios actos en este momento

					mapa_Actos_ahora = array_Actos_ahora.get(cont_actos_ahora);
					
					// The counter is read and moved on inside the UI runnable, so each runnable
					// shows one act and then points to the next.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
												
							tv_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("nombre_acto"));
							tv_hora_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("hora_inicio"));
							tv_lugar_acto_actual.setText(array_Actos_ahora.get(cont_actos_ahora).get("nombre_poi"));

							tv_acto_actual.setTypeface(font);
							tv_hora_acto_actual.setTypeface(font);
							tv_lugar_acto_actual.setTypeface(font);

							
							fl_actos_ahora.setTag(array_Actos_ahora.get(cont_actos_ahora).get("id_acto"));
							fl_actos_ahora.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent i = new Intent(getBaseContext(), ActosFicha.class);
									i.putExtra("id_acto", String.valueOf(v.getTag()));
									overridePendingTransition(0,R.anim.abc_fade_in);
									startActivity(i);
								}
							});							
							
							// Wraps after the last act: with three acts the banner shows 0, 1, 2,
							// then 0 again, one per tick.
							if (cont_actos_ahora == array_Actos_ahora.size()-1) {
								cont_actos_ahora = 0;
							} else {
								cont_actos_ahora++;
							}
						}
					});
			}		
		}
	}
	
}
