/*
 * Feeds Social with posts from twitter.json and checks each row: nickname, text, age, source icon,
 * media image and link. It then checks the reload on a pull and the warning when the feed fails.
 * Post times are set relative to the clock, so the age labels come out the same whatever day the
 * test runs. The list is filled asynchronously, so the test waits for the adapter before it reads
 * rows.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SocialTest extends FeedTestBase {

    /**
     * Builds one post's JSON. Every field except source and media_type is derived from the
     * nickname, and time is in Unix seconds: now minus hace_segundos. For example, 3 * 3600 gives
     * a post three hours old, which shows as "3h 0m".
     */
    static String post(String nickname, String source, String media_type, long hace_segundos) {
        return String.format("{\"nickname\":\"%s\",\"text\":\"Hola %s\",\"source\":\"%s\",\"profile_image\":\"http://localhost:8765/img/avatar.png\","
                        + "\"media\":\"http://localhost:8765/img/foto1.png\",\"media_type\":\"%s\",\"link\":\"http://localhost:8765/%s\",\"time\":\"%d\"}",
                nickname, nickname, source, media_type, nickname, System.currentTimeMillis() / 1000 - hace_segundos);
    }

    @Test
    public void laListaMuestraLasPublicacionesSeRefrescaYAvisaSiFalla() throws Exception {
        // The ages are chosen to hit three labels: 3 hours gives "3h 0m", 30 days gives "Más de 30
        // días" and 10 s gives "Ahora". Rows keep feed order: ana, then pep, then rosa.
        feed("twitter.json", "[" + post("ana", "instagram", "image", 3 * 3600) + "," + post("pep", "facebook", "", 30 * 86400)
                + "," + post("rosa", "twitter", "", 10) + "]");
        Social social = Robolectric.buildActivity(Social.class).setup().get();
        ListView lista = social.findViewById(R.id.lv_social);
        esperar(() -> lista.getAdapter() != null);

        assertEquals(3, lista.getAdapter().getCount());
        View ana = fila(lista, 0);
        assertEquals("ana", texto(ana, R.id.tv_nickname));
        assertEquals("Hola ana", texto(ana, R.id.tv_text));
        assertEquals("3h 0m", texto(ana, R.id.tv_time));
        assertEquals(R.drawable.instagram_mini, imagen(ana, R.id.iv_source));
        assertEquals(View.VISIBLE, ana.findViewById(R.id.iv_media).getVisibility());
        // Tapping the media opens ImagenesZoom with the image URL; tapping the link sends
        // ACTION_VIEW for the post's own link.
        ana.findViewById(R.id.iv_media).performClick();
        Intent zoom = siguiente();
        assertEquals(ImagenesZoom.class.getName(), zoom.getComponent().getClassName());
        assertEquals("http://localhost:8765/img/foto1.png", zoom.getStringExtra("url"));
        ana.findViewById(R.id.tv_link).performClick();
        Intent enlace = siguiente();
        assertEquals(Intent.ACTION_VIEW, enlace.getAction());
        assertEquals("http://localhost:8765/ana", enlace.getDataString());

        View pep = fila(lista, 1);
        assertEquals("Más de 30 días", texto(pep, R.id.tv_time));
        assertEquals(R.drawable.facebook_mini, imagen(pep, R.id.iv_source));
        // The empty media_type in pep's post makes the media view GONE, so it takes no space,
        // rather than INVISIBLE.
        assertEquals(View.GONE, pep.findViewById(R.id.iv_media).getVisibility());
        assertEquals("Ahora", texto(fila(lista, 2), R.id.tv_time));

        // Pulling the list reloads it.
        feed("twitter.json", "[" + post("rosa", "twitter", "", 120) + "]");
        social.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        esperar(() -> lista.getAdapter().getCount() == 1);
        // A post 120 s old reads "2m", with no hour part when it is under an hour old.
        assertEquals("2m", texto(fila(lista, 0), R.id.tv_time));

        // A null twitter.json makes the reload fail, and that failure shows the same message as
        // being offline.
        feed("twitter.json", null);
        social.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals("No hay conexión a Internet. Inténtalo más tarde.", shadowOf(dialogo()).getMessage().toString());
    }
}
