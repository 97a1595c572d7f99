/*
 * Drives the chart box through string attributes. A line chart gets two values of series s1, reads
 * one back and rejects a get for an unknown series and one set. A Gantt chart with two tasks is
 * rendered off screen, and its entities are searched for the tooltip a subtask draws under its own
 * task.
 */
package com.caldadex.services.jdlg.controls;

import static com.caldadex.services.jdlg.controls.PControls.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;

import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.entity.ChartEntity;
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
            // The second addvalue stored 20 for s1 at 2, so value[s1;2] parses back to 20.0; a
            // series that was never added must answer status 11.
            assertEquals(20.0, Double.parseDouble(getS(c, "value[s1;2]")));
            get(c, "value[s9;2]", 11);
            // Setting NEWCHART_ATTR_NAME is expected to fail with status 8 rather than 0.
            assertEquals(8, set(c, "NEWCHART_ATTR_NAME", "LINENN#x"));
        });
    }

    /** Two tasks with subtasks: each subtask is drawn with the tooltip of its own task. */
    @Test
    void aGanttChartWithTwoTasksOfSubtasksIsDrawn() throws Exception {
        onEdt(() -> {
            PChartBox c = (PChartBox) create(dialog(), "chartbox", "chart");
            assertEquals(0, set(c, "newchart", "GANTT#Plan#Task#Date"));
            // Each value is the series plan followed by a task, one of its subtasks and two dates;
            // tasks A and B get two subtasks each.
            for (String task : new String[] {"A#a1#01.01.2026#02.01.2026", "A#a2#02.01.2026#03.01.2026",
                                             "B#b1#01.01.2026#02.01.2026", "B#b2#02.01.2026#03.01.2026"})
                assertEquals(0, set(c, "addvalue", "plan#" + task));
            c.eloq2swing();
            Container view = (Container) ((JScrollPane) c.getPeer()).getViewport().getView();
            ChartPanel panel = (ChartPanel) view.getComponent(0);
            // Rendering into a 400 by 300 image fills info with the chart's entities, whose
            // tooltips are gathered one per line.
            ChartRenderingInfo info = new ChartRenderingInfo();
            panel.getChart().createBufferedImage(400, 300, info);
            StringBuilder tips = new StringBuilder();
            for (Object e : info.getEntityCollection().getEntities())
                tips.append(((ChartEntity) e).getToolTipText()).append('\n');
            // A tooltip naming plan, B and b2 shows the last subtask is drawn under its own task;
            // the collected tooltips become the failure message.
            assertTrue(tips.indexOf("plan;B;b2:") >= 0, tips.toString());
        });
    }
}
