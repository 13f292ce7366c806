/*
 * Shows a list of social posts downloaded as JSON from a URL resource. onCreate sets up the list
 * and a swipe-to-refresh layout, reports the screen view to the analytics tracker and starts
 * obtener_social with a blocking progress dialog; a pull-to-refresh starts another run without the
 * dialog. The background step stores the response body in json_social. onPostExecute then has
 * asignar_elementos turn it into parallel field lists and rebuild items for a new
 * ItemAdapterSocial, or shows an error dialog when the body is null.
 */
package com.solvoto.festesvilafranca;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Social extends FragmentActivity implements SwipyRefreshLayout.OnRefreshListener {

    private ListView listView;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    Tracker t;
    /**
     * Holds the drawable id picked for the current post inside the loop of asignar_elementos; each
     * iteration overwrites it.
     */
    int source_image = 0;

    /**
     * Parallel lists filled from the JSON: the same position in every list describes one post.
     */
    List<String> nickname_list = null, text_list = null, profile_image_list = null, source_list = null;
    List<String> media_list = null, media_type_list = null, link_list = null, time_list = null;

    /**
     * Body of the latest download, written by the background step; a failed download sets it back
     * to null, which onPostExecute treats as a connection error.
     */
    String json_social = null;

    /**
     * The same list object is reused on every refresh: it is cleared, refilled and handed to a new
     * adapter.
     */
    private List<Item> items = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Slide-in animation from the bottom, matched by the slide-out used when the screen is
        // closed.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.none);
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_social);

        listView = (ListView) this.findViewById(R.id.lv_social);
        mSwipyRefreshLayout = (SwipyRefreshLayout) this.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        // Google Analytics
        t = ((ParsePushApplication) getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        t.setScreenName("redes_sociales");
        t.send(new HitBuilders.AppViewBuilder().build());

        // true shows the progress dialog, since the first load has no swipe indicator.
        new obtener_social(true).execute();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection arg0) {
        // false skips the dialog because the swipe layout already shows its own refreshing
        // indicator.
        new obtener_social(false).execute();
        t.send(new HitBuilders.EventBuilder().setCategory("ui_accion").setAction("pull_to_refresh").build());
    }

    public class obtener_social extends AsyncTask<Integer, Void, Integer> {
        /**
         * Created for every task but shown only when mostrar_dialog is true.
         */
        ProgressDialog dialog = new ProgressDialog(Social.this);
        boolean mostrar_dialog;

        public obtener_social(boolean mostrar_dialog) {
            this.mostrar_dialog = mostrar_dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mostrar_dialog) {
                dialog.setMessage(getString(R.string.actualizando));
                dialog.setCancelable(false);
                dialog.show();
            }

        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Runs off the UI thread; the shared field it writes is read only in onPostExecute,
            // which runs after this returns.
            json_social = obtenerdatos(getString(R.string.url_twitter));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Both indicators are cleared on every result; dismissing a dialog that was never
            // shown is harmless here.
            dialog.dismiss();
            mSwipyRefreshLayout.setRefreshing(false);

            if (json_social != null) {

                t.send(new HitBuilders.EventBuilder()
                        .setCategory("servidor_accion")
                        .setAction("descargar_datos")
                        .setLabel(getString(R.string.url_twitter)).build());

                asignar_elementos();
                listView.setAdapter(new ItemAdapterSocial(Social.this, items, false));
            } else {
                final MaterialDialog dialog_error_conexion = new MaterialDialog(Social.this);
                dialog_error_conexion.setMessage(getString(R.string.error_internet));
                dialog_error_conexion.setPositiveButton(
                        getString(R.string.Aceptar),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_error_conexion.dismiss();
                            }
                        });
                dialog_error_conexion.show();
            }
        }

        /**
         * Returns the body as a string only for status 200; any other status throws an IOException
         * that is caught below, so every failure returns null.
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
                    // toString decodes the bytes with the platform default charset.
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
    }

    private void asignar_elementos() {

        // Clearing first keeps a refresh from appending duplicates of the previous posts.
        items.clear();

        // Each call pulls the values of one key from the whole JSON text into a list.
        nickname_list = JSONgetData.array_from_data(json_social, "nickname");
        text_list = JSONgetData.array_from_data(json_social, "text");
        source_list = JSONgetData.array_from_data(json_social, "source");
        profile_image_list = JSONgetData.array_from_data(json_social, "profile_image");
        media_list = JSONgetData.array_from_data(json_social, "media");
        media_type_list = JSONgetData.array_from_data(json_social, "media_type");
        link_list = JSONgetData.array_from_data(json_social, "link");
        time_list = JSONgetData.array_from_data(json_social, "time");

        listView.setClickable(false);
        // The list is detached while items is rebuilt; onPostExecute attaches a fresh adapter
        // afterwards.
        listView.setAdapter(null);

        // Bounded by the nickname list, so every other list must have at least as many entries.
        for (int i = 0; i < nickname_list.size(); i++) {

            // Only the source values "instagram" and "facebook" get their own icon; any other
            // value gets twitter_mini. For example, "facebook" selects facebook_mini.
            if (source_list.get(i).equals("instagram")) {
                source_image = R.drawable.instagram_mini;
            } else if (source_list.get(i).equals("facebook")) {
                source_image = R.drawable.facebook_mini;
            } else {
                source_image = R.drawable.twitter_mini;
            }

            items.add(new Item(source_image, nickname_list.get(i), text_list.get(i), profile_image_list.get(i), media_list.get(i), media_type_list.get(i), link_list.get(i), time_list.get(i)));
        }

    }

    /**
     * The iv_back view closes the screen with the same slide-out as the back key.
     */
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
        // The exit animation is set right after finish so it replaces the default transition.
        finish();
        overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }


}
