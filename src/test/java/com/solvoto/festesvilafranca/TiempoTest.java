/*
 * Checks the weather screen against the sample weather feeds: the current temperature and icon
 * plus four forecasts. It also checks that a failed download, or no connection, warns and closes
 * the screen through avisaYCierra.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.robolectric.Robolectric;

public class TiempoTest extends FeedTestBase {

    @Test
    public void muestraLaTemperaturaYLasCuatroPrevisiones() {
        Tiempo tiempo = Robolectric.buildActivity(Tiempo.class).setup().get();
        // The text is only filled once the download ends, so the wait needs both the view and
        // non-empty text before the assertions.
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
        avisaYCierra(Tiempo.class);

        sinConexion();
        avisaYCierra(Tiempo.class);
    }
}
