/*
 * Creates the local SQLite database ActosDb with four tables (acts, days, categories and points of
 * interest), each with Spanish and Catalan name and description columns. Screens open it through
 * this helper's getReadableDatabase, and onCreate builds the tables only when the database does
 * not yet exist.
 */
package com.solvoto.festesvilafranca;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ActosDbHelper extends SQLiteOpenHelper {
	private static int version = 1;
	
	/*
	 * BASES DE DATOS TABLA Y CAMPOS
	 */
	static String name = "ActosDb";
	static String dias = "dias";
	static String categorias = "categorias";
	static String actos = "actos";
	static String pois = "pois";
	private static SQLiteDatabase.CursorFactory factory = null;

	public ActosDbHelper(Context context) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.i(getClass().toString(), "Creando base de datos");
		
		// Column order matters: ActosDias reads SELECT * rows by position, e.g. index 8 as
		// hora_inicio and 4 to 7 as names and descriptions, so inserting a column earlier shifts
		// what it shows.
		db.execSQL("CREATE TABLE "+actos+" (id_acto INTEGER PRIMARY KEY, id_categoria INTEGER NOT NULL,  id_poi INTEGER NOT NULL, id_dia INTEGER NOT NULL, nombre_es TEXT, nombre_ca TEXT, descripcion_es TEXT, descripcion_ca TEXT, hora_inicio TEXT, hora_final TEXT, url_foto TEXT, fav BOOLEAN)");

		// ActosDias reads index 1 of these rows as numero_dia and 2 or 3 as the name.
		db.execSQL("CREATE TABLE "+dias+" (id_dia INTEGER PRIMARY KEY, numero_dia INTEGER, nombre_es TEXT, nombre_ca TEXT, descripcion_es TEXT, descripcion_ca TEXT)");

		db.execSQL("CREATE TABLE "+categorias+" (id_categoria INTEGER PRIMARY KEY, nombre_es TEXT, nombre_ca TEXT, descripcion_es TEXT, descripcion_ca TEXT, icono TEXT)");

		db.execSQL("CREATE TABLE "+pois+" (id_poi INTEGER PRIMARY KEY, nombre_es TEXT, nombre_ca TEXT, descripcion_es TEXT, descripcion_ca TEXT, longitud FLOAT, latitud FLOAT, url_foto TEXT)");
		
		Log.i(getClass().toString(), "Base de datos creada");

	}

	/**
	 * Left empty, so raising version changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
