/*
 * Decides at each start whether to refresh the festival data before showing a menu. onStart reads
 * the stored data version from the "options" preferences, and a version of 0 or less counts as a
 * first start. When a network is up, the actualizar_bdd task fetches a status JSON. If its version
 * differs, the task downloads four JSON datasets and rewrites four SQLite tables in one
 * transaction. onPostExecute then opens the language picker on a first start, or the main menu
 * otherwise. The fields version_bdd, first_start and error are shared between onStart, the
 * background thread and onPostExecute.
 */
package com.solvoto.festesvilafranca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParsePush;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

    /**
     * version_bdd is set in onStart and read by the task to compare with the server version.
     * first_start is set in onStart and later picks the branch in onPostExecute.
     */
    int version_bdd;
    Boolean first_start,error;



    /**
     * Sets up only the splash layout. All decisions wait for onStart, so they run again every time
     * the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pantalla_zero);

           }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPreferences prefs = getSharedPreferences("options", MODE_PRIVATE);
        // The default of 0 applies when the key is absent. The key is written only after a
        // successful table rewrite, so before that the app counts as never set up.
        version_bdd = prefs.getInt("version_bdd", 0);


        if (version_bdd <= 0) {
            first_start = true;

       }else{
            first_start = false;
        }


       // A network that is still connecting also counts as online here. Every online start
       // launches a fresh task, which ends by finishing this activity.
       if(isOnline()){
            new MainActivity.actualizar_bdd().execute();
       }else{

            // On a first start there are no stored tables to fall back on, so the only way out is
            // the dialog button, which closes the activity.
            if(first_start){
                final MaterialDialog dialog_error_conexion = new MaterialDialog(this);
                dialog_error_conexion.setMessage(getString(R.string.error_internet));
                dialog_error_conexion.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_error_conexion.dismiss();
                        finish();
                    }
                });

                dialog_error_conexion.show();

            }else{
                // Offline after an earlier successful download, the menu is shown from the tables
                // already stored, without any check.
                Intent MenuPrincipal = new Intent(MainActivity.this, MenuPrincipal.class);
                startActivity(MenuPrincipal);
                finish();
            }
       }
    }

    /**
     * Sends a screen view named "cero" on each resume, including when coming back from another
     * activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                ParsePushApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("cero");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which gives false here.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Asks the launcher, by broadcast, to place a home-screen icon that starts this activity with
     * ACTION_MAIN. It is called only from the first-start branch of onPostExecute.
     */
    private void addShortcut() {
        //Adding shortcut for MainActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                MainActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        CharSequence contentTitle = getString(R.string.app_name);
        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, contentTitle.toString());
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                        .fromContext(getApplicationContext(),
                                R.mipmap.ic_launcher));

        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        getApplicationContext().sendBroadcast(addIntent);


    }

    /**
     * Runs the version check and download off the main thread, then routes to the next screen. It
     * returns 0 on every path, and that result is ignored.
     */
    public class actualizar_bdd extends AsyncTask<Void, Void, Integer> {

        /**
         * These fields are initialised when the task is constructed in onStart, on the main
         * thread. The editor only stages changes, and they are written at the commits further
         * down.
         */
        SharedPreferences prefs = getSharedPreferences(
                "options", MODE_PRIVATE);
        SharedPreferences.Editor editor_prefs = prefs
                .edit();

        /**
         * The "favs" preferences hold one boolean per act id. They are read while inserting acts
         * so that favourites survive a table rewrite.
         */
        SharedPreferences prefs_fav = getSharedPreferences(
               "favs", MODE_PRIVATE);


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setContentView(R.layout.pantalla_zero);

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // obtenerdatos returns null on any failure, so null here means the status could not be
            // read.
            String json_status = obtenerdatos(getString(R.string.url_status));
            String id_bdd_remoto;
            if(json_status!=null){
                id_bdd_remoto = JSONgetData.string_from_data(json_status,"version_bdd");

                Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                        ParsePushApplication.TrackerName.APP_TRACKER);
                // Send event hit to analytics.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("servidor_accion")
                        .setAction("descargar_datos")
                        .setLabel(getString(R.string.url_status))
                        .build());
                error = false;
            }else{
                // Falling back to the local version makes the comparison below equal, so nothing
                // is downloaded after a failed status request.
                id_bdd_remoto = String.valueOf(version_bdd);
                error = true;
            }
            // The parse runs before the error test. Example: local 3 with remote "4" downloads the
            // data, while remote "3" skips straight to the commit.
            if (version_bdd!=Integer.parseInt(id_bdd_remoto) && !error){
                String json_actos = obtenerdatos(getString(R.string.url_bdd_actos));
                String json_dias = obtenerdatos(getString(R.string.url_bdd_dias));
                String json_categorias = obtenerdatos(getString(R.string.url_bdd_categorias));
                String json_pois = obtenerdatos(getString(R.string.url_bdd_pois));

                // If any one of the four downloads failed, no table is touched and the old data
                // and version stay.
                if(json_actos==null || json_dias==null || json_categorias==null || json_pois==null){
                    error = true;
                }

                if(!error) {

                    // One analytics event is sent per dataset URL, before the tables are
                    // rewritten.
                    Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                            ParsePushApplication.TrackerName.APP_TRACKER);
                    // Send event hit to analytics.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("servidor_accion")
                            .setAction("descargar_datos")
                            .setLabel(getString(R.string.url_bdd_actos))
                            .build());

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("servidor_accion")
                            .setAction("descargar_datos")
                            .setLabel(getString(R.string.url_bdd_dias))
                            .build());

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("servidor_accion")
                            .setAction("descargar_datos")
                            .setLabel(getString(R.string.url_bdd_categorias))
                            .build());

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("servidor_accion")
                            .setAction("descargar_datos")
                            .setLabel(getString(R.string.url_bdd_pois))
                            .build());


                    //Update Data BD
                    ActosDbHelper mDbHelper = new ActosDbHelper(getBaseContext());
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();

                    // The four tables are rewritten in one transaction: a row that does not fit (a
                    // number that does not parse, lists of different lengths) rolls them all back,
                    // and the old tables and version stay.
                    db.beginTransaction();
                    try {
                        //DIAS
                        List<String> id_dia_list = JSONgetData.array_from_data(json_dias,"id_dia");
                        List<String> numero_dia_list = JSONgetData.array_from_data(json_dias,"numero_dia");
                        List<String> nombre_es_dia_list = JSONgetData.array_from_data(json_dias,"nombre_es");
                        List<String> nombre_ca_dia_list = JSONgetData.array_from_data(json_dias,"nombre_ca");
                        List<String> descripcion_es_dia_list = JSONgetData.array_from_data(json_dias,"descripcion_es");
                        List<String> descripcion_ca_dia_list = JSONgetData.array_from_data(json_dias,"descripcion_ca");

                        // Deleting inside the transaction means a rollback restores the old rows
                        // as well.
                        db.delete(ActosDbHelper.dias, null, null);

                        // Each loop is bounded by the id list, and the other lists are read at the
                        // same index.
                        for(int i=0;i<id_dia_list.size();i++){
                            db.execSQL("INSERT INTO dias (id_dia,numero_dia, nombre_es,nombre_ca,descripcion_es,descripcion_ca ) VALUES(?,?,?,?,?,?)",
                                    new Object[]{
                                            id_dia_list.get(i),
                                            numero_dia_list.get(i),
                                            nombre_es_dia_list.get(i),
                                            nombre_ca_dia_list.get(i),
                                            descripcion_es_dia_list.get(i),
                                            descripcion_ca_dia_list.get(i)});

                        }

                        //ACTOS
                        List<String> id_acto_list = JSONgetData.array_from_data(json_actos,"id_acto");
                        List<String> id_categoria_acto_list = JSONgetData.array_from_data(json_actos,"id_categoria");
                        List<String> id_dia_acto_list = JSONgetData.array_from_data(json_actos,"id_dia");
                        List<String> id_poi_acto_list = JSONgetData.array_from_data(json_actos,"id_poi");
                        List<String> nombre_es_acto_list = JSONgetData.array_from_data(json_actos,"nombre_es");
                        List<String> nombre_ca_acto_list = JSONgetData.array_from_data(json_actos,"nombre_ca");
                        List<String> descripcion_es_acto_list = JSONgetData.array_from_data(json_actos,"descripcion_es");
                        List<String> descripcion_ca_acto_list = JSONgetData.array_from_data(json_actos,"descripcion_ca");
                        List<String> hora_inicio_acto_list = JSONgetData.array_from_data(json_actos,"hora_inicio");
                        List<String> hora_final_acto_list = JSONgetData.array_from_data(json_actos,"hora_final");
                        List<String> url_foto_acto_list = JSONgetData.array_from_data(json_actos,"url_foto");

                        db.delete(ActosDbHelper.actos, null, null);

                        for(int i=0;i<id_acto_list.size();i++){
                            // The column list puts id_poi before id_dia, and the values array
                            // follows that same order.
                            db.execSQL("INSERT INTO actos (id_acto ,id_categoria ,id_poi,id_dia ,nombre_es,nombre_ca,descripcion_es,descripcion_ca,hora_inicio,hora_final,url_foto,fav) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{
                                            id_acto_list.get(i),
                                            id_categoria_acto_list.get(i),
                                            id_poi_acto_list.get(i),
                                            id_dia_acto_list.get(i),
                                            nombre_es_acto_list.get(i),
                                            nombre_ca_acto_list.get(i),
                                            descripcion_es_acto_list.get(i),
                                            descripcion_ca_acto_list.get(i),
                                            hora_inicio_acto_list.get(i),
                                            hora_final_acto_list.get(i),
                                            url_foto_acto_list.get(i),
                                            String.valueOf(prefs_fav.getBoolean(id_acto_list.get(i),false))});

                        }

                        //CATEGORIAS
                        List<String> id_categoria_list = JSONgetData.array_from_data(json_categorias,"id_categoria");
                        List<String> nombre_es_categoria_list = JSONgetData.array_from_data(json_categorias,"nombre_es");
                        List<String> nombre_ca_categoria_list = JSONgetData.array_from_data(json_categorias,"nombre_ca");
                        List<String> descripcion_es_categoria_list = JSONgetData.array_from_data(json_categorias,"descripcion_es");
                        List<String> descripcion_ca_categoria_list = JSONgetData.array_from_data(json_categorias,"descripcion_ca");
                        List<String> icono_categoria_list = JSONgetData.array_from_data(json_categorias,"icono");

                        // Categories are replaced the same way, with every value inserted as its
                        // raw string.
                        db.delete(ActosDbHelper.categorias, null, null);

                        for(int i=0;i<id_categoria_list.size();i++){
                            db.execSQL("INSERT INTO categorias (id_categoria,nombre_es ,nombre_ca ,descripcion_es ,descripcion_ca,icono) VALUES(?,?,?,?,?,?)",
                                    new Object[]{
                                            id_categoria_list.get(i),
                                            nombre_es_categoria_list.get(i),
                                            nombre_ca_categoria_list.get(i),
                                            descripcion_es_categoria_list.get(i),
                                            descripcion_ca_categoria_list.get(i),
                                            icono_categoria_list.get(i)});

                        }

                        //POIS
                        List<String> id_poi_list = JSONgetData.array_from_data(json_pois,"id_poi");
                        List<String> nombre_es_poi_list = JSONgetData.array_from_data(json_pois,"nombre_es");
                        List<String> nombre_ca_poi_list = JSONgetData.array_from_data(json_pois,"nombre_ca");
                        List<String> descripcion_es_poi_list = JSONgetData.array_from_data(json_pois,"descripcion_es");
                        List<String> descripcion_ca_poi_list = JSONgetData.array_from_data(json_pois,"descripcion_ca");
                        List<String> longitud_poi_list = JSONgetData.array_from_data(json_pois,"longitud");
                        List<String> latitud_poi_list = JSONgetData.array_from_data(json_pois,"latitud");
                        List<String> url_foto_poi_list = JSONgetData.array_from_data(json_pois,"url_foto");

                        db.delete(ActosDbHelper.pois, null, null);

                        for(int i=0;i<id_poi_list.size();i++){
                            db.execSQL("INSERT INTO pois (id_poi ,nombre_es, nombre_ca,descripcion_es, descripcion_ca, longitud,latitud, url_foto) VALUES(?,?,?,?,?,?,?,?)",
                                    new Object[]{
                                            id_poi_list.get(i),
                                            nombre_es_poi_list.get(i),
                                            nombre_ca_poi_list.get(i),
                                            descripcion_es_poi_list.get(i),
                                            descripcion_ca_poi_list.get(i),
                                            String.valueOf(Double.parseDouble(longitud_poi_list.get(i))),
                                            String.valueOf(Double.parseDouble(latitud_poi_list.get(i))),
                                            url_foto_poi_list.get(i)});

                        }
                        // The version is staged only after every insert has succeeded. An
                        // exception before this point skips it, so the old version stays in
                        // preferences.
                        db.setTransactionSuccessful();
                        editor_prefs.putInt("version_bdd", Integer.parseInt(id_bdd_remoto));
                    } catch (RuntimeException e) {
                        error = true;
                    } finally {
                        db.endTransaction();
                    }
                    // The database is closed only on the download path, after endTransaction has
                    // either committed or rolled back.
                    db.close();
                }else{
                    if(first_start){
                        // The dialog has to be built on the UI thread. doInBackground does not
                        // wait for it: it goes on to commit and return, and onPostExecute then
                        // runs its first-start branch.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        final MaterialDialog dialog_error_conexion = new MaterialDialog(MainActivity.this);
                        dialog_error_conexion.setMessage(getString(R.string.error_internet));
                        dialog_error_conexion.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_error_conexion.dismiss();
                                finish();
                            }
                        });

                        dialog_error_conexion.show();
                            }
                        });

                    }
                }

            }

            // This commit runs on every path through the task, including paths that staged
            // nothing.
            editor_prefs.commit();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer aVoid) {

            // A first start subscribes to the "es" push channel, adds the shortcut, logs a setup
            // event and hands over to language selection.
            if (first_start) {
                ParsePush.subscribeInBackground("es");
                addShortcut();

                Intent MenuIdiomas = new Intent(MainActivity.this, SeleccionIdioma.class);
                startActivity(MenuIdiomas);
                // Obtain the shared Tracker instance.
                Tracker t = ((ParsePushApplication) getApplication()).getTracker(
                        ParsePushApplication.TrackerName.APP_TRACKER);
                // Send event hit to analytics.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("sistema_accion")
                        .setAction("sistema_accion")
                        .setLabel("app_configurada")
                        .build());
                finish();
            } else {

                // The "sin_canal" flag defaults to true, and the first-start branch never writes
                // it. So the first later start subscribes to the channel named by the saved
                // "locale" (default "es"), then clears the flag so that later starts skip this
                // step.
                if(prefs.getBoolean("sin_canal",true)){
                    ParsePush.subscribeInBackground(prefs.getString("locale","es"));
                    editor_prefs.putBoolean("sin_canal",false);
                    editor_prefs.commit();

                }

                Intent MenuPrincipal = new Intent(MainActivity.this, MenuPrincipal.class);
                startActivity(MenuPrincipal);

                finish();
            }
        }

        /**
         * Emite la petición GET al servidor web.
         */
        private String obtenerdatos(String uri) {
            // Returns the response body as a string only for status 200. Other statuses close the
            // body and throw an IOException, which is caught below, so all failures return null.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // The bytes are turned into text with the platform default charset.
                    responseString = out.toString();
                } else {
                    //Cierra la conexión
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // Each call makes its own client: its connections are released here.
            httpclient.getConnectionManager().shutdown();

            return responseString;
        }
    }
}
