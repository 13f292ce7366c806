/*
 * Screen that downloads a JSON list of image URLs and shows them in a staggered grid, where
 * tapping an image opens ImagenesZoom with its URL. onCreate checks connectivity and either starts
 * ObtenerImagenes or shows the plain layout with a connection-error dialog. ObtenerImagenes shows
 * a loading layout, fetches and parses the JSON off the UI thread, then either builds the grid or
 * shows the same dialog. The error flag carries the result from the background step to
 * onPostExecute. Leaving the screen by the back button or iv_back slides it out downward.
 */
package com.solvoto.festesvilafranca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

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

public class Imagenes extends Activity{

    Tracker t;
    /**
     * Written by doInBackground and read by onPostExecute and onCreate; a null download sets it
     * true and a successful one resets it to false.
     */
    Boolean error = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Animación pantalla
        this.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Contador acceso pantalla
        t = ((ParsePushApplication)this.getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        t.setScreenName("imagenes");
        t.send(new HitBuilders.AppViewBuilder().build());

        //Obtenemos datos y los mostramos
        if(isOnline())
        {
            // Runs asynchronously, so error is still false when onCreate reaches the check below;
            // the dialog for a failed download comes from onPostExecute instead.
            new ObtenerImagenes().execute();
        }
        else
        {
            setContentView(R.layout.layout_imagenes);
            // With no network no request is made, and the dialog below is shown at once over the
            // empty layout.
            error = true;
        }


        //Error de datos, mensajo de error
        if(error)
        {
            error_conexion();
        }
    }

    /**
     * Shows the connection error; its button closes the screen.
     */
    private void error_conexion()
    {
            // The positive button both dismisses the dialog and finishes the activity, so every
            // connection error ends the screen.
            final MaterialDialog dialog_error_conexion = new MaterialDialog(Imagenes.this);
            dialog_error_conexion.setMessage(getString(R.string.error_internet));
            dialog_error_conexion.setPositiveButton(getString(R.string.Aceptar), new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog_error_conexion.dismiss();
                    finish();
                    return;
                }
            });
            dialog_error_conexion.show();
    }


    /**
     * Counts a network that is still connecting as online; with no active network the result is
     * false.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }


    /**
     * Loads the image URL list in the background; onPreExecute swaps in the loading layout and
     * onPostExecute replaces it with the grid or an error.
     */
    private class ObtenerImagenes extends AsyncTask<Void, Void, List<String>>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            setContentView(R.layout.layout_imagenes_loading);
        }

        @Override
        protected List<String> doInBackground(Void... params)
        {
            // obtenerdatos returns null on any failure or non-200 status, which is the only signal
            // of an error here.
            String json_imagenes= obtenerdatos(getString(R.string.url_imagenes));

            List<String> images_list = null;

            if(json_imagenes == null)
            {
                error = true;
            }
            else
            {
                // Takes the "url" value of each JSON entry; the download event is sent only when a
                // body was received.
                images_list = JSONgetData.array_from_data(json_imagenes, "url");
                t.send(new HitBuilders.EventBuilder().setCategory("servidor_accion").setAction("descargar_datos").setLabel(getString(R.string.url_imagenes)).build());
                error = false;
            }


            return images_list;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(List<String> result) {
            if(!error)
            {
                // An array lets the click listener index straight by the clicked position i.
                final String images_arr[] = result.toArray(new String[result.size()]);
                setContentView(R.layout.layout_imagenes);
                StaggeredGridView grid = (StaggeredGridView) findViewById(R.id.grid);
                // Each grid cell is built from layout_imagenes_grid_item with the URL at its
                // index.
                final ImagenGridAdapter imagesAdapter = new ImagenGridAdapter(Imagenes.this, R.layout.layout_imagenes_grid_item, images_arr);
                grid.setAdapter(imagesAdapter);
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent i_imagenes_zoom = new Intent(Imagenes.this, ImagenesZoom.class);
                        i_imagenes_zoom.putExtra("url", images_arr[i]);
                        t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("ampliar_foto").setLabel("foto_" + images_arr[i]).build());
                        startActivity(i_imagenes_zoom);
                    }
                });
            }
            else
            {
                error_conexion();
            }
        }

        /**
         * Fetches uri with a blocking GET and returns the body as a string for status 200,
         * otherwise null.
         */
        private String obtenerdatos(String uri)
        {
            HttpClient httpclient = new DefaultHttpClient();
            String responseString = null;
            try {
                HttpResponse response = httpclient.execute(new HttpGet(uri));
                StatusLine statusLine = response.getStatusLine();

                // Only 200 counts as success; any other status closes the entity stream and raises
                // an IOException that the catch below absorbs, leaving responseString null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // toString decodes the bytes with the platform's default charset.
                    responseString = out.toString();
                }
                else
                {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            catch (ClientProtocolException e)
            {

            }
            catch (IOException e)
            {

            }
            // Each call makes its own client: its connections are released here.
            httpclient.getConnectionManager().shutdown();

            return responseString;
        }
    }

    /**
     * Handles the back icon only, closing the screen with the slide-out animation; clicks from any
     * other view do nothing.
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_back:
                finish();
                // Called after finish so the closing transition uses the slide-out animation
                // instead of the default one.
                this.overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour so leaving the screen uses the same slide-out
        // animation as iv_back.
        finish();
        this.overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

}
