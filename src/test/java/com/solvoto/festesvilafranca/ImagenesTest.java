/*
 * Covers the Imagenes grid filled from imagenes.json and the zoom screen that a cell opens. It
 * also covers the warn-and-close path when the list cannot be fetched.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImagenesTest extends FeedTestBase {

    @Test
    public void laRejillaMuestraLasImagenesYUnaSeAmplia() throws Exception {
        Imagenes imagenes = Robolectric.buildActivity(Imagenes.class).setup().get();
        // The grid is looked up repeatedly until it exists, since it may appear only after the
        // download.
        esperar(() -> imagenes.findViewById(R.id.grid) != null);
        StaggeredGridView grid = imagenes.findViewById(R.id.grid);

        assertEquals(3, grid.getAdapter().getCount());
        ImageView celda = (ImageView) fila(grid, 1);
        // Waits until Picasso has set the cell's image.
        esperar(() -> celda.getDrawable() != null);
        grid.performItemClick(celda, 1, 1);
        Intent zoom = siguiente();
        assertEquals(ImagenesZoom.class.getName(), zoom.getComponent().getClassName());
        // The extra is the cell's URL, the second of the three in the sample feed.
        assertEquals("http://localhost:8765/img/foto2.png", zoom.getStringExtra("url"));

        ImagenesZoom ampliada = abrir(zoom);
        // The zoom screen hides its progress bar once the image is in.
        esperar(() -> ampliada.findViewById(R.id.pb_zoom).getVisibility() == View.INVISIBLE);
        assertTrue(((ImageView) ampliada.findViewById(R.id.iv_zoom)).getDrawable() != null);
    }

    @Test
    public void unaDescargaFallidaOSinConexionAvisaYCierra() throws Exception {
        feed("imagenes.json", null);
        avisaYCierra(Imagenes.class);

        // Second case: the feed is still deleted, and now there is no network either.
        sinConexion();
        avisaYCierra(Imagenes.class);
    }
}
