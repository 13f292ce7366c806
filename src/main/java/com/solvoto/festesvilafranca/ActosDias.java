/*
 * Shows the acts of one festival day, whose id arrives as the "id_dia" intent extra. onCreate
 * opens the database, fills the header with the day's name and number, then calls
 * asignar_elementos. That method loads the day's acts in start-time order with each act's place
 * name and category icon, binds them to the ListView and closes the database. Tapping a row opens
 * ActosFicha for that act and reports the tap to the analytics tracker.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.solvoto.festesvilafranca.ParsePushApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActosDias extends FragmentActivity {

	ItemAdapterActos itemadapter;
	/**
	 * Text id of the day shown; set from the intent in onCreate and used as the bound argument of
	 * both day queries.
	 */
	String id_dia = null;
	SharedPreferences prefs;
	private ListView listView;
	private SQLiteDatabase db;
	private List<ItemActos> items = new ArrayList<ItemActos>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// getExtras returns null when the starting intent carries no extras, so this screen must
		// be started with id_dia.
		id_dia = getIntent().getExtras().getString("id_dia");
		prefs = getSharedPreferences("options", Context.MODE_PRIVATE);

		overridePendingTransition(R.anim.left_to_right, R.anim.none);
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_actos_interior_dias);

		/* INICIALIZA ELEMENTOS LAYOUT */
		listView = (ListView) findViewById(R.id.lv_actos);
		
		/* INICIALIZA BASE DE DATOS */
		ActosDbHelper actosdbh = new ActosDbHelper(getBaseContext());
		db = actosdbh.getReadableDatabase();

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Existence-Light.otf");
		TextView tv_nombre_dia_header = (TextView) findViewById(R.id.tv_nombre_dia_header);
		// Index into a SELECT * row of dias: 2 is nombre_es and 3 is nombre_ca, so locale "es"
		// shows the Spanish name and any other value the Catalan one.
		int nombre_dia = 3; // Ca
		if (prefs.getString("locale", "es").equals("es")){
			nombre_dia = 2; // Es
		}
		
		Cursor c_dia = db.rawQuery("SELECT * FROM dias where id_dia=?",
				new String[] { id_dia });
		c_dia.moveToFirst();
		// Header text is the name followed by numero_dia, column 1; id_dia must match a row for
		// these reads to return data.
		tv_nombre_dia_header.setText(c_dia.getString(nombre_dia) + " " + c_dia.getString(1));
		tv_nombre_dia_header.setTypeface(font);		
		c_dia.close();
		
		asignar_elementos();

	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        // Get tracker.
        Tracker t = ((ParsePushApplication) this.getApplication()).getTracker(TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("actos_listado_detalle");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

	@SuppressLint("SimpleDateFormat")
	private void asignar_elementos() {

		items.clear();
		
		// Nombre Actos
		int nombre_acto = 5; // Ca
		int descripcion_acto = 7; // Ca
		if (prefs.getString("locale", "es").equals("es")){
			nombre_acto = 4; // Es
			descripcion_acto = 6; // Es
		}

		Cursor c_actos = db.rawQuery(
				"SELECT * FROM actos where id_dia=?"
						+ " ORDER BY hora_inicio", new String[] { id_dia });
		c_actos.moveToFirst();

		for (int i = 0; i < c_actos.getCount(); i++) {
			Cursor c_lugar = db.rawQuery(
					"SELECT nombre_" + prefs.getString("locale", "es") + " FROM pois where id_poi=" + c_actos.getString(2),
					null);
			c_lugar.moveToFirst();

			Cursor c_icono = db.rawQuery("SELECT icono,nombre_" + prefs.getString("locale", "es") + " FROM categorias where id_categoria="
					+ c_actos.getString(1), null);
			c_icono.moveToFirst();
			
			// Obtener icono
			int icono_categoria = getResources().getIdentifier(
					c_icono.getString(0), "drawable",
					getPackageName());
			
			// Column 8 is hora_inicio in seconds, e.g. 5400 becomes 5400000 ms and formats as
			// 01:30 in a UTC device time zone.
			long hora_inicio_unix = c_actos.getLong(8) * 1000L;
			Date df = new java.util.Date(hora_inicio_unix);
			String hora_inicio = new SimpleDateFormat("HH:mm").format(df);			

			// The ninth argument is the category name. The trailing 2 differs from the values
			// Actos passes for its lists.
			items.add(new ItemActos(c_actos.getString(nombre_acto),
					c_actos.getString(descripcion_acto),
					c_actos.getString(5), c_actos.getString(0), c_lugar.getString(0), hora_inicio, icono_categoria,
					c_icono.getString(1), 2));

			c_actos.moveToNext();
			c_icono.close();
			c_lugar.close();
		}

		c_actos.close();
		// Closes the database opened in onCreate once every row is read; no other method here
		// queries it afterwards.
		db.close();
		
        listView.setClickable(false);
        itemadapter = new ItemAdapterActos(ActosDias.this, items);
		listView.setAdapter(itemadapter);
		listView.setOnItemClickListener(click_listener);		
	}
	
	/**
	 * The tapped row's tag, as text, becomes the act id sent to ActosFicha and appears in the
	 * tracking label, e.g. tag 12 gives "acto_12".
	 */
	public OnItemClickListener click_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Intent i = null;
			String id_acto = null;
			
			id_acto = String.valueOf(v.getTag());
			
			Tracker t = ((ParsePushApplication) ActosDias.this.getApplication()).getTracker(TrackerName.APP_TRACKER);
	        t.send(new HitBuilders.EventBuilder()
	        .setCategory("ui_accion")
	        .setAction("seleccion_celda")
	        .setLabel("acto_" + id_acto)
	        .build());	
	        
			i = new Intent(getBaseContext(), ActosFicha.class);
            i.putExtra("id_acto", id_acto);
			overridePendingTransition(0, R.anim.abc_fade_in);
			ActosDias.this.startActivity(i);

		}

	};
	  
    /**
     * Finishes when iv_back is tapped, with the same right_to_left exit animation that
     * onBackPressed uses.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
			overridePendingTransition(0, R.anim.right_to_left);
        }
    }
	
    @Override
    public void onBackPressed() {
        finish();
		overridePendingTransition(0, R.anim.right_to_left);
    }
}
