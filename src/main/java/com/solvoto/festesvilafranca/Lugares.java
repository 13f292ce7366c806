/*
 * Shows a Google map centred on one fixed point, with markers read from the local SQLite database.
 * The markers are grouped under three tabs: all places from the pois table, events now in
 * progress, and events still to start. onCreate opens the database, centres the map, draws every
 * poi, then hands the tab strip a listener. On each tab change that listener recentres the map,
 * clears it and redraws the markers for the chosen tab. Event markers carry their place name as
 * snippet, and tapping their info window looks the event up by its title and opens ActosFicha with
 * its id. Tab changes, screen views and event taps go to the analytics tracker.
 */
package com.solvoto.festesvilafranca;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Random;

import me.drakeet.materialdialog.MaterialDialog;

public class Lugares extends FragmentActivity implements GoogleMap.OnInfoWindowClickListener{
	
	/**
	 * Map shared by onCreate, the tab listener and the info-window handler; every marker is added
	 * to it.
	 */
	private GoogleMap mapa;
	SharedPreferences prefs;
	String label = "lugares"; // Para Tracker
	SQLiteDatabase db = null;	
	Cursor c_todos = null;		
	Cursor c_proximos_actos = null;
	Cursor c_proximos_pois = null;
	Cursor c_acto_marker;
	/**
	 * Camera position built once in onCreate and reused by the tab listener to recentre the map on
	 * every tab change.
	 */
	CameraUpdate camUpd = null;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_lugares);
		
		//Material Pagerslidingtabstrip
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
	
		// The stored "locale" picks the name column in every query below; with none saved it is
		// "es", so names come from nombre_es.
		prefs = getSharedPreferences("options",MODE_PRIVATE);
	
	    mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa)).getMap();
	
    	//Creación o lectura de base de datos
	
    	ActosDbHelper actosdbhelp= new ActosDbHelper(getBaseContext());	
    	// Readable database kept in db for all later queries, including those from the tab
    	// listener and from info-window clicks.
    	db = actosdbhelp.getReadableDatabase();
	
    	//Centrado en VIlafranca
    
    	LatLng vila = new LatLng(40.429341, -0.256258);
		camUpd = CameraUpdateFactory.newCameraPosition(new  
		CameraPosition.Builder().target(vila).zoom(15).build());
		mapa.moveCamera(camUpd);
    
    	//Mostrar ubicación en el mapa
    	
    	mapa.setMyLocationEnabled(true);
    	
    	//Clic en los marcadores conduce a la ventana correspondiente
    	
    	mapa.setOnInfoWindowClickListener(this);
	
    	//Borrado previo del mapa
	
		mapa.clear();	
		
		//Recoje todas las planes para mostrarlos todos, posición y nombre 
    	
    	c_todos = null;
		// Columns come back as longitud, latitud, name, so index 1 is latitude and index 0
		// longitude. The listener only reacts to page changes, so these markers are what the first
		// tab shows when the activity opens.
		c_todos=db.rawQuery("SELECT longitud,latitud,nombre_"+prefs.getString("locale","es")+" FROM pois",null);
    	c_todos.moveToFirst();
    	for (int i =0;i<c_todos.getCount();i++){
    			double lat =c_todos.getDouble(1);
    			double lon =c_todos.getDouble(0);
	        	mapa.addMarker(new MarkerOptions()
                	.position(new LatLng(lat,lon))
                	.title(c_todos.getString(2))); 
	     	c_todos.moveToNext();
	
    	}		
    	c_todos.close();
    	
		ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener(){		
						
			@Override
			public void onPageSelected(int posicion) {
		 		 
				//Borrado previo del mapa
			
				mapa.moveCamera(camUpd);
				mapa.clear();
				
				//timestamp actos
				
				final String ahora = String.valueOf(System.currentTimeMillis()/1000);
		    	
		    	//distintos modos para visualziar
		    	
		        switch (posicion ){
		        
		        // Tab 0 repeats the onCreate query, so returning to the first tab redraws all
		        // places, none of them with a snippet.
		        case 0:
		        	
		    		c_todos = db.rawQuery("SELECT longitud,latitud,nombre_"+prefs.getString("locale","es")+" FROM pois",null);
		    		
		        	c_todos.moveToFirst();
		        	for (int i =0;i<c_todos.getCount();i++){
		        			
			        			double lat =c_todos.getDouble(1);
			        			double lon =c_todos.getDouble(0);
				        		
			        			mapa.addMarker(new MarkerOptions()
		                    	.position(new LatLng(lat,lon))
		            			.title(c_todos.getString(2))); 
		            		c_todos.moveToNext();
		        		
		        		label = "lugares";
		        		
		        	}		
		        	c_todos.close();
		            break; 
		            
		        case 1:
		        	
		        	label = "actos_en_curso";
		        	
		        	// In-progress events: started before now and ending after it, at most 10 of
		        	// them. An empty result shows a dialog instead of markers.
		        	c_proximos_actos=db.rawQuery("SELECT id_poi,nombre_"+prefs.getString("locale","es")+" FROM actos where hora_final > "+ahora+" AND hora_inicio <"+ahora +" LIMIT 10",null);
				          
			        c_proximos_actos.moveToFirst();
			        
			        if (c_proximos_actos.getCount() > 0){
			        
				        // For each event its poi is queried by id_poi to get coordinates and the
				        // place name, which becomes the snippet that onInfoWindowClick relies on.
				        for (int i =0;i<c_proximos_actos.getCount();i++){
				        	
				        	//agregamos los pois correspondientes
				        	
				        	c_proximos_pois= db.rawQuery("SELECT longitud,latitud,nombre_"+prefs.getString("locale","es")+" FROM pois where id_poi="+c_proximos_actos.getString(0),null);
		            		c_proximos_pois.moveToFirst();
		            		
		            		// rand runs from 0 to 14, shifting both coordinates by up to 0.00028
		            		// degrees; rand 5 adds 0.0001. Several events at the same poi thus
		            		// usually land on slightly different points instead of one stacked
		            		// marker.
		            		final int rand = new Random().nextInt(15); 
		            		
				    		double lat =c_proximos_pois.getDouble(1)+(0.00002*rand);
				    		double lon =c_proximos_pois.getDouble(0)+(0.00002*rand);
				    		
				    		mapa.addMarker(new MarkerOptions()
				    		.position(new LatLng(lat,lon))
				            .title(c_proximos_actos.getString(1))
				            .snippet(c_proximos_pois.getString(2)));
				          
				    		c_proximos_actos.moveToNext();	
				    		c_proximos_pois.close();
				        }
				    }else{
				    	
				    	final MaterialDialog dialognohayeventos = new MaterialDialog(Lugares.this);

				    	dialognohayeventos.setMessage(getString(R.string.no_hay_actos_en_curso));
				    	dialognohayeventos.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialognohayeventos.dismiss();
							}
				    	});
				    	dialognohayeventos.show();
				    }
					c_proximos_actos.close();
					
		        break; 
		        
		        case 2:
		        	
		        	label = "proximos_actos";
		        	
		        	// Upcoming events: those starting after now, at most 10, with the same poi
		        	// lookup, offset and no-events dialog as tab 1.
		        	c_proximos_actos=db.rawQuery("SELECT id_poi,nombre_"+prefs.getString("locale","es")+" FROM actos where  hora_inicio >"+ahora+" LIMIT 10",null);
			          
			        c_proximos_actos.moveToFirst();
			        
			        if (c_proximos_actos.getCount() > 0){
			        
				        for (int i =0;i<c_proximos_actos.getCount();i++){
				        	
				        	//agregamos los pois correspondientes
				        	
				        	c_proximos_pois= db.rawQuery("SELECT longitud,latitud,nombre_"+prefs.getString("locale","es")+" FROM pois where id_poi="+c_proximos_actos.getString(0),null);
		            		c_proximos_pois.moveToFirst();
		            		
		            		final int rand = new Random().nextInt(15); 
		            		
				    		double lat =c_proximos_pois.getDouble(1)+(0.00002*rand);
				    		double lon =c_proximos_pois.getDouble(0)+(0.00002*rand);
				    		
				    		mapa.addMarker(new MarkerOptions()
				    		.position(new LatLng(lat,lon))
				            .title(c_proximos_actos.getString(1))
				            .snippet(c_proximos_pois.getString(2)));	 
				          
				    		c_proximos_actos.moveToNext();	
				    		c_proximos_pois.close();
				        }	
				    }else{
				    	
				    	final MaterialDialog dialognohayeventos = new MaterialDialog(Lugares.this);

				    	dialognohayeventos.setMessage(getString(R.string.no_hay_actos_proximos));
				    	dialognohayeventos.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialognohayeventos.dismiss();
							}
				    	});
				    	dialognohayeventos.show();
				    }
					c_proximos_actos.close();
		    	break;
		        }
		        
		        //Analytics Tracker
		        
				Tracker t = ((ParsePushApplication) getApplication()).getTracker(
		                ParsePushApplication.TrackerName.APP_TRACKER); 

				// One event per tab change, labelled with the value the chosen branch set.
				t.send(new HitBuilders.EventBuilder()
			    .setCategory("ui_accion")
			    .setAction("seleccion_pestana")
			    .setLabel(label)
			    .build());
		       
			}
		};
		
		// Creamos el adapter con su pagerSlideTabStrip
		
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // The tab strip forwards the pager's page changes to this listener, so tab switches reach
        // onPageSelected through it.
        tabs.setOnPageChangeListener(mPageChangeListener);
		
		//Analytics Tracker
		
		Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                ParsePushApplication.TrackerName.APP_TRACKER); 
		
		// Records one screen view for the whole activity; later tab changes are sent as events
		// instead.
		t.setScreenName("lugares");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void onClick (View v){
		
		// The back icon closes the activity with the same slide-out animation as onBackPressed.
		switch (v.getId()){
		
		case R.id.iv_back:

			finish();
			overridePendingTransition(0, R.anim.abc_slide_out_bottom);
			break;
		}
	}
	
	//seleccionar con atrás
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.abc_slide_out_bottom);
	}

	// The database opened in onCreate is closed however the activity ends.
	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}
	
	//Interacción clic en mapa-> abriremos el acto correspondiente
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		
		// Only event markers from tabs 1 and 2 get a snippet, so plain place markers open nothing.
		if (marker.getSnippet()!= null){
			
			//ciertos marcadores están vacíos
			
			//recojemos el nombre del acto
			
			c_acto_marker = db.rawQuery("SELECT id_acto FROM actos where  nombre_"+prefs.getString("locale","es")+" == '"+marker.getTitle().replaceAll("'","''")+"'", null);
		    // The event is found by its name in the current locale column. Single quotes in the
		    // title are doubled for the SQL literal, so a'b becomes 'a''b', and the first matching
		    // row gives id_acto.
		    c_acto_marker.moveToFirst();
	
		    String id_acto = c_acto_marker.getString(0);
	  
		    //Analytics Tracker
    		
		    Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                    ParsePushApplication.TrackerName.APP_TRACKER); 
    	
		    t.send(new HitBuilders.EventBuilder()
            .setCategory("ui_accion")
            .setAction("seleccion_celda")
            .setLabel("acto_" + id_acto)
            .build());
		  
			// The id is passed to ActosFicha as a String extra named id_acto.
			Intent i = new Intent(getBaseContext(),ActosFicha.class);
			i.putExtra("id_acto", id_acto);
			overridePendingTransition(0, R.anim.abc_fade_in);
			startActivity(i);
		    c_acto_marker.close();
		}
	}
	
	
  //Materials Tabs
	
  public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Order must match the switch in onPageSelected: 0 places, 1 in progress, 2 upcoming.
         */
        private final String[] TITLES = { getString(R.string.lugares), 
     		   getString(R.string.actos_en_curso), 
     		   getString(R.string.proximos_actos) };
        
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's content is a LugaresCardFragment built for that position; the map is
            // found in the activity layout, not in these pages.
            return LugaresCardFragment.newInstance(position);
        }
        
  }

}
