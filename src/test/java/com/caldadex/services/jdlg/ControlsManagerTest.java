package com.caldadex.services.jdlg;

import static org.junit.jupiter.api.Assertions.*;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.protocols.dlg.Dlg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session's ControlsManager builds a dialog from DLG requests (new, set, get, do) through
 * AbstractControl.createControl, the controls' attribute switches and, for attributes those do
 * not know, the GetSet mappers.
 */
class ControlsManagerTest {

    private ControlsManager cm;

    @BeforeEach
    void session() throws Exception {
        // the client's console window, which measures the dialogs' fonts
        if (StartUp.MasterFrame == null) {
            StartUp.MasterFrame = new JFrame();
            StartUp.MasterFrame.pack();
        }
        cm = new ControlsManager(null, "test", null);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, create("dlg", "Dialog"));
    }

    private int create(String path, String cls) {
        Dlg.Rq.NEW rq = new Dlg.Rq.NEW();
        rq.path = path;
        rq.classnm = cls;
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleNew(rq, rs);
        return rs.status;
    }

    /** "name[index]" goes as attr name and index, as a DLG request carries them */
    private static String[] attr(String attr) {
        int b = attr.indexOf('[');
        return b < 0 ? new String[] {attr, null}
                     : new String[] {attr.substring(0, b), attr.substring(b + 1, attr.length() - 1)};
    }

    private int set(String path, String attr, Object value) {
        Dlg.Rq.SET rq = new Dlg.Rq.SET();
        rq.path = path;
        rq.attr = attr(attr)[0];
        rq.index = attr(attr)[1];
        if (value instanceof Integer) {
            rq.v_type = Dlg.V_INT;
            rq.v_iv = (Integer) value;
        } else {
            rq.v_type = Dlg.V_STRING;
            rq.v_sv = (String) value;
        }
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleSet(rq, rs);
        return rs.status;
    }

    private Dlg.Rs.GET get(String path, String attr) {
        Dlg.Rq.GET rq = new Dlg.Rq.GET();
        rq.path = path;
        rq.attr = attr(attr)[0];
        rq.index = attr(attr)[1];
        Dlg.Rs.GET rs = new Dlg.Rs.GET();
        cm.handleGet(rq, rs);
        return rs;
    }

    /** Every class name that createControl maps makes a control that joins the dialog and is drawn */
    @Test
    void everyControlClassJoinsADialogAndIsDrawn() {
        String[] classes = {"PushButton", "StaticText", "EditText", "GroupBox", "CheckBox", "RadioButton",
                            "ListBox", "HelpText", "Image", "StatusBar", "ToolBar", "TabBox", "MenuBar",
                            "PopText", "ComboBox", "HTMLView", "Separator", "ProgressBar", "Splitter", "Tree"};
        for (int i = 0; i < classes.length; i++) {
            assertEquals(0, create("dlg.c" + i, classes[i]), classes[i]);
            assertEquals(0, set("dlg.c" + i, "visible", 1), classes[i]);
            assertEquals(1, get("dlg.c" + i, "visible").v_iv, classes[i]);
        }
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        rq.path = "dlg";
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleDraw(rq, rs);
        assertEquals(0, rs.status);
    }

    /** A deleted menu bar leaves the dialog's window, as the other bars do */
    @Test
    void deletedMenuBarLeavesTheWindow() throws Exception {
        assertEquals(0, create("dlg.mb", "MenuBar"));
        EDialog dialog = (EDialog) cm.getControlFromCache("dlg");
        SwingUtilities.invokeAndWait(() -> { });
        assertNotNull(dialog.getFrame().getJMenuBar());
        Dlg.Rq.DEL rq = new Dlg.Rq.DEL();
        rq.path = "dlg.mb";
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleDelete(rq, rs);
        assertEquals(0, rs.status);
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(dialog.getFrame().getJMenuBar());
    }

    /** A deleted control leaves the screen at the next draw: the dialog is painted again */
    @Test
    void deletedControlIsPaintedAwayAtTheNextDraw() throws Exception {
        assertEquals(0, create("dlg.ok", "PushButton"));
        Dlg.Rq.DRAW draw = new Dlg.Rq.DRAW();
        draw.path = "dlg";
        cm.handleDraw(draw, new Dlg.Rs.STATUS());
        Container panel = cm.getControlFromCache("dlg.ok").getPeer().getParent();
        Dlg.Rq.DEL rq = new Dlg.Rq.DEL();
        rq.path = "dlg.ok";
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleDelete(rq, rs);
        assertEquals(0, rs.status);
        java.util.List<Component> painted = new java.util.ArrayList<>();
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                painted.add(c);
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            cm.handleDraw(draw, new Dlg.Rs.STATUS());
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            RepaintManager.setCurrentManager(null);
        }
        assertTrue(painted.stream().anyMatch(c -> SwingUtilities.isDescendingFrom(panel, c)));
    }

    /** A dialog that holds an HTML editor, whose peer is gone once it is disposed, is deleted */
    @Test
    void dialogWithAnHtmlEditorIsDeleted() {
        assertEquals(0, create("dlg.h", "HTMLEditor"));
        Dlg.Rq.DEL rq = new Dlg.Rq.DEL();
        rq.path = "dlg";
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleDelete(rq, rs);
        assertEquals(0, rs.status);
    }

    @Test
    void dialogTitleThroughTheContainer() {
        assertEquals(0, set("dlg", "title", "Orders"));
        Dlg.Rs.GET rs = get("dlg", "title");
        assertEquals(0, rs.status);
        assertEquals("Orders", rs.v_sv);
    }

    @Test
    void pushButtonTextThroughItsOwnSwitch() {
        assertEquals(0, create("dlg.ok", "PushButton"));
        assertEquals(0, set("dlg.ok", "text", "OK"));
        assertEquals("OK", get("dlg.ok", "text").v_sv);
    }

    /** ListBox knows no DLG attribute of its own: set and get reach GetSet_EListBox */
    @Test
    void listBoxLinesThroughTheGetSetMapper() {
        assertEquals(0, create("dlg.lb", "ListBox"));
        assertEquals(0, set("dlg.lb", "add", "first"));
        assertEquals(0, set("dlg.lb", "add", "second"));
        Dlg.Rs.GET rs = get("dlg.lb", "content");
        assertEquals(0, rs.status);
        assertEquals("first\nsecond\n", rs.v_sv);
    }

    /** The list box's cursor line cy, known to the container too, is set and read as its mapper does */
    @Test
    void listBoxCyThroughTheGetSetMapper() {
        assertEquals(0, create("dlg.lb", "ListBox"));
        assertEquals(0, set("dlg.lb", "add", "first\nsecond"));
        assertEquals(0, set("dlg.lb", "cy", 1));
        assertEquals(1, get("dlg.lb", "cy").v_iv);
        assertEquals("second", get("dlg.lb", "line").v_sv);
        assertEquals(11, set("dlg.lb", "cy", 5));
    }

    /** A header splits the list box lines into tab separated columns */
    @Test
    void listBoxHeaderReadsAndWritesItsColumn() {
        assertEquals(0, create("dlg.lb", "ListBox"));
        assertEquals(0, create("dlg.lb.c1", "ListBoxHeader"));
        assertEquals(0, create("dlg.lb.c2", "ListBoxHeader"));
        assertEquals(0, set("dlg.lb", "add", "a1\ta2"));
        assertEquals("a2", get("dlg.lb.c2", "line[1]").v_sv);
        assertEquals(0, set("dlg.lb.c1", "line[1]", "b1"));
        assertEquals("b1\ta2", get("dlg.lb", "line[1]").v_sv);
        // a row just past the last is refused, as one further on
        assertEquals(11, get("dlg.lb.c2", "line[2]").status);
        assertEquals(11, set("dlg.lb.c1", "line[2]", "b2"));
    }

    @Test
    void toolBarSquareThroughTheGetSetMapper() {
        assertEquals(0, create("dlg.tb", "ToolBar"));
        assertEquals(0, set("dlg.tb", "square", 1));
        assertEquals(1, get("dlg.tb", "square").v_iv);
    }

    /** new with a control's path as class clones it: the clone's plugin gets onClone with the original's */
    @Test
    void clonedPluginTakesTheStateOfTheOriginal() {
        assertEquals(0, create("dlg.t", "plugin.Memo"));
        assertEquals(0, set("dlg.t", "text", "kept"));
        assertEquals(0, create("dlg.u", "dlg.t"));
        assertEquals("kept", get("dlg.u", "text").v_sv);
        assertEquals("kept", get("dlg.t", "text").v_sv);
    }

    /** Starting a session the configuration does not name is refused, as system.start does */
    @Test
    void applicationStartOfAnUnknownSessionIsStatus11() {
        assertEquals(11, set("application", "start", "no-such-session"));
    }

    @Test
    void unknownAttributeIsStatus8() {
        assertEquals(0, create("dlg.et", "EditText"));
        assertEquals(8, set("dlg.et", "nosuchattr", 1));
        assertEquals(8, get("dlg.et", "nosuchattr").status);
    }

    @Test
    void unknownClassIsStatus11() {
        assertNull(AbstractControl.createControl("NoSuchClass"));
        assertEquals(11, create("dlg.x", "NoSuchClass"));
        assertEquals(7, get("dlg.x", "x").status);
    }

    /** The system object, shared by all sessions, finds its target controls in the session of the request */
    @Test
    void systemCgiAndCopyAnswerIntoControlsOfTheSession(@TempDir Path dir) throws Exception {
        Path page = Files.writeString(dir.resolve("page.txt"), "from cgi");
        assertEquals(0, create("dlg.ed", "EditText"));
        assertEquals(0, create("dlg.ed2", "EditText"));
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        rq.path = "dlg";
        cm.handleDraw(rq, new Dlg.Rs.STATUS());
        assertEquals(0, set("system", "cgi", page.toUri() + "#dlg.ed"));
        assertEquals("from cgi", get("dlg.ed", "content").v_sv);
        assertEquals(0, set("system", "copy", "dlg.ed"));
        // an edit field without maxchars takes the whole text
        assertEquals(0, set("system", "paste", "dlg.ed2"));
        assertEquals("from cgi", get("dlg.ed2", "content").v_sv);
    }

    /** Runs a do on the dialog, lets the user act once it shows, and returns its answer */
    private Dlg.Rs.DO doWith(Component peer, Runnable userAction) throws Exception {
        Dlg.Rq.DO rq = new Dlg.Rq.DO();
        rq.path = "dlg";
        Dlg.Rs.DO rs = new Dlg.Rs.DO();
        rs.status = -1;
        Thread doer = new Thread(() -> {
            try {
                cm.handleDo(rq, rs);
            } catch (InterruptedException e) {
                rs.status = -2;
            }
        });
        doer.start();
        for (int i = 0; i < 100 && !peer.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(peer.isShowing());
        SwingUtilities.invokeAndWait(userAction);
        doer.join(5000);
        assertFalse(doer.isAlive());
        return rs;
    }

    /** do waits for the user: pressing a button ends it with the button's path and rule */
    @Test
    void doReturnsTheRuleOfThePressedButton() throws Exception {
        assertEquals(0, create("dlg.ok", "PushButton"));
        assertEquals(0, set("dlg.ok", "text", "OK"));
        assertEquals(0, set("dlg.ok", "rule", 42));
        AbstractButton button = (AbstractButton) cm.getControlFromCache("dlg.ok").getPeer();
        Dlg.Rs.DO rs = doWith(button, button::doClick);
        assertEquals(0, rs.status);
        assertEquals(42, rs.rule);
        assertEquals("dlg.ok", rs.path);
    }

    /** A list box registers its own mouse listener: a double click reports its rule once only */
    @Test
    void doubleClickOnAListLineEndsOneDoOnly() throws Exception {
        assertEquals(0, create("dlg.lb", "ListBox"));
        assertEquals(0, set("dlg.lb", "add", "one\ntwo"));
        assertEquals(0, set("dlg.lb", "rule", 9));
        assertEquals(0, create("dlg.ok", "PushButton"));
        assertEquals(0, set("dlg.ok", "rule", 7));
        JList list = (JList) ((JScrollPane) cm.getControlFromCache("dlg.lb").getPeer()).getViewport().getView();
        Dlg.Rs.DO rs = doWith(list, () -> {
            list.setSelectedIndex(1);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                              5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertEquals(9, rs.rule);
        assertEquals("dlg.lb", rs.path);
        AbstractButton button = (AbstractButton) cm.getControlFromCache("dlg.ok").getPeer();
        rs = doWith(button, button::doClick);
        assertEquals(7, rs.rule);
        assertEquals("dlg.ok", rs.path);
    }

    /** A control that redefines only eloq2swing() (the SetMessage protocol's form) is drawn by it */
    @Test
    void drawRunsTheClassicEloq2swingOfAControl() throws Exception {
        assertEquals(0, create("dlg.sp", "SpinText"));
        assertEquals(0, set("dlg.sp", "content", "abc"));
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        rq.path = "dlg";
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        cm.handleDraw(rq, rs);
        assertEquals(0, rs.status);
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() ->
            shown[0] = ((JSpinner.DefaultEditor) ((JSpinner) cm.getControlFromCache("dlg.sp").getPeer()).getEditor())
                           .getTextField().getText());
        assertEquals("abc", shown[0]);
    }

    /** A local drag allowed only to copy offers the copy action, and one allowed only to move the move */
    @Test
    void localDragOffersTheConfiguredAction() throws Exception {
        // the Java version that StartUp.init finds, which drag and drop needs
        Method initJavaVersion = StartUp.class.getDeclaredMethod("initJavaVersion");
        initJavaVersion.setAccessible(true);
        initJavaVersion.invoke(null);
        assertEquals(0, create("dlg.name", "EditText"));
        assertEquals(0, set("dlg.name", "drag", 1));
        for (int actions : new int[] {1, 2}) {
            assertEquals(0, set("dlg.name", "dragactions", actions));
            Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
            rq.path = "dlg";
            cm.handleDraw(rq, new Dlg.Rs.STATUS());
            JComponent field = (JComponent) cm.getControlFromCache("dlg.name").getPeer();
            int[] offered = new int[1];
            SwingUtilities.invokeAndWait(() -> offered[0] = field.getTransferHandler().getSourceActions(field));
            assertEquals(actions == 1 ? TransferHandler.MOVE : TransferHandler.COPY, offered[0]);
        }
    }

    /** The dialog's layout lets a group box place its controls on the dialog's raster */
    @Test
    void controlsInAGroupBoxAreLaidOut() throws Exception {
        assertEquals(0, create("dlg.gb", "GroupBox"));
        assertEquals(0, create("dlg.gb.ok", "PushButton"));
        for (Object[] a : new Object[][] {{"dlg.gb", "w", 30}, {"dlg.gb", "h", 6},
                                          {"dlg.gb.ok", "x", 2}, {"dlg.gb.ok", "w", 10}, {"dlg.gb.ok", "h", 1}}) {
            assertEquals(0, set((String) a[0], (String) a[1], a[2]));
        }
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        rq.path = "dlg";
        cm.handleDraw(rq, new Dlg.Rs.STATUS());
        Component ok = cm.getControlFromCache("dlg.gb.ok").getPeer();
        java.awt.Rectangle[] bounds = new java.awt.Rectangle[1];
        SwingUtilities.invokeAndWait(() -> bounds[0] = ok.getBounds());
        assertTrue(bounds[0].width > 0 && bounds[0].height > 0, bounds[0].toString());
        assertTrue(bounds[0].x > 0, bounds[0].toString());
    }

    /** The status bar takes its height from its h on the dialog's raster and places its controls */
    @Test
    void statusBarIsSizedAndLaysOutItsControls() throws Exception {
        assertEquals(0, create("dlg.sb", "StatusBar"));
        assertEquals(0, create("dlg.sb.st", "StaticText"));
        for (Object[] a : new Object[][] {{"dlg.sb", "h", 1}, {"dlg.sb.st", "x", 2},
                                          {"dlg.sb.st", "w", 10}, {"dlg.sb.st", "text", "ready"}}) {
            assertEquals(0, set((String) a[0], (String) a[1], a[2]));
        }
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        rq.path = "dlg";
        cm.handleDraw(rq, new Dlg.Rs.STATUS());
        Component sb = cm.getControlFromCache("dlg.sb").getPeer();
        Component st = cm.getControlFromCache("dlg.sb.st").getPeer();
        java.awt.Rectangle[] bounds = new java.awt.Rectangle[2];
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { bounds[0] = sb.getBounds(); bounds[1] = st.getBounds(); });
        assertTrue(bounds[0].height > 0, bounds[0].toString());
        assertTrue(bounds[1].x > 0 && bounds[1].width > 0 && bounds[1].height > 0, bounds[1].toString());
        assertTrue(bounds[1].y + bounds[1].height <= bounds[0].height, bounds[1] + " in " + bounds[0]);
    }

    /** A notification that the dialog maps to a rule ends its do with the rule and the message */
    @Test
    void notificationEndsTheDoWithItsRuleAndMessage() throws Exception {
        assertEquals(0, create("dlg.ok", "PushButton"));
        assertEquals(0, set("dlg", "notify[sale]", 5));
        EDialog dialog = (EDialog) cm.getControlFromCache("dlg");
        // as ActiveDialogList passes another session's notification on
        Dlg.Rs.DO rs = doWith(cm.getControlFromCache("dlg.ok").getPeer(),
                              () -> dialog.onNotify("sale", "order 12", false));
        assertEquals(5, rs.rule);
        assertEquals("order 12", rs.path);
    }

    /** The message box answers with the number (1-based) of the button pressed */
    @Test
    void popupBoxReturnsThePressedButton() throws Exception {
        // the box takes its icon from the client's resources, found through StartUp's instance
        Field application = StartUp.class.getDeclaredField("application");
        application.setAccessible(true);
        if (application.get(null) == null) {
            application.set(null, new StartUp());
        }
        Dlg.Rq.POPUP rq = new Dlg.Rq.POPUP();
        rq.title = "Question";
        rq.text = new String[] {"Save the order?"};
        rq.btn = new String[] {"Yes", "No"};
        rq.def_btn = 1;
        Dlg.Rs.POPUP rs = new Dlg.Rs.POPUP();
        rs.status = -1;
        Thread box = new Thread(() -> {
            try {
                cm.handlePopupBox(rq, rs);
            } catch (InterruptedException e) {
                rs.status = -2;
            }
        });
        box.start();
        AbstractButton no = null;
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(50);
            no = showingButton("No");
        }
        assertNotNull(no);
        SwingUtilities.invokeAndWait(no::doClick);
        box.join(5000);
        assertFalse(box.isAlive());
        assertEquals(0, rs.status);
        assertEquals(2, rs.btn);
    }

    private static AbstractButton showingButton(String text) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                AbstractButton b = find(w, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    && child.isShowing()) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = find((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
