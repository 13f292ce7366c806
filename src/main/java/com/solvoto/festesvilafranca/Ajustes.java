/*
 * Settings screen with two toggles and a language switch, all stored in the "options" preferences.
 * The first toggle (`aviso_favorito`) walks every `actos` row marked `fav='true'` and schedules or
 * cancels each event's alarm for 15 minutes before its start. To do this, the shared cursor `c` is
 * set as the current row before `activar_notificacion` or `desactivar_notificacion` is called. The
 * second toggle subscribes to or leaves the Parse push channel named by the locale. The language
 * button swaps the locale between "es" and "ca", moves the push subscription, reloads the layout
 * and flips the sign of the result returned on exit.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParsePush;

import java.util.Locale;

public class Ajustes extends Activity{
	
	/**
	 * Opened in onCreate and closed only in onDestroy, because the favourites toggle queries it at
	 * any time.
	 */
	private SQLiteDatabase db;
	SharedPreferences prefs;
	SharedPreferences.Editor editor_prefs;
	ToggleButton tb_opciones1,tb_opciones2;
	private PendingIntent pendingIntent;
	/**
	 * Starts at 1 and is multiplied by -1 on each language change. It is therefore -1 after an odd
	 * number of changes and 1 after an even number, and is handed back through setResult.
	 */
	Integer result = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_opciones);
	    ActosDbHelper dbHelper = new ActosDbHelper(getBaseContext());
	    db = dbHelper.getReadableDatabase();
		set_fonts();
		set_tb();
	    
	    //CUSTOM TRACKER GOOGLE ANALYTICS
	    Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
	    t.setScreenName("opciones");
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	}
	/**
	 * c is the row cursor shared by the first toggle listener and both notification helpers; label
	 * holds the analytics label last chosen and is sent by later events too.
	 */
	Cursor c = null;
	String label = null;
	/**
	 * Called again after the layout is re-inflated on a language change, so it looks up the new
	 * toggles and attaches listeners to them. setChecked runs before the listeners are attached,
	 * so the initial state does not trigger them.
	 */
	private void set_tb(){
		prefs = getSharedPreferences("options", MODE_PRIVATE);
		editor_prefs = prefs.edit();
		tb_opciones1 = (ToggleButton)findViewById(R.id.tb_opciones1);
		tb_opciones2 = (ToggleButton)findViewById(R.id.tb_opciones2);
		
		tb_opciones1.setChecked(prefs.getBoolean("aviso_favorito", true));
		tb_opciones2.setChecked(prefs.getBoolean("aviso_novedades", true));

		tb_opciones1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// The favourites are re-read on every toggle change, matching the 'true' text that
				// ActosFicha writes.
				c = db.rawQuery("SELECT id_acto, fav, hora_inicio, nombre_"+prefs.getString("locale", "es")+" FROM actos where fav='true'", null);
				c.moveToFirst();
				if(tb_opciones1.isChecked())
				{
					editor_prefs.putBoolean("aviso_favorito", true);
					
			    	// Each pass handles the row c is on, then advances. With no favourites the
			    	// loop body never runs and label keeps its previous value.
			    	for(int i=0;i<c.getCount();i++)
			    	{
						activar_notificacion();
				    	c.moveToNext();
				    	label = "favoritos_activar";
			    	}
				}
				else
				{
					editor_prefs.putBoolean("aviso_favorito", false);

			    	for(int i=0;i<c.getCount();i++)
			    	{
			    		desactivar_notificacion();
				    	c.moveToNext();
				    	label = "favoritos_desactivar";
				    }
				}
		    	// Commits once after all alarms are handled, then frees the cursor.
		    	editor_prefs.commit(); 
		    	c.close();

				//CUSTOM TRACKER GOOGLE ANALYTICS
		    	Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel(label).build());
			}
		});
		tb_opciones2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(tb_opciones2.isChecked())
				{
					editor_prefs.putBoolean("aviso_novedades", true);
			    	// Subscribes to the channel named after the current locale. Switching off
			    	// leaves both "ca" and "es", because either may be the active one.
			    	ParsePush.subscribeInBackground(prefs.getString("locale", "es"));
			    	label = "push_activar";
				}
				else
				{
					editor_prefs.putBoolean("aviso_novedades", false);
			    	ParsePush.unsubscribeInBackground("ca");
			    	ParsePush.unsubscribeInBackground("es");
			    	label = "push_desactivar";
				}
			    editor_prefs.commit();
			    
				//CUSTOM TRACKER GOOGLE ANALYTICS
			    Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel(label).build());
			}
		});
	}
	public void activar_notificacion(){
		
    	 // Only future events get an alarm; hora_inicio is in seconds, so the trigger is
    	 // start*1000 minus 900000 ms (15 minutes).
    	 if(c.getLong(2)*1000>System.currentTimeMillis()){
 			Intent myIntent = new Intent(this, MyReceiver.class);
	    		myIntent.putExtra("id_acto", c.getString(0));
	    		myIntent.putExtra("nombre_acto", c.getString(3));
	    	// The request code is the event id, as in ActosFicha, so an alarm set from either
	    	// screen can be replaced or cancelled from the other.
	    	pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(c.getString(0)), myIntent, 0);
		
			 AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			 alarmManager.set(AlarmManager.RTC, (c.getLong(2)*1000)-900000, pendingIntent);
    	 }
	}
	
	public void desactivar_notificacion(){
		    Intent myIntent = new Intent(this, MyReceiver.class);
		    	myIntent.putExtra("id_acto", c.getString(0));
 		   		myIntent.putExtra("nombre_acto", c.getString(3));
		    // PendingIntent matching ignores extras, so this rebuilt intent matches the one
		    // scheduled for the same id.
		    pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(c.getString(0)), myIntent, 0);
		    AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		    alarmManager.cancel(pendingIntent);
	}
	
	
	private void set_fonts(){
		final TextView tv_opciones1 = (TextView)findViewById(R.id.tv_opciones1);
	    final TextView tv_opciones2 = (TextView)findViewById(R.id.tv_opciones2);
	    final TextView tv_opciones3 = (TextView)findViewById(R.id.tv_opciones3);
	    final Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Existence-Light.otf");
	    
	    tv_opciones1.setTypeface(font); 
	    tv_opciones2.setTypeface(font);
	    tv_opciones3.setTypeface(font);
	}
	@SuppressLint("NewApi")
	public void onClick(View v){
		switch (v.getId()){ 
        
        case R.id.iv_back:    
    		setResult(result);
    		finish();
			overridePendingTransition(0, R.anim.abc_slide_out_bottom);
        	break;
        case R.id.iv_cambiar_idioma:
        	Locale newLocale = new Locale("es");
        	// Toggles between exactly two locales: "es" becomes "ca", and anything else becomes
        	// "es".
        	if(prefs.getString("locale", "es").equals("es")){
        		newLocale = new Locale("ca");  
        		editor_prefs.putString("locale", "ca");
        		label = "idioma_ca";
        		// The push channel moves only while news notifications are enabled, so a disabled
        		// user stays unsubscribed.
        		if(prefs.getBoolean("aviso_novedades", true)){
        			ParsePush.unsubscribeInBackground("es");
        			ParsePush.subscribeInBackground("ca");
        		}
        	} else {
        		newLocale = new Locale("es");
        		editor_prefs.putString("locale", "es");
        		label = "idioma_es";
        		if(prefs.getBoolean("aviso_novedades", true)){
        			ParsePush.unsubscribeInBackground("ca");
        			ParsePush.subscribeInBackground("es");
        		}
        	}
        	editor_prefs.commit();
        	
	        	// Updating the default locale and the resource configuration, then re-inflating
	        	// the layout, makes the texts load in the new language. The new views need fonts
	        	// and toggles set up again.
	        	Locale.setDefault(newLocale);
	        	Configuration config = new Configuration();
	        	config.locale = newLocale;
	        	getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	        	setContentView(R.layout.layout_opciones);
	        	set_fonts();
	        	set_tb();
	        	result =result*-1;

        	break;
        default:
            break;
		}
		//CUSTOM TRACKER GOOGLE ANALYTICS
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        // Sent after every click, including iv_back, carrying whatever label was last stored.
        t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pulsar_boton").setLabel(label).build());
	}
	
	@Override
    public void onBackPressed() {
		// Returns the same result as the iv_back button so the caller sees whether the language
		// changed.
		setResult(result);
        finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
}
