/*
 * Shows the current temperature and a forecast of up to four slots, each with a weather icon.
 * onCreate first checks connectivity. When online, ObtenerTiempo swaps in a loading layout,
 * downloads two JSON documents in the background, extracts temperatures and icon names and then
 * fills layout_tiempo in onPostExecute. The error flag is shared by onCreate, the task and
 * onPostExecute. Being offline or a failed download both end in error_offline, which shows the
 * layout with its content hidden and a dialog that closes the activity.
 */
package com.solvoto.festesvilafranca;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tiempo extends Activity {

    Tracker t;

    /**
     * Set when the device is offline or when either download fails; onPostExecute reads it to
     * choose between the results and the error screen.
     */
    Boolean error = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Google Analytics
        t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        t.setScreenName("tiempo");
        t.send(new HitBuilders.AppViewBuilder().build());

        // This only checks the network state; downloads can still fail, and the task handles that
        // through the error flag.
        if (isOnline()) {
            new ObtenerTiempo().execute();
        } else {
            error = true;
        }

        // In the offline case no task is started, so the error screen is shown at once.
        if (error) {
            error_offline();
        }
    }

    private void error_offline() {
        // Sets the content itself because the offline path never set any; the temperature block is
        // hidden so empty fields are not shown behind the dialog.
        setContentView(R.layout.layout_tiempo);
        LinearLayout ll_temps = (LinearLayout) findViewById(R.id.ll_temps);
        ll_temps.setVisibility(View.INVISIBLE);

        final MaterialDialog dialog_error_conexion = new MaterialDialog(this);
        dialog_error_conexion.setMessage(getString(R.string.error_internet));
        dialog_error_conexion.setPositiveButton(
                getString(R.string.Aceptar),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_error_conexion.dismiss();
                        // Accepting the error leaves the screen, because there is nothing to show
                        // without data.
                        finish();
                    }
                });
        dialog_error_conexion.show();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network; a connection still
        // being set up counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, R.anim.abc_slide_out_bottom);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }

    private class ObtenerTiempo extends AsyncTask<Void, Void, Integer> {

        String icono_actual = null, temp_actual = null;
        ArrayList<String> temp_previsio = null, icono_previsio = null;

        String json_previsio = null, json_actual = null;

        /**
         * These initializers run when the task is constructed on the UI thread in onCreate, so the
         * strings are resolved before the background work starts.
         */
        String url_previsio = getString(R.string.url_tiempo_previsio);
        String url_actual = getString(R.string.url_tiempo_actual);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading layout stays visible until onPostExecute replaces it.
            Tiempo.this.setContentView(R.layout.layout_tiempo_loading);
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            // The two downloads run one after the other, and both must succeed for any data to be
            // shown.
            json_previsio = obtenerdatos(url_previsio);
            json_actual = obtenerdatos(url_actual);

            // Parsing happens off the UI thread; the results wait in the task's fields for
            // onPostExecute.
            if (json_actual != null && json_previsio != null) {
                temp_actual = JSONgetData.string_from_data(json_actual, "temp_c");
                icono_actual = JSONgetData.string_from_data(json_actual, "weather");

                temp_previsio = JSONgetData.array_from_data(json_previsio, "temp_c");
                icono_previsio = JSONgetData.array_from_data(json_previsio, "weather");

                // Download events are reported only when both responses arrived.
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("servidor_accion")
                        .setAction("descargar_datos")
                        .setLabel(url_actual).build());
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("servidor_accion")
                        .setAction("descargar_datos")
                        .setLabel(url_previsio).build());

            } else {
                // Shared with the activity; onPostExecute runs after this method returns, so it
                // sees the value.
                error = true;
            }

            // onPostExecute ignores this value and decides by the error flag.
            return 1;
        }

        /**
         * Returns the body only for status 200; a non-200 status throws an IOException that is
         * caught below, so every failure yields null.
         */
        private String obtenerdatos(String uri) {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();

            try {
                HttpResponse response = httpclient.execute(new HttpGet(uri));
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    // Closes the connection.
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

        @Override
        protected void onPostExecute(Integer result) {
            if (!error) {
                // Replaces the loading layout; the views below can only be looked up after this
                // call.
                Tiempo.this.setContentView(R.layout.layout_tiempo);

                TextView tv_temp = (TextView) findViewById(R.id.tv_temp);
                TextView tv_previsio1 = (TextView) findViewById(R.id.tv_previsio1);
                TextView tv_previsio2 = (TextView) findViewById(R.id.tv_previsio2);
                TextView tv_previsio3 = (TextView) findViewById(R.id.tv_previsio3);
                TextView tv_previsio4 = (TextView) findViewById(R.id.tv_previsio4);
                TextView[] tv_previsio_temps = new TextView[]{
                        (TextView) findViewById(R.id.tv_previsio1_temps),
                        (TextView) findViewById(R.id.tv_previsio2_temps),
                        (TextView) findViewById(R.id.tv_previsio3_temps),
                        (TextView) findViewById(R.id.tv_previsio4_temps)};

                // Loads a font from the app assets once and applies it to every temperature text.
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Existence-Light.otf");

                tv_temp.setTypeface(font);
                tv_previsio1.setTypeface(font);
                tv_previsio2.setTypeface(font);
                tv_previsio3.setTypeface(font);
                tv_previsio4.setTypeface(font);

                for (int i = 0; i < 4; i++) {
                    tv_previsio_temps[i].setTypeface(font);
                }

                ImageView iv_icono_tiempo = (ImageView) findViewById(R.id.iv_icono_tiempo);
                ImageView[] iv_previsio_temps = new ImageView[]{
                        (ImageView) findViewById(R.id.iv_previsio1),
                        (ImageView) findViewById(R.id.iv_previsio2),
                        (ImageView) findViewById(R.id.iv_previsio3),
                        (ImageView) findViewById(R.id.iv_previsio4)};


                // Bounded by the forecast size, but the view arrays hold four slots, so at most
                // four entries fit and icono_previsio needs at least as many entries as
                // temp_previsio. For example, with ["21","23"] only the first two slots are filled
                // and the other two keep their layout defaults.
                for (int i = 0; i < temp_previsio.size(); i++) {
                    // The value gets a degree sign appended, so "21" is shown as "21º".
                    tv_previsio_temps[i].setText(temp_previsio.get(i) + "º");
                    // The weather string is looked up as a drawable name in this package;
                    // getIdentifier returns 0 when no drawable has that name.
                    iv_previsio_temps[i].setImageResource(getResources().getIdentifier(icono_previsio.get(i), "drawable", getPackageName()));
                }

                tv_temp.setText(temp_actual + "º");
                // The current icon uses the same name lookup as the forecast icons.
                iv_icono_tiempo.setImageResource(getResources().getIdentifier(icono_actual, "drawable", getPackageName()));
            } else {
                // Download failed: leave the loading screen and tell the user
                error_offline();
            }
        }
    }
}
