/*
 * Calls JSONgetData against the served sample feeds. getdata reads one key of an object; array
 * reads one key from each element of a list.
 */
package com.solvoto.festesvilafranca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class JSONgetDataTest extends FeedTestBase {

    @Test
    public void leenUnaClaveDelObjetoOLaDeCadaElementoDeLaListaServida() throws Exception {
        // status.json is an object, and imagenes.json is a list of objects with url keys.
        assertEquals("1", JSONgetData.getdata("http://localhost:8765/status.json", "version_bdd"));
        assertEquals(Arrays.asList("http://localhost:8765/img/foto1.png", "http://localhost:8765/img/foto2.png", "http://localhost:8765/img/foto3.png"),
                JSONgetData.array("http://localhost:8765/imagenes.json", "url"));

        // Text that is not a list, or a failed download, gives an empty one; a failed download
        // reaches getdata's caller.
        assertTrue(JSONgetData.array("http://localhost:8765/status.json", "url").isEmpty());
        // no_existe.json is a name the served copy does not have.
        assertTrue(JSONgetData.array("http://localhost:8765/no_existe.json", "url").isEmpty());
        assertThrows(Exception.class, () -> JSONgetData.getdata("http://localhost:8765/no_existe.json", "version_bdd"));
    }
}
