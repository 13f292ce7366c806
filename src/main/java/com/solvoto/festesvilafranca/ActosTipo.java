/*
 * Lists every event of one category, given by the `id_tipo` intent extra, ordered by start time.
 * `onCreate` puts the category name in the header and then calls `asignar_elementos`. That method
 * builds one `ItemActos` per event, querying the place and day names row by row, and then closes
 * the database. Tapping a row opens `ActosFicha` with the id taken from the row view's tag.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ActosTipo extends FragmentActivity{
	
	private SQLiteDatabase db;
	private ListView listView;
	ItemAdapterActos itemadapter;
	SharedPreferences prefs;
	String id_tipo = null;
	/**
	 * Refilled by asignar_elementos; cleared first so a second call does not duplicate rows.
	 */
	private List<ItemActos> items = new ArrayList<ItemActos>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferencias
		Bundle extras = getIntent().getExtras();
		id_tipo = extras.getString("id_tipo");
		
       	prefs = getSharedPreferences("options", MODE_PRIVATE);
		overridePendingTransition(R.anim.left_to_right, R.anim.none);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_actos_interior_tipo);
		listView = (ListView) findViewById(R.id.lv_actos);
        ActosDbHelper dbHelper = new ActosDbHelper(getBaseContext());
        db = dbHelper.getReadableDatabase();
		Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Existence-Light.otf");
		TextView tv_nombre_tipo_header = (TextView)findViewById(R.id.tv_nombre_tipo_header);
		
		// This is a position in the SELECT * result: column 1 for locale "es", column 2 for any
		// other locale, so it depends on the column order of categorias.
		int nombre_tipo = 2;
		
		if(prefs.getString("locale", "es").equals("es")){
			nombre_tipo=1;
		}
		// id_tipo is spliced directly into the SQL, so it must be a bare numeric id.
		Cursor c = db.rawQuery("SELECT * FROM categorias where id_categoria="+id_tipo, null); 
		c.moveToFirst();
		tv_nombre_tipo_header.setText(c.getString(nombre_tipo));
		tv_nombre_tipo_header.setTypeface(font); 
		
		c.close();
        
		asignar_elementos();
	    
	}
	
    @Override
    protected void onResume() {
        super.onResume();

    	Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
    	t.setScreenName("actos_listado_detalle");
    	t.send(new HitBuilders.AppViewBuilder().build());
     }
	
	private void asignar_elementos()
	{
		items.clear();
		// Columns: 0 id_acto, 1 id_poi, 2 localized name, 3 hora_inicio in seconds, 4 localized
		// description, 5 id_dia. Ascending hora_inicio gives chronological order.
		Cursor c = db.rawQuery("SELECT id_acto, id_poi, nombre_" + prefs.getString("locale", "es") + ", hora_inicio, descripcion_" + prefs.getString("locale", "es") +", id_dia FROM actos where id_categoria=" + id_tipo + " ORDER BY hora_inicio", null);
		c.moveToFirst();
		// The loop runs getCount times and advances with moveToNext, so an empty category leaves
		// the list empty.
		for(int i=0;i<c.getCount();i++)
		{
			// Each event costs two extra queries, one for the place name and one for the day; both
			// cursors are closed inside the same iteration.
			Cursor c_lugar = db. rawQuery( "SELECT nombre_"+prefs.getString("locale", "es")+" FROM pois where id_poi="+c.getString(1), null);
			c_lugar.moveToFirst();
			Cursor c_dia = db. rawQuery( "SELECT numero_dia ,nombre_"+prefs.getString("locale", "es")+" FROM dias where id_dia="+c.getString(5), null);
			c_dia.moveToFirst();
			// Seconds to milliseconds, formatted as HH:mm in the device time zone.
			long hora_inicio_unix = c.getLong(3)*1000;
			Date df = new java.util.Date(hora_inicio_unix);
			
			String hora_inicio = new SimpleDateFormat("HH:mm").format(df);
		
		
			items.add(new ItemActos(c.getString(2), c.getString(4), c.getString(0), c.getString(0), c_lugar.getString(0), hora_inicio, 0, c_dia.getString(1)+" "+c_dia.getString(0), 4));
			c.moveToNext();
			c_dia.close();
			c_lugar.close();
		}
		c.close();
		// The database is closed once the list is built, so no later code in this activity can
		// query it.
		db.close();
		listView.setClickable(false);
		itemadapter = new ItemAdapterActos(this, items);
		listView.setAdapter(itemadapter);
		listView.setOnItemClickListener(click_listener);
	}
	
	public void onClick(View v){
		switch (v.getId()){
        
        case R.id.iv_back:
        	
    		finish();
			overridePendingTransition(0, R.anim.right_to_left);
        	break;
        default:
            break;
		}
	}
	public AdapterView.OnItemClickListener click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
				// String.valueOf turns a missing tag into "null", which ActosFicha would then use
				// as the id.
				String id_acto = String.valueOf(v.getTag());
				
				//CUSTOM TRACKER GOOGLE ANALYTICS
				Tracker t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("seleccion_celda").setLabel("acto_"+id_acto).build());  

				Intent i = new Intent(getBaseContext(), ActosFicha.class);
						i.putExtra("id_acto", id_acto);
						overridePendingTransition(0, R.anim.abc_fade_in);
						startActivity(i);
			
		}                 
	};

	@Override
    public void onBackPressed() {

		finish();
		overridePendingTransition(0, R.anim.right_to_left);
    }
}
