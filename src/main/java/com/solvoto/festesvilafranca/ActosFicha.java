/*
 * Shows the detail screen for one event, the `actos` row whose `id_acto` arrives as an intent
 * extra. `onCreate` reads the localized name, description, place, category, day and start time
 * through follow-up queries on `pois`, `categorias` and `dias`, fills the views and centres the
 * map on the place. Tapping the star flips a per-event flag kept both in the "favs" preferences
 * and in `actos.fav`. Turning it on schedules a broadcast to `MyReceiver` 15 minutes before the
 * start, and turning it off cancels it. The query cursors stay open in fields until `onDestroy`
 * calls `cerrar`.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActosFicha extends FragmentActivity{
	
	/**
	 * Opened in onCreate, used for the fav UPDATE statements in onClick and closed in cerrar.
	 */
	private SQLiteDatabase db;
	String id_acto = null;
	/**
	 * c stays open after onCreate because the notification helpers read the event name from its
	 * column 0; all four cursors are closed together in cerrar.
	 */
	Cursor c = null,c_poi = null,c_dia = null,c_tipo = null;
	SharedPreferences.Editor editor_prefs_fav;
	SharedPreferences prefs,prefs_fav;

	ImageView iv_fav;
	/**
	 * Start time in milliseconds, 0 until onCreate reads it; compared with
	 * System.currentTimeMillis to decide whether an alarm is set.
	 */
	long hora_inicio_unix=0;
	
	private PendingIntent pendingIntent;
	
	String nombre_acto,fecha_inicio,nombre_lugar;
	@SuppressLint("SimpleDateFormat")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferencias
		Bundle extras = getIntent().getExtras();
		// id_acto is spliced into SQL and passed to Integer.parseInt for the alarm request code,
		// so it must be a decimal integer string.
		id_acto = extras.getString("id_acto");
		
       	// "options" holds locale and aviso_favorito; "favs" maps each id_acto string to true while
       	// that event is a favourite.
       	prefs = getSharedPreferences("options", MODE_PRIVATE);
       	prefs_fav = getSharedPreferences("favs", MODE_PRIVATE);
		editor_prefs_fav = prefs_fav.edit();
		overridePendingTransition(R.anim.left_to_right, R.anim.none);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_actos_ficha);
        ActosDbHelper dbHelper = new ActosDbHelper(getBaseContext());
        db = dbHelper.getReadableDatabase();
	    
        //CUSTOM TRACKER GOOGLE ANALYTICS
		if(extras.getBoolean("alarma",false)){
			Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("abrir_notificacion").setLabel("alarma").build());
		}
       	
	    Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Existence-Light.otf");
		TextView tv_nombre_acto_header = (TextView)findViewById(R.id.tv_nombre_acto_header);
	    TextView tv_nombre_acto = (TextView)findViewById(R.id.tv_nombre_acto);
	    TextView tv_descripcion_acto = (TextView)findViewById(R.id.tv_descripcion_acto);
	    TextView tv_hora_acto = (TextView)findViewById(R.id.tv_hora_acto);
	    TextView tv_dia_acto = (TextView)findViewById(R.id.tv_dia_acto);
	    TextView tv_tipo =(TextView)findViewById(R.id.tv_tipo);
	    iv_fav = (ImageView)findViewById(R.id.iv_fav);
	    
	    // The star starts from the stored flag; if the flag is false the layout's own image stays.
	    if(prefs_fav.getBoolean(id_acto,false)){
	    		iv_fav.setImageResource(R.drawable.fav_on);
	    }
	    
	    // The locale preference picks the column suffix, for example "es" gives nombre_es and
	    // descripcion_es. Below, index 2 is id_poi, 3 is id_categoria, 4 is id_dia and 5 is
	    // hora_inicio.
	    c = db.rawQuery("SELECT nombre_"+prefs.getString("locale", "es")+",descripcion_"+prefs.getString("locale", "es")+", id_poi, id_categoria, id_dia , hora_inicio FROM actos where id_acto="+id_acto, null);
		// The reads below expect a row for id_acto, so the cursor is placed on the first one.
		c.moveToFirst();
		tv_nombre_acto_header.setText("");
		tv_nombre_acto_header.setTypeface(font); 
		
		nombre_acto = c.getString(0);
		tv_nombre_acto.setText(nombre_acto);
		tv_nombre_acto.setTypeface(font); 
		
		tv_descripcion_acto.setText(c.getString(1));
		
		// hora_inicio is stored in seconds and Date needs milliseconds, for example 1400000000
		// becomes 1400000000000.
		hora_inicio_unix = c.getLong(5)*1000;
		Date df = new java.util.Date(hora_inicio_unix);
		String hora_inicio = new SimpleDateFormat("HH:mm").format(df);
		tv_hora_acto.setText(hora_inicio);
		tv_hora_acto.setTypeface(font);

		// Day, month, year and time; this string is used only in the share text.
		fecha_inicio = new SimpleDateFormat("d/M/y HH:mm").format(df);
		
		GoogleMap mapa =((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
    	c_poi = db.rawQuery("SELECT latitud,longitud,nombre_"+prefs.getString("locale", "es")+" FROM pois where id_poi="+c.getString(2), null);
    	c_poi.moveToFirst();
		double lat = c_poi.getDouble(0);
		double lon = c_poi.getDouble(1);
		
		nombre_lugar = c_poi.getString(2);
		
		LatLng poi = new LatLng(lat,lon);

		// Zoom 18 with a 45 degree bearing and 70 degree tilt gives a close, angled street view of
		// the place.
		CameraPosition camPos = new CameraPosition.Builder().target(poi).zoom(18).bearing(45).tilt(70).build();
		// The camera move and the marker are applied only when Play Services reports SUCCESS;
		// otherwise the map fragment is left as inflated.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)
		{
			CameraUpdate camUpd = CameraUpdateFactory.newCameraPosition(camPos);
			mapa.clear();
			mapa.moveCamera(camUpd);
			mapa.setMyLocationEnabled(false);
			mapa.getUiSettings().setZoomControlsEnabled(false);
			mapa.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(c_poi.getString(2)));
		}
		c_tipo = db.rawQuery("SELECT icono,nombre_"+prefs.getString("locale", "es")+" FROM categorias where id_categoria="+c.getString(3), null);
		c_tipo.moveToFirst();

		tv_tipo.setText(c_tipo.getString(1));
		tv_tipo.setTypeface(font);
		
		c_dia = db.rawQuery("SELECT numero_dia,nombre_"+prefs.getString("locale", "es")+" FROM dias where id_dia="+c.getString(4), null);
    	c_dia.moveToFirst();

    	// The day label is the localized day name followed by numero_dia.
    	tv_dia_acto.setText(c_dia.getString(1)+" "+c_dia.getString(0));
    	tv_dia_acto.setTypeface(font); 

	}
	@Override
    protected void onResume() {
        super.onResume();

    	Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
    	t.setScreenName("acto_ficha");
    	t.send(new HitBuilders.AppViewBuilder().build());

     }
	
	/**
	 * Schedules only when the start is still in the future. The request code is the numeric
	 * id_acto, so each event gets its own PendingIntent and desactivar_notificacion can rebuild
	 * the same one. The analytics event is sent even when no alarm is set.
	 */
	public void activar_notificacion(){
		if(hora_inicio_unix>System.currentTimeMillis()){
			Intent myIntent = new Intent(this, MyReceiver.class);
		        myIntent.putExtra("id_acto", id_acto);
		        myIntent.putExtra("nombre_acto", c.getString(0));
		    pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(id_acto), myIntent, 0);
		
		    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		    // RTC uses wall-clock time; 900000 ms is 15 minutes, so a 21:30 start fires at 21:15.
		    alarmManager.set(AlarmManager.RTC, hora_inicio_unix-900000, pendingIntent);
		}
		 

		//CUSTOM TRACKER GOOGLE ANALYTICS
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
	    t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel("alarma_activar_"+id_acto).build());
	}
	
	/**
	 * Rebuilds an intent with the same target class and request code as activar_notificacion.
	 * PendingIntent matching ignores extras, so this matches the scheduled one, and cancelling
	 * when nothing is scheduled does nothing.
	 */
	public void desactivar_notificacion(){
		Intent myIntent = new Intent(this, MyReceiver.class);
			myIntent.putExtra("id_acto", id_acto);
			myIntent.putExtra("nombre_acto", c.getString(0));
	    pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(id_acto), myIntent, 0);

	    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pendingIntent);
		
		//CUSTOM TRACKER GOOGLE ANALYTICS
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
	    t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel("alarma_desactivar_"+id_acto).build());
	}
	public void onClick(View v){
		switch (v.getId()){
        
        case R.id.iv_back:
    		finish();
			overridePendingTransition(0, R.anim.right_to_left);
        	break;
        case R.id.iv_fav:
	    	// The toggle follows the stored flag, not the icon, so the two stay in step.
	    	if(prefs_fav.getBoolean(id_acto, false)){
	    		iv_fav.setImageResource(R.drawable.fav_off);
	    		editor_prefs_fav.putBoolean(id_acto, false);
	    		// fav is stored as the text 'true' or 'false', and Ajustes selects favourites with
	    		// fav='true'.
	    		db.execSQL("UPDATE actos SET fav='false' where id_acto="+id_acto);
	    		desactivar_notificacion();
	    	}
	    	else {
	    		iv_fav.setImageResource(R.drawable.fav_on);
	    		editor_prefs_fav.putBoolean(id_acto, true);
	    		db.execSQL("UPDATE actos SET fav='true' where id_acto="+id_acto);
	    		
	    		// The alarm is set only while aviso_favorito is on (default true); otherwise the
	    		// event becomes a favourite without an alarm.
	    		if(prefs.getBoolean("aviso_favorito", true)){
	    			activar_notificacion();
	    		}
	    		c.moveToFirst();
	    	}
    		// Both branches only staged the flag on the editor; commit writes it synchronously.
    		editor_prefs_fav.commit();
        	break;
        case R.id.iv_share:
	    	// Produces "name - place - d/M/y HH:mm", a blank line, then the signature string.
	    	String texto_compartir = nombre_acto+" - "+nombre_lugar+" - "+fecha_inicio+"\n\n"+getString(R.string.firma_compartir);
	    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    	sharingIntent.setType("text/plain");
	    	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, texto_compartir);
	    	startActivity(Intent.createChooser(sharingIntent, getString(R.string.compartir_via)));
	    	
			//CUSTOM TRACKER GOOGLE ANALYTICS
			Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel("compartir_acto_"+id_acto).build());
        	break;
        default:
            break;
		}
	}
	
	@Override
    public void onBackPressed() {
        // Behaves the same as the iv_back button: close with the reverse slide animation.
        finish();
		overridePendingTransition(0, R.anim.right_to_left);
    }

	@Override
	protected void onDestroy() {
		// Releases the cursors and database before the superclass tears the activity down.
		cerrar();
		super.onDestroy();
	}

	/**
	 * Closes every cursor opened in onCreate, then the database, when the screen is destroyed,
	 * however it is left.
	 */
	public void cerrar() {
		c_dia.close();
		c_poi.close();
		c_tipo.close();
		c.close();
		db.close();
	}

}
