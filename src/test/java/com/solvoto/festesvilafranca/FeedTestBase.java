/*
 * Base for the app's Robolectric tests. Before each test it copies stubs/feed into a temporary
 * folder and serves the copy with FeedServer, and it stops the server afterwards. Helpers let a
 * test rewrite a served feed, start the app and wait for its next screen, wait on dialogs, drop
 * connectivity and switch tabs. Others read texts, drawables, list rows, database columns and log
 * lines. Everything asynchronous is observed through esperar(), which polls while pumping the main
 * looper.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Serves a copy of the sample feeds (stubs/feed) on the app's port, and runs the app's own flow
 * under Robolectric: its AsyncTasks, Picasso and the banner timer work on real threads, so the
 * tests pump the main looper until what they wait for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

    /**
     * A fresh folder for each test, deleted afterwards, so changes made by feed() never reach
     * another test.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * The served copy; feed() and actos() write here while the server runs.
     */
    File feed;
    private HttpServer servidor;

    @Before
    public void servir() throws IOException {
        feed = carpeta.newFolder("feed");
        copiar(new File("stubs/feed"), feed);
        // Serves the copy on FeedServer.PORT, the port the app requests.
        servidor = FeedServer.start(feed, FeedServer.PORT);
    }

    @After
    public void parar() {
        // A delay of 0 closes the server without waiting for open exchanges.
        servidor.stop(0);
    }

    /**
     * Copies recursively: each directory is recreated, then filled. Files.copy fails if a
     * destination file already exists.
     */
    private static void copiar(File de, File a) throws IOException {
        for (File f : de.listFiles()) {
            File destino = new File(a, f.getName());
            if (f.isDirectory()) {
                destino.mkdir();
                copiar(f, destino);
            } else {
                Files.copy(f.toPath(), destino.toPath());
            }
        }
    }

    /** Replaces (or, with null, removes) one served feed. */
    void feed(String nombre, String json) throws IOException {
        File f = new File(feed, nombre);
        if (json == null) {
            // Deleting the file is how the tests make that download fail.
            f.delete();
        } else {
            Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves acts that start and end this many minutes from now: id, category, day, place, name. */
    void actos(Object[]... actos) throws IOException {
        // Times are epoch seconds. Each act's a[5] and a[6] are minute offsets from now, so -30
        // and 30 give an act that began half an hour ago and ends in half an hour.
        long ahora = System.currentTimeMillis() / 1000;
        StringBuilder json = new StringBuilder("[");
        for (Object[] a : actos) {
            // A comma goes before every object but the first, because the builder holds only "["
            // until the first append. a[4] fills both name fields, with " ca" added to the Catalan
            // one. The offsets are cast to Integer, so they must be passed as ints.
            json.append(json.length() > 1 ? "," : "").append(String.format(
                    "{\"id_acto\":\"%s\",\"id_categoria\":\"%s\",\"id_dia\":\"%s\",\"id_poi\":\"%s\","
                            + "\"nombre_es\":\"%s\",\"nombre_ca\":\"%s ca\",\"descripcion_es\":\"d\",\"descripcion_ca\":\"d\","
                            + "\"hora_inicio\":\"%d\",\"hora_final\":\"%d\",\"url_foto\":\"\"}",
                    a[0], a[1], a[2], a[3], a[4], a[4], ahora + 60L * (Integer) a[5], ahora + 60L * (Integer) a[6]));
        }
        feed("actos.json", json.append("]").toString());
    }

    /**
     * Runs the main looper, moving the clock on (Picasso delays its deliveries), until the
     * condition holds, for at most 15 s.
     */
    static void esperar(BooleanSupplier condicion) {
        // The deadline is real time, separate from the looper's clock that idleFor moves.
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor moves the looper clock 20 ms and runs whatever falls due, so delayed posts
            // also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            // Fails the test once 15 s of real time pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < limite);
            try {
                // Sleeping gives the background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity the app started, once it has started one. */
    static Intent siguiente() {
        // Peeking first means waiting does not consume the intent. The get then removes it, so the
        // next call sees the one after.
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the app as the launcher does and lets it sync; returns the screen it opens. */
    static Intent arrancar() {
        // setup() runs create, start and resume; the sync that follows ends by starting the screen
        // returned here.
        Robolectric.buildActivity(MainActivity.class).setup();
        return siguiente();
    }

    /** A first start, then the language choice: the main menu's intent. */
    static Intent menu(int idioma) throws ClassNotFoundException {
        // idioma is the id of a language button on the screen that arrancar() opens.
        abrir(arrancar()).findViewById(idioma).performClick();
        return siguiente();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrir(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so the caller's T must match it or the
        // cast fails at the assignment.
        Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** The dialog on screen (a MaterialDialog hands on to AlertDialog), waiting for it. */
    static AlertDialog dialogo() {
        // Waits until the latest dialog is actually showing, not merely created.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void sinConexion() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Opens a screen that can't have its data: the dialog's button closes it. */
    static void avisaYCierra(Class<? extends Activity> clase) {
        Activity pantalla = Robolectric.buildActivity(clase).setup().get();
        aceptar(dialogo());
        assertTrue(pantalla.isFinishing());
    }

    /** Presses the dialog's button; AlertDialog delivers the click through the main looper. */
    static void aceptar(AlertDialog dialogo) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps tab i of a strip and draws the window frame by frame for a second, as a device does
     * while the pager scrolls (under NATIVE graphics): the pager has then reached page i.
     */
    static void pestana(Activity pantalla, int tabs, int pager, int i) {
        ((ViewGroup) ((PagerSlidingTabStrip) pantalla.findViewById(tabs)).getChildAt(0)).getChildAt(i).performClick();
        View ventana = pantalla.getWindow().getDecorView();
        // A bitmap the size of the decor view to draw into, so the window must already be laid out
        // with a nonzero size.
        Canvas lienzo = new Canvas(Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each make up about a second of animation.
        for (int frame = 0; frame < 60; frame++) {
            ventana.draw(lienzo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        ViewPager paginador = pantalla.findViewById(pager);
        // At rest on page i, the scroll is i page widths; for example, page 2 of a 480-pixel pager
        // ends at scrollX 960.
        assertEquals(i * paginador.getWidth(), paginador.getScrollX());
    }

    /** The text of a TextView inside a view (a list row, a screen). */
    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    static String texto(Activity pantalla, int id) {
        return texto(pantalla.getWindow().getDecorView(), id);
    }

    /** The drawable resource an ImageView shows. */
    static int imagen(View vista, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the tests
        // compare it against R.drawable ids.
        return shadowOf(((ImageView) vista.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int imagen(Activity pantalla, int id) {
        return imagen(pantalla.getWindow().getDecorView(), id);
    }

    /** Row i of a list, as its adapter makes it. */
    static View fila(AbsListView lista, int i) {
        // A null convertView makes the adapter build a new row.
        return lista.getAdapter().getView(i, null, lista);
    }

    /** "HH:mm" of the start of an act, as the app shows it. */
    static String hora(String id_acto) {
        long inicio = Long.parseLong(columna("SELECT hora_inicio FROM actos WHERE id_acto=" + id_acto).get(0));
        // Seconds become milliseconds, formatted in the JVM's default time zone.
        return new SimpleDateFormat("HH:mm").format(new Date(inicio * 1000));
    }

    static List<String> columna(String sql) {
        // Opens the app's own database through ActosDbHelper, so the queries see what the sync
        // stored.
        SQLiteDatabase db = new ActosDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<String> valores = new ArrayList<String>();
        while (c.moveToNext()) {
            // Only the first column of each row is kept, as a string.
            valores.add(c.getString(0));
        }
        c.close();
        db.close();
        return valores;
    }

    /** What a stand-in logged under a tag (Parse's channels, the map's markers). */
    static List<String> log(String tag) {
        List<String> mensajes = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept, in the order it was logged.
            mensajes.add(item.msg);
        }
        return mensajes;
    }
}
