package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TiempoTest extends FeedTestBase {

    @Test
    public void muestraLaTemperaturaYLasCuatroPrevisiones() {
        Tiempo tiempo = Robolectric.buildActivity(Tiempo.class).setup().get();
        esperar(() -> tiempo.findViewById(R.id.tv_temp) != null && texto(tiempo, R.id.tv_temp).length() > 0);

        assertEquals("21º", texto(tiempo, R.id.tv_temp));
        assertEquals(R.drawable.sol, imagen(tiempo, R.id.iv_icono_tiempo));
        assertEquals("23º", texto(tiempo, R.id.tv_previsio1_temps));
        assertEquals("25º", texto(tiempo, R.id.tv_previsio2_temps));
        assertEquals("19º", texto(tiempo, R.id.tv_previsio3_temps));
        assertEquals("16º", texto(tiempo, R.id.tv_previsio4_temps));
        assertEquals(R.drawable.sol, imagen(tiempo, R.id.iv_previsio2));
        assertEquals(R.drawable.nubes, imagen(tiempo, R.id.iv_previsio4));
    }

    @Test
    public void unaDescargaFallidaOSinConexionAvisaYCierra() throws Exception {
        feed("tiempo_actual.json", null);
        Tiempo tiempo = Robolectric.buildActivity(Tiempo.class).setup().get();
        aceptar(dialogo());
        assertTrue(tiempo.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Tiempo sinRed = Robolectric.buildActivity(Tiempo.class).setup().get();
        aceptar(dialogo());
        assertTrue(sinRed.isFinishing());
    }
}
