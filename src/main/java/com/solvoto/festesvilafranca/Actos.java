/*
 * Lists festival events in three ways chosen by tabs: by day, by category, or the user's
 * favourites, reading everything from the local SQLite database opened in onCreate and closed in
 * onDestroy. The field bdd holds the current tab's key. The tab listener sets it and calls
 * asignar_elementos, which refills the shared items list from the matching queries and rebinds the
 * ListView. The row click listener switches on the same bdd to open a day list, a category list or
 * a single event. Tab changes, row taps and screen views are each sent to the analytics tracker.
 */
package com.solvoto.festesvilafranca;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.solvoto.festesvilafranca.ParsePushApplication.TrackerName;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Actos extends FragmentActivity {

	ItemAdapterActos itemadapter;
	SharedPreferences prefs;
	private ListView listView;
	private SQLiteDatabase db;
	/**
	 * Key of the list currently shown: "dias", "categorias" or "favoritos". asignar_elementos and
	 * the click listener both switch on it, so any other value would show an empty list and open
	 * nothing.
	 */
	String bdd = null;
	/**
	 * True only after the favourites query returned at least one row; the click listener reads it
	 * so the placeholder row shown when there are none opens nothing.
	 */
	Boolean hay_favoritos;
	/**
	 * Reused list filled by asignar_elementos; it is cleared first each time, so rows never pile
	 * up across tab changes.
	 */
	private List<ItemActos> items = new ArrayList<ItemActos>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before anything else because the "locale" preference ("es" by default) picks the
		// language suffix of every name column queried below.
		prefs = getSharedPreferences("options", Context.MODE_PRIVATE);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_actos);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_actos);
        ViewPager pager = (ViewPager) findViewById(R.id.pager_actos);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

		/* INICIALIZA ELEMENTOS LAYOUT */
		listView = (ListView) findViewById(R.id.lv_actos);
		
		/* INICIALIZA BASE DE DATOS */
		bdd = "dias";
		hay_favoritos = false;
		ActosDbHelper actosdbh = new ActosDbHelper(getBaseContext());
		// This one handle serves every later query and stays open until onDestroy.
		db = actosdbh.getReadableDatabase();

		// Builds the initial "dias" list, matching page 0 of the pager.
		asignar_elementos();
		listView.setAdapter(new ItemAdapterActos(this, items));
		
		OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int posicion) {
				
				String label = null;
				
				// Positions match the order of TITLES in MyPagerAdapter: 0 day, 1 type, 2
				// favourites.
				switch(posicion){
					case 0:
			    		bdd = "dias";
			    		label = "dia";
						break;
					case 1:
			    		bdd = "categorias";
			    		label = "tematica";
						break;
					case 2:
			    		bdd = "favoritos";
			    		label = "favoritos";
						break;
				}
				
				Tracker t = ((ParsePushApplication) Actos.this.getApplication()).getTracker(TrackerName.APP_TRACKER);
		        t.send(new HitBuilders.EventBuilder()
		        .setCategory("ui_accion")
		        .setAction("seleccion_pestana")
		        .setLabel(label)
		        .build());	
		        
				// Rebuilds the list for the newly chosen key; for a position outside 0 to 2, bdd
				// keeps its last value and that list is rebuilt.
				asignar_elementos();
				
			}
	    };
	    
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
	    tabs.setOnPageChangeListener(mPageChangeListener);			

	}

	
    @Override
    protected void onResume()
    {
        super.onResume();
        // Get tracker.
        Tracker t = ((ParsePushApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("actos_listado_general");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

	/**
	 * Supplies three pages whose titles come from string resources of the enclosing activity. Each
	 * page's content is the fragment ActosCardFragment.newInstance returns for its position, while
	 * the event list itself lives in the activity's own ListView.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { getString(R.string.dia), getString(R.string.tipo), getString(R.string.favoritos) };

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// Three, so positions run 0 to 2, the same range onPageSelected handles.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ActosCardFragment.newInstance(position);
		}
	}

	/**
	 * Refills items for the current bdd and installs a fresh ItemAdapterActos plus click_listener
	 * on the ListView. Column names get the locale suffix, e.g. locale "ca" reads nombre_ca. The
	 * day and category branches run one extra query per row to count matching acts, so n days cost
	 * n+1 queries.
	 */
	private void asignar_elementos(){
		
        items.clear();
        
		Cursor c_contador = null;
		switch (bdd) {
		case "dias":
			Cursor c = db.rawQuery(
					"SELECT nombre_"+prefs.getString("locale", "es")+", descripcion_"+prefs.getString("locale", "es")+", numero_dia, id_dia FROM dias ORDER BY numero_dia",
					null);
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				
				// This cursor's row count is the number of acts on the day, passed on as text,
				// e.g. 7 acts give "7".
				c_contador = db.rawQuery(
						"SELECT id_acto FROM actos where id_dia=" + c.getString(3),
						null);
				c_contador.moveToFirst();

				// Arguments are day name, description, day number, day id and act count. The
				// trailing 1 differs from the 3, 4 and 5 the other branches pass.
				items.add(new ItemActos(c.getString(0), c.getString(1), c.getString(2), c.getString(3), String.valueOf(c_contador.getCount()), null, 0, null, 1));
				c.moveToNext();
				c_contador.close();
			}
			c.close();
			break;
        case "categorias":
			Cursor d = db.rawQuery(
					"SELECT id_categoria, nombre_"+prefs.getString("locale", "es")+", icono FROM " + bdd, null);
			d.moveToFirst();
			for (int i = 0; i < d.getCount(); i++) {
			
				c_contador = db.rawQuery(
						"SELECT id_acto FROM actos where id_categoria=" + d.getString(0),
						null);
				c_contador.moveToFirst();
				
				// The icono text is looked up as a drawable resource name; getIdentifier yields 0
				// when no drawable has that name.
				items.add(new ItemActos(d.getString(1), null, null, d.getString(0), String.valueOf(c_contador.getCount()), null, getResources().getIdentifier(d.getString(2), "drawable", getPackageName()), null, 3));
				d.moveToNext();
				c_contador.close();
			}
			d.close();			
        	break;
        case "favoritos":
			Cursor e = db.rawQuery(
					"SELECT id_acto, hora_inicio, nombre_"+prefs.getString("locale", "es")+", id_poi, id_dia, id_categoria FROM actos where fav='true' ORDER BY hora_inicio ASC", null);
			// With no favourites a single message row is shown instead, and hay_favoritos stays
			// false so tapping it opens nothing.
			if (e.getCount() == 0){
				hay_favoritos = false;
				items.add(new ItemActos(getString(R.string.no_hay_actos_favoritos), null, null, null, null, null, 0, null,5));
			} else {
				hay_favoritos = true;
				e.moveToFirst();
				for (int i = 0; i < e.getCount(); i++) {
					
					Cursor c_lugar = db.rawQuery(
							"SELECT nombre_" + prefs.getString("locale", "es") + " FROM pois where id_poi=" + e.getString(3),
							null);
					c_lugar.moveToFirst();
					
					Cursor c_dia = db.rawQuery(
							"SELECT numero_dia ,nombre_" + prefs.getString("locale", "es") + " FROM dias where id_dia=" + e.getString(4),
							null);
					c_dia.moveToFirst();			
					
					// hora_inicio holds seconds since the epoch; times 1000 gives milliseconds for
					// Date, e.g. 3600 becomes 3600000 and formats as 01:00 when the device time
					// zone is UTC.
					long hora_inicio_unix = e.getLong(1) * 1000L;
					Date df = new java.util.Date(hora_inicio_unix);
					String hora_inicio = new SimpleDateFormat("HH:mm").format(df);			
	
					// The eighth argument joins the day's name and its number with a space, e.g.
					// number 5 gives the name followed by " 5".
					items.add(new ItemActos(e.getString(2), null, e.getString(5), e.getString(0), c_lugar.getString(0), hora_inicio, 0, c_dia.getString(1) + " " + c_dia.getString(0), 4));
					e.moveToNext();
					c_dia.close();
					c_lugar.close();
				}
			}
			e.close();
            break;
        }
        
        listView.setClickable(false);
        itemadapter = new ItemAdapterActos(this, items);
		listView.setAdapter(itemadapter);
		listView.setOnItemClickListener(click_listener);
        
		
	}
	
	/**
	 * A row opens a detail screen chosen by bdd, with the tapped view's tag passed as the id
	 * extra. The list is rebuilt by asignar_elementos before the tag is read. A tap on the
	 * favourites placeholder leaves i null, so the tap is still tracked, with a null label, but no
	 * activity starts.
	 */
	public OnItemClickListener click_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			Intent i = null;
			String label = null;
			asignar_elementos();
			
			overridePendingTransition(0, R.anim.abc_fade_in);

			switch(Actos.this.bdd){
				case "dias":
					i = new Intent(getBaseContext(), ActosDias.class);
					String dia = String.valueOf(v.getTag());
		            i.putExtra("id_dia", dia);
		            label = "dia_" + dia;
					break;
				case "categorias":
					i = new Intent(getBaseContext(), ActosTipo.class);
					String tematica = String.valueOf(v.getTag());
		            i.putExtra("id_tipo", tematica);
		            label = "tematica_" + tematica;
					break;
				case "favoritos":
					Log.d("AA", String.valueOf(Actos.this.hay_favoritos));
					if (Actos.this.hay_favoritos){
						i = new Intent(getBaseContext(), ActosFicha.class);
						String id_acto = String.valueOf(v.getTag());
			            i.putExtra("id_acto", id_acto);
			            label = "favoritos_" + id_acto;
					}
					break;
			}
			
			Tracker t = ((ParsePushApplication) Actos.this.getApplication()).getTracker(TrackerName.APP_TRACKER);
	        t.send(new HitBuilders.EventBuilder()
	        .setCategory("ui_accion")
	        .setAction("seleccion_celda")
	        .setLabel(label)
	        .build());	
	        
			if (i != null){
				Actos.this.startActivity(i);				
			}


		}

	};
	  
    /**
     * Finishes the screen when the tapped view is iv_back; calling overridePendingTransition right
     * after finish sets the slide-out used for this exit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
			overridePendingTransition(0, R.anim.abc_slide_out_bottom);
        }
    }
	
    @Override
    public void onBackPressed() {
        finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

    @Override
    protected void onDestroy() {
    	// This activity opened db, so it closes it however it is left.
    	db.close();
    	super.onDestroy();
    }
}
