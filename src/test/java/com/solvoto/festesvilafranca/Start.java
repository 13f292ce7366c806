/*
 * Runs one start as a test so that it gets the same set-up as the tests. After the sync it prints
 * the row counts of the four tables. Then it walks the next screen's view tree depth first and
 * prints the text of each shown TextView in layout order.
 */
package com.solvoto.festesvilafranca;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start, not a test: serves the sample feeds (stubs/feed), launches MainActivity
 * under Robolectric, lets it sync and open its next screen, and prints what that screen shows.
 */
public class Start extends FeedTestBase {

    @Test
    public void start() throws Exception {
        Activity pantalla = abrir(arrancar());
        System.out.println("\nDatabase: " + columna("SELECT count(*) FROM dias").get(0) + " days, "
                + columna("SELECT count(*) FROM actos").get(0) + " acts, "
                + columna("SELECT count(*) FROM categorias").get(0) + " categories, "
                + columna("SELECT count(*) FROM pois").get(0) + " places");
        System.out.println("Screen: " + pantalla.getClass().getSimpleName());
        imprimir(pantalla.getWindow().getDecorView());
        System.out.println();
    }

    private static void imprimir(View vista) {
        // isShown is true only if the view and all its ancestors are visible, so text in hidden
        // parts of the layout is skipped; Button and other TextView subclasses are printed too.
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println("  " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
