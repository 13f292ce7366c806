/*
 * Full-screen viewer for one image whose URL comes in the "url" extra. Picasso loads the image
 * into the view while a progress bar shows, a PhotoViewAttacher adds pinch and pan zoom, and an
 * analytics event records the URL. onDestroy releases the attacher.
 */
package com.solvoto.festesvilafranca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagenesZoom extends Activity{
    private PhotoViewAttacher mAttacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; a missing "url" reaches Picasso as null.
        String url = extras.getString("url");

        setContentView(R.layout.layout_imagenes_zoom);

        final ImageView iv_zoom = (ImageView) findViewById(R.id.iv_zoom);
        final ProgressBar pb_zoom = (ProgressBar) findViewById(R.id.pb_zoom);

        // The bar is hidden only when the load succeeds; on failure it stays visible as the only
        // feedback.
        Picasso.with(getBaseContext()).load(url).into(iv_zoom, new Callback()
        {
            @Override
            public void onSuccess()
            {
                pb_zoom.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                pb_zoom.setVisibility(View.VISIBLE);
            }
        });
        // Attached right after the load starts; the attacher works on the same ImageView that
        // Picasso fills.
        mAttacher = new PhotoViewAttacher(iv_zoom);

        //Contador acceso pantalla
        Tracker t = ((ParsePushApplication)this.getApplication()).getTracker(ParsePushApplication.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder().setCategory("PantallaImagenes").setAction("PantallaImagenes_AmpliarImagen").setLabel(url).build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the attacher created in onCreate.
        mAttacher.cleanup();

    }
}
