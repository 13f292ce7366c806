/*
 * First-run language picker: it applies a language, stores the user's choice of Spanish or
 * Catalan, and moves the device's push subscription to the channel of that language. onCreate
 * prepares the preferences, the screen and a screen-view hit. onClick saves the choice with the
 * same editor, subscribes to the chosen channel and unsubscribes from the other, reports the press
 * and replaces itself with MenuPrincipal.
 */
package com.solvoto.festesvilafranca;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvoto.festesvilafranca.ParsePushApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParsePush;

import java.util.Locale;

public class SeleccionIdioma extends Activity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor_prefs;
    public SharedPreferences prefs_fav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //Borrar barra de titulo
        setContentView(R.layout.activity_main);

        prefs = this.getSharedPreferences("options", MODE_PRIVATE);
        editor_prefs = prefs.edit();
        prefs_fav = this.getSharedPreferences("favs", MODE_PRIVATE);

        // Cargamos la configuración de idioma
        set_locale();

        // Ponemos ambos avisos a la escucha
        editor_prefs.putBoolean("aviso_favorito", true);
        editor_prefs.putBoolean("aviso_novedades", true);
        
        TextView tv_idioma = (TextView) findViewById(R.id.tv_select_idioma);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Existence-Light.otf");
        tv_idioma.setTypeface(font);
        
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("seleccion_idioma");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
    }

    // *******************************************************************
    // ****************** BOTONES ****************************************
    // *******************************************************************

    public void onClick(View v) {
    	
    	// Set in each case to the chosen language code, which is used both as the push channel
    	// name and in the analytics label.
    	String label = null;
    	
        switch (v.getId()) {

            case R.id.iv_idioma_es:
                editor_prefs.putString("locale", "es");
                // commit() writes synchronously, so the language is saved before MenuPrincipal
                // starts and reads it.
                editor_prefs.commit();
                label = "es";
                //Deregister the ca tag
                ParsePush.unsubscribeInBackground("ca");
                break;

            case R.id.iv_idioma_ca:
                editor_prefs.putString("locale", "ca");
                editor_prefs.commit();
                label = "ca";
                //Deregister the es tag
                ParsePush.unsubscribeInBackground("es");
                break;
        }
        
        //Register the idioma tag
        ParsePush.subscribeInBackground(label);
        
    	Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
    	t.send(new HitBuilders.EventBuilder()
    	      .setCategory("ui_accion")
    	      .setAction("pulsar_boton")
    	      .setLabel("idioma_" + label)
    	      .build());

        Intent MenuPrincipal = new Intent(this, MenuPrincipal.class);
        startActivity(MenuPrincipal);
        // Finished so that Back from the menu does not return to the language picker.
        finish();
    }

    // *******************************************************************
    // ****************** FUNCION CAMBIAR IDIOMA *************************
    // *******************************************************************
    protected void set_locale() {
        // Unlike MenuPrincipal, which falls back to "es", this screen falls back to the device's
        // current language when nothing is saved.
        Locale locale = new Locale(prefs.getString("locale", Locale
                .getDefault().getLanguage()));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
