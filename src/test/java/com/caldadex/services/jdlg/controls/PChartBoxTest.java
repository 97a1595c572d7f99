package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The chart box draws the values it is given and reads them back. */
class PChartBoxTest {

    @Test
    void theValuesGivenAreReadBack() throws Exception {
        onEdt(() -> {
            PChartBox c = (PChartBox) create(dialog(), "chartbox", "chart");
            assertEquals(0, set(c, "newchart", "LINENN#Sales#Month#Amount"));
            assertEquals(0, set(c, "addvalue", "s1#1#10"));
            assertEquals(0, set(c, "addvalue", "s1#2#20"));
            c.eloq2swing();
            assertEquals("", getS(c, "lastcharterror"));
            assertEquals(20.0, Double.parseDouble(getS(c, "value[s1;2]")));
            get(c, "value[s9;2]", 11);
            assertEquals(8, set(c, "NEWCHART_ATTR_NAME", "LINENN#x"));
        });
    }
}
