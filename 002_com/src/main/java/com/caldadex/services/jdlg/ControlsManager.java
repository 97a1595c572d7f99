/*
 * Runs the dialog protocol requests NEW, DEL, DRAW, DO, GET, SET, HELP, POPUP and STOP against a
 * tree of GUI controls. Top-level dialogs are kept in an ordered list, and every control is kept
 * in a cache keyed by lowercase path. Requests that arrive as Dlg records go straight to the
 * handle methods; the message handlers at the end convert request messages into the same records
 * and queue their responses. Swing work is pushed to the event dispatch thread by small Runnable
 * helpers that park their arguments in fields and call invokeAndWait. A DO blocks the calling
 * thread on a shared semaphore, sending keepalive NOP responses, until the RuleManager, fed by
 * control events, queues a rule and wakes it.
 */
package com.caldadex.services.jdlg;

import com.caldadex.services.Application.ActiveDialogList;
import com.caldadex.services.jdlg.controls.AbstractControl;
import com.caldadex.services.jdlg.controls.AbstractControlContainer;
import com.caldadex.services.jdlg.controls.EApplication;
import com.caldadex.services.jdlg.controls.EDialog;
import com.caldadex.services.jdlg.controls.EMenu;
import com.caldadex.services.jdlg.controls.EPopupBox;
import com.caldadex.services.jdlg.controls.ESystem;
import com.caldadex.services.jdlg.controls.eqhelppath;
import com.caldadex.services.protocols.Dialog.DeleteMessage;
import com.caldadex.services.protocols.Dialog.DialogMessage;
import com.caldadex.services.protocols.Dialog.DoMessage;
import com.caldadex.services.protocols.Dialog.DoResponseMessage;
import com.caldadex.services.protocols.Dialog.DrawMessage;
import com.caldadex.services.protocols.Dialog.GetMessage;
import com.caldadex.services.protocols.Dialog.GetResponseMessage;
import com.caldadex.services.protocols.Dialog.HelpMessage;
import com.caldadex.services.protocols.Dialog.LoadMessage;
import com.caldadex.services.protocols.Dialog.NewMessage;
import com.caldadex.services.protocols.Dialog.PopupBoxMessage;
import com.caldadex.services.protocols.Dialog.PopupBoxResponseMessage;
import com.caldadex.services.protocols.Dialog.SetMessage;
import com.caldadex.services.protocols.Dialog.StopMessage;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.Debug;
import com.caldadex.services.tools.SafeRunnable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>
 * Provides the JDLG protocol processing engine and manages the JDLG session object tree.
 */
public final class ControlsManager extends AbstractMessageDispatcher {

    /**
     * The constructor appends the system object, the application and the help-path object to
     * Dialogs in that order, so indices 0 to 2 hold them and the loops over real dialogs stop at
     * index 3. Each of the three is also cached under its lowercase id, so paths such as "system"
     * resolve through getControlFromCache.
     */
    public ControlsManager(Dlg session, final String appName, final HashMap startAtoms) {
        this.session = session;
        SafeRunnable.execute(new SafeRunnable() {

            public void runSafe() {
                ESystem object = ESystem.getObject();
                Dialogs.add(object);
                ControlAccessCache.put(object.getId().toLowerCase(), object);

                app = new EApplication(appName);
                app.setControlsManager(ControlsManager.this);
                Dialogs.add(app);
                ControlAccessCache.put(app.getId().toLowerCase(), app);

                // startAtoms is optional; when it is null, setAtomMap is not called.
                if (startAtoms != null) {
                    app.setAtomMap(startAtoms);
                }

                eqhelppath hELPPATH = new eqhelppath();
                Dialogs.add(hELPPATH);
                ControlAccessCache.put(hELPPATH.getId().toLowerCase(), hELPPATH);

                hELPPATH.setEapplication(app);
            }
        });
    }

    /**
     * The manager of a DialogClassic session, which has no Dlg session and no application name,
     * like a plain DLG session.
     */
    public ControlsManager() {
        // With a null session, every keepalive NOP in the DO and POPUP waits is sent through
        // protocolInstance instead.
        this(null, null, null);
    }

    // ======================================================================================================
    // Disposal

    @Override
    protected void finalize() throws Throwable {
        // Finalization falls back on dispose; the isDisposed flag makes a second call, whether
        // explicit or from the finalizer, do nothing.
        dispose();
    }

    boolean isDisposed = false;

    /**
     * Releases the session graph once: disposes the rule manager and the application, empties
     * Dialogs and the path cache, and nulls every helper. Once semaphore is null,
     * continuePopupBoxOperation returns without doing anything.
     */
    public void dispose() {
        if (!isDisposed) {
            isDisposed = true;

            activateDialog = null;
            waiting = null;
            contextMenuCtrl = null;
            contextMenuTmpl = null;

            if (ruleManager != null) {
                ruleManager.dispose();
                ruleManager = null;
            }

            deleteControl = null;

            isWildcard = null;
            toplevelCurrentDialog = null;

            if (Dialogs != null) {
                Dialogs.clear();
                Dialogs = null;
            }

            lastUsedDialog = null;

            session = null;

            if (app != null) {
                app.dispose();
                app = null;
            }

            if (ControlAccessCache != null) {
                ControlAccessCache.clear();
                ControlAccessCache = null;
            }

            semaphore = null;
            currentDialogLock = null;
        }
    }

    // ======================================================================================================
    // Session

    private Dlg session;

    /**
     * Returns null for a manager built with the no-argument constructor.
     */
    public Dlg getSession() {
        return session;
    }

    // ======================================================================================================
    // NEW

    private CreateControl createControl = new CreateControl();

    /**
     * Creates a control on the event dispatch thread. exec parks the request and status in fields,
     * runs run() through invokeAndWait, and hands back the created control while clearing its
     * field, so one instance serves every NEW. invokeAndWait throws when called from the event
     * dispatch thread itself, so exec must be called from another thread. Any failure clears all
     * three fields and is rethrown wrapped in a RuntimeException.
     */
    final class CreateControl implements Runnable {
        Dlg.Rq.NEW rq;
        Dlg.Rs.STATUS rs;
        private AbstractControl ctrl;

        public AbstractControl exec(Dlg.Rq.NEW rq, Dlg.Rs.STATUS rs) {
            this.rq = rq;
            this.rs = rs;
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Throwable ex) {
                this.rq = null;
                this.rs = null;
                this.ctrl = null;
                throw new RuntimeException(ex);
            }
            AbstractControl rv = ctrl;
            ctrl = null;
            return rv;
        }

        public void run() {
            // createControl resolves rq.classnm as a built-in control class. A null result means
            // the name is taken as the path of an existing control to clone; for example, classnm
            // "main.okbtn" clones the control cached under that path.
            ctrl = AbstractControl.createControl(rq.classnm);
            if (ctrl != null) {
                // clone=false, so a new dialog also gets this manager and the application attached
                // in addNewControl.
                addNewControl(rq, rs, ctrl, false);
            } else {
                ctrl = cloneControl(rq, rs);
            }
        }
    }

    /**
     * Validates a NEW before anything is created, in this order: an empty path gives 7 and an
     * empty class name gives 11. Class "system" or "application" with an undotted path is accepted
     * as a no-op, because those objects exist from construction, while a path equal to "system" or
     * "application" gives 6. Only then is the control built on the event dispatch thread.
     */
    public void handleNew(Dlg.Rq.NEW rq, Dlg.Rs.STATUS rs) {
        if (rq.path.length() == 0) {
            rs.status = 7; // system error
            return;
        }
        if (rq.classnm.length() == 0) {
            rs.status = 11; // non-existent class specified
            return;
        }
        if ((rq.classnm.equalsIgnoreCase("system") || rq.classnm.equalsIgnoreCase("application")) && (rq.path.indexOf('.') == -1)) {
            rs.status = 0; // OK
            return;
        }
        if (rq.path.equalsIgnoreCase("system") || rq.path.equalsIgnoreCase("application")) {
            rs.status = 6; // resource already installed
            return;
        }

        // A null result means creation or cloning failed, and rs already carries the status. A
        // control that was built but rejected by addNewControl (duplicate id, missing or wrong
        // parent) is disposed rather than cached. On status 0, the control and all its children
        // enter the path cache.
        AbstractControl c = createControl.exec(rq, rs);
        if (c != null) {
            if (rs.status == 0) {
                recursivePutControlIntoCache(c);
            } else {
                c.dispose();
            }
        }
    }

    // ======================================================================================================
    // POPUP

    @SuppressWarnings("unchecked")
    public void handlePopupBox(Dlg.Rq.POPUP rq, Dlg.Rs.POPUP rs) throws InterruptedException {
        // Builds a transient popup box from the request. It is never added to Dialogs or the
        // cache, and it is disposed when the wait ends.
        EPopupBox popup = new EPopupBox();
        popup.setControlsManager(this);
        popup.setEApplication(app);

        popup.setX(rq.x);
        popup.setY(rq.y);
        popup.setTitle(rq.title);
        popup.setDefaultButtonNo(rq.def_btn);
        popup.setButtonsTexts(rq.btn);
        popup.setBodyTextLines(rq.text);

        // Activating with no dialog and no response puts every real dialog in status 1 and
        // disables its events, so only the popup takes input.
        activateDialog.exec(null, null);
        ActiveDialogList.insertActiveDialog(session, popup);
        // notified is reset before the popup is shown, so a button press that calls
        // continuePopupBoxOperation right after display is not overwritten.
        synchronized (semaphore) {
            notified = false;
        }
        popup.eloq2swing(true);

        synchronized (semaphore) {
            try {
                // Waits until continuePopupBoxOperation sets notified. With a keepalive interval
                // of 30, each wait lasts 31000 ms, and if there is still no answer a NOP response
                // is sent before waiting again. With an interval of 0 or less, the wait has no
                // timeout. Looping on notified also absorbs spurious wakeups.
                int keepaliveInternal = app.getKeepaliveInternal();
                while (!notified) {
                    if (keepaliveInternal > 0) {
                        semaphore.wait((keepaliveInternal + 1) * 1000);
                        if (!notified) {
                            if (session != null) session.sendNopResponse(); else protocolInstance.sendNopResponse();
                        }
                    } else {
                        semaphore.wait();
                    }
                }
                rs.status = 0;
                rs.btn = popup.getSelectedButtonNo();
            } catch (IllegalMonitorStateException ex) {
                rs.status = 1;
            }
        }

        popup.dispose();
    }

    /**
     * Called when the popup is answered: clears the session's active dialog, sets notified and
     * wakes handlePopupBox. Returns silently once dispose has nulled the semaphore.
     */
    public void continuePopupBoxOperation() {
        if (semaphore == null)
            return;
        synchronized (semaphore) {
            try {
                ActiveDialogList.insertActiveDialog(session, null);
                notified = true;
                semaphore.notifyAll();
            } catch (Throwable ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    // ======================================================================================================
    // HELP

    public void handleHelp(Dlg.Rq.HELP rq, Dlg.Rs.STATUS rs) {
        // Status is OK before the help request runs. The tag is passed together with whether
        // AbstractControl.isAbsoluteURL judges it an absolute URL.
        rs.status = 0; // OK
        app.executeHelpRequest(rq.tag, AbstractControl.isAbsoluteURL(rq.tag));
    }

    // ======================================================================================================
    // DO, GET, SET

    /**
     * Activates dialog synchronously from Event Dispatch Thread.
     */
    private ActivateDialog activateDialog = new ActivateDialog();

    /**
     * Switches dialog activation on the event dispatch thread, in two modes chosen by rs. With rs
     * null (start of a DO, or a popup when dialog is also null), the given dialog becomes active
     * and all others inactive. With rs set (end of a DO), no status changes, events are disabled
     * on every dialog, and the DO result is pushed from Swing state through app and dialog
     * swing2eloq. exec must run off the event dispatch thread and clears its fields on both
     * success and failure.
     */
    final class ActivateDialog implements Runnable {
        private EDialog dialog;
        private Dlg.Rs.DO rs;

        public void exec(EDialog dialog, Dlg.Rs.DO rs) {
            this.dialog = dialog;
            this.rs = rs;
            try {
                SwingUtilities.invokeAndWait(this);
            } catch (Throwable ex) {
                this.dialog = null;
                this.rs = null;
                throw new RuntimeException(ex);
            }
            this.dialog = null;
            this.rs = null;
        }

        public void run() {
            synchronized (Dialogs) {
                int n = Dialogs.size();
                @SuppressWarnings("unchecked")
                ListIterator iter = Dialogs.listIterator(n);
                // Walks the list from its end down to index 3, so the built-in objects at 0 to 2
                // are never touched. Example: with 5 entries, n starts at 5 and the loop visits
                // indices 4 and 3, stopping when --n gives 2.
                while (iter.hasPrevious() && --n >= 3) {
                    EDialog d = (EDialog) iter.previous();
                    // A dialog is activated only when a DO starts (rs null) and it is the
                    // requested one. Clearing the recorded mouse data keeps the new DO from
                    // reporting a click from an earlier one.
                    boolean activate = rs == null && d == dialog;

                    if (activate) {
                        lastUsedDialog = d;
                        ruleManager.mouseEventModifiers = 0;
                        ruleManager.mouseEventButton = 0;
                        ruleManager.mouseEventClickCount = 0;
                        d.setStatus(0);
                        d.setInDlgDo(true);
                    } else if (rs == null) {
                        d.setStatus(1);
                        // Pending notifications of the other dialogs are dropped only when a
                        // specific dialog is being activated, not when a popup opens.
                        if (dialog != null) {
                            d.cancelPendingNotification();
                        }
                    }

                    // Events stay enabled only on the activated dialog; at the end of a DO, every
                    // dialog has them disabled.
                    d.allowEvents(activate);
                }
            }

            if (dialog != null && rs != null) {
                // Switch from DLG_DO execution state to normal state
                dialog.setInDlgDo(false);

                // Release context menu control
                if (contextMenuCtrl != null && contextMenuTmpl != null) {
                    // The context menu registered through setContextMenu is written back without a
                    // response and reset from its template once the DO completes.
                    contextMenuCtrl.swing2eloq(null);
                    contextMenuCtrl.copyState(contextMenuTmpl);
                    contextMenuCtrl = null;
                }

                // Evaluate dlg_do response
                if (!rs.canCache()) {
                    rs = null;
                }
                app.swing2eloq(rs);
                dialog.swing2eloq(rs);
            }
        }
    }

    /**
     * <p>
     * A one-shot timer that marks the dialog inactive shortly after a DLG_DO has finished.
     *
     */
    private WaitListener waiting = new WaitListener();

    /**
     * A single-shot Swing timer: 500 ms after start(dialog), its action sets that dialog to status
     * 1 on the event dispatch thread. handleDo calls stop() before activating a dialog, so a new
     * DO within 500 ms cancels the pending status change. The dialog reference is guarded by the
     * timer's own lock, because start and stop are called from the DO thread.
     */
    private class WaitListener extends Timer implements ActionListener {
        private EDialog dialog = null;

        public WaitListener() {
            super(500, null);
            setRepeats(false);
            addActionListener(this);
        }

        public void start(EDialog dialog) {
            synchronized (this) {
                this.dialog = dialog;
                super.start();
            }
        }

        public void stop() {
            synchronized (this) {
                dialog = null;
                super.stop();
            }
        }

        /**
         * Reads the dialog under the lock but calls setStatus outside it. If stop() came first,
         * the reference is null and the action does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            EDialog d = null;
            synchronized (this) {
                if (dialog != null) {
                    d = dialog;
                }
            }
            if (d != null) {
                d.setStatus(1);
            }
        }

    }

    /**
     * Runs one DLG_DO for the dialog owning rq.path. If a rule is already queued, it answers at
     * once. Otherwise the dialog is activated and shown, and the calling thread blocks on the
     * semaphore until the RuleManager wakes it. The queued rule then fills rs and the dialog is
     * deactivated. An unknown path, or a control with no dialog, gives status 7.
     */
    public void handleDo(Dlg.Rq.DO rq, Dlg.Rs.DO rs) throws InterruptedException {

        AbstractControl c = getControlFromCache(rq.path);
        if (c == null) {
            rs.status = 7; // system error
            return;
        }
        EDialog dialog = c.getDialog();
        if (dialog == null) {
            rs.status = 7; // system error
            return;
        }
        if (c != dialog) {
            // The request addresses a control inside the dialog: focus it
            ruleManager.forceFocus(c);
        }

        // A rule left queued by the previous DO (the second of two entries not consumed together)
        // answers this DO without showing anything. Processing a pending notification on the
        // dialog may queue a rule too, so the queue is checked again after it.
        if (ruleManager.processRule(rs)) {
            return;
        } else if (dialog.processPendingNotification()) {
            if (ruleManager.processRule(rs)) {
                return;
            }
        }

        // Enter serialized DLG_DO execution so that no other request can be executed
        // from this session till a rule has been fired.
        synchronized (semaphore) {
            notified = false;
        }
        // Cancels the 500 ms deactivation timer of the previous DO, so it cannot mark the dialog
        // inactive after it is reactivated here.
        waiting.stop();
        activateDialog.exec(dialog, null);

        // Insert current dialog into active dialogs list
        ActiveDialogList.insertActiveDialog(session, dialog);

        // Sync current dialog
        initCurrentDialogLock();

        // Now open the relevant dialog window
        dialog.eloq2swingRoot(true);
        // The same keepalive loop as the popup: with an interval of k seconds, each wait lasts
        // (k+1)*1000 ms, and a NOP response goes out after each wait that ends without
        // notification.
        try {
            synchronized (semaphore) {
                int keepaliveInternal = app.getKeepaliveInternal();
                while (!notified) {
                    if (keepaliveInternal > 0) {
                        semaphore.wait((keepaliveInternal + 1) * 1000);
                        if (!notified) {
                            if (session != null) session.sendNopResponse(); else protocolInstance.sendNopResponse();
                        }
                    } else {
                        semaphore.wait();
                    }
                }
            }

            // Sync current dialog
            synchronizeCurrentDialog();

            // Process DlgDo operation
            if (!ruleManager.processRule(rs)) {
                // Returning from the wait with an empty rule queue throws, since processRule has
                // nothing to put into rs.
                throw new RuntimeException("BUG: no rule");
            }

            // The second activation pass, with rs set, finishes the DO on the event dispatch
            // thread. The timer then marks the dialog inactive 500 ms later unless another DO
            // starts first.
            activateDialog.exec(dialog, rs);
            waiting.start(dialog);
        } catch (IllegalMonitorStateException e) {
            // An IllegalMonitorStateException from the wait ends the DO with status 1 and skips
            // the deactivation pass and the timer.
            rs.status = 1; //  operation has been interrupted
        }
    }

    /**
     * These three getters report the mouse data captured by prepareOverride for the event that
     * began the current override. All three read 0 after resetStack, cancelOverride or a new
     * activation.
     */
    public int getMouseEventModifiers() {
        return ruleManager.mouseEventModifiers;
    }

    public int getMouseEventButton() {
        return ruleManager.mouseEventButton;
    }

    public int getMouseEventClickCount() {
        return ruleManager.mouseEventClickCount;
    }

    // ======================================

    private EMenu contextMenuCtrl = null;
    private EMenu contextMenuTmpl = null;

    /**
     * Records a context menu control and its template. ActivateDialog restores the control from
     * the template and forgets it when the current DO ends, but only when both are non-null.
     */
    public void setContextMenu(EMenu ctrl, EMenu tmpl) {
        this.contextMenuCtrl = ctrl;
        this.contextMenuTmpl = tmpl;
    }

    // ======================================================================================================
    // RuleManager

    private RuleManager ruleManager = new RuleManager();

    public RuleManager getRuleManager() {
        return ruleManager;
    }

    /**
     * Controls implementing this get overrideOn instead of overrideForced from prepareOverride. A
     * nonzero getRuleOverride on the newest queued control then lets two queued rules be answered
     * together by processRule.
     */
    public interface RuleOverride {
        void setRuleOverride(int override);
        int getRuleOverride();
    }

    /**
     * Keeps the session's focus, window order and rule queue. Control events call requestFocus,
     * prepareOverride, fireRule and related methods, which queue at most two controls in
     * ruleControls. wakeDoOperation then releases the thread blocked in handleDo, and that thread
     * drains the queue into the DO response through processRule. The mouse fields hold the event
     * that started the current override.
     */
    public final class RuleManager {
        /**
         * Override modes: off; on, where the override control implements RuleOverride and decides
         * through getRuleOverride; and forced, where two queued rules are always answered
         * together.
         */
        private static final int overrideOff = 0;
        private static final int overrideOn = 1;
        private static final int overrideForced = 2;

        /**
         * topMostWindow is the window requested by requestTopMostWindow; validateTopMostWindow
         * raises it when it differs from lastTopDialog.
         */
        private AbstractControl topMostWindow = null;
        private AbstractControl focusedControl = null;
        private AbstractControl overrideControl = null;
        private AbstractControl lastRmbControl = null;

        /**
         * overrideEnabled is set by prepareOverride and cleared by every fireRule call. While it
         * is set, a rule from a control other than overrideControl is queued without waking the
         * DO.
         */
        private int overrideMode = overrideOff;
        private boolean overrideEnabled = false;
        /**
         * When set by a focus request, the next restoreFocus skips requestFocusInWindow once and
         * clears the flag.
         */
        private boolean softFocus = false;

        private AbstractControl lastTopDialog = null;
        /**
         * A FIFO of controls whose rules await a DO, capped at two entries by fireRule and
         * fireUnconditionalRule.
         */
        private LinkedList ruleControls = new LinkedList();

        private Point rmbPoint = new Point(0, 0);

        /**
         * Modifiers, button bits (left 1, right 2, middle 4) and click count of the mouse event
         * passed to prepareOverride.
         */
        private int mouseEventModifiers = 0;
        private int mouseEventButton = 0;
        private int mouseEventClickCount = 0;

        /**
         * <p>
         * Releases all references on session disposal.
         */
        private void dispose() {
            topMostWindow = null;
            focusedControl = null;
            overrideControl = null;
            lastRmbControl = null;
            lastTopDialog = null;

            if (ruleControls != null) {
                ruleControls.clear();
                ruleControls = null;
            }

            rmbPoint = null;
            refPos = null;
            refSize = null;
        }

        /**
         * <p>
         * Invoked upon right mouse click.
         */
        public void setLastRmbControl(AbstractControl c, int x, int y) {
            // Copies the position into the existing point rather than keeping a caller's object.
            lastRmbControl = c;
            rmbPoint.x = x;
            rmbPoint.y = y;
        }

        /**
         * <p>
         * Returns the last right-clicked control and copies the click position into the given point.
         */
        public AbstractControl getLastRmbControl(Point pt) {
            // pt must be non-null; it receives a copy, so the stored point cannot be changed
            // through it.
            pt.x = rmbPoint.x;
            pt.y = rmbPoint.y;
            return lastRmbControl;
        }

        // ======================================

        /**
         * <p>
         * Returns the session reference point if the application uses one.
         * @return session reference point or null
         *
         */
        public Point getRefPoint() {
            // Reference data is reported only while the application uses a session reference
            // point; otherwise callers get null.
            if (!app.useSessionRefPoint()) {
                return null;
            }
            return app.getSessionRefPoint();
        }

        public void setRefPoint(Point pt) {
            if (pt != null) {
                app.setSessionRefPoint(pt);
            }
        }

        /**
         * Reference position and size kept here. refSizeValid lets setRefSize(null) hide the size
         * without dropping the Dimension object.
         */
        private Point refPos = null;
        private Dimension refSize = null;
        private boolean refSizeValid = false;

        public Point getRefPos() {
            return refPos != null && app.useSessionRefPoint() ? refPos : null;
        }

        /**
         * A null point is ignored; otherwise its coordinates are copied into refPos, which is
         * created on first use.
         */
        public void setRefPos(Point pt) {
            if (pt != null) {
                if (refPos == null) {
                    refPos = new Point(pt);
                } else {
                    refPos.x = pt.x;
                    refPos.y = pt.y;
                }
            }
        }

        public Dimension getRefSize() {
            return (refSizeValid && refSize != null && app.useSessionRefPoint()) ? refSize : null;
        }

        /**
         * Example: setRefSize(new Dimension(800, 600)) stores 800x600, and getRefSize returns it
         * while the application uses the reference point. A later setRefSize(null) makes
         * getRefSize return null, while the old object is kept and reused by the next call.
         */
        public void setRefSize(Dimension size) {
            if (size != null) {
                if (refSize == null) {
                    refSize = new Dimension(size);
                } else {
                    refSize.width = size.width;
                    refSize.height = size.height;
                }
                refSizeValid = true;
            } else {
                refSizeValid = false;
            }
        }

        /**
         * Only stored and returned here; it starts at 1.0.
         */
        private double popupBoxScaleFactor = 1.0;

        public double getPopupBoxScaleFactor() {
            return popupBoxScaleFactor;
        }

        public void setPopupBoxScaleFactor(double popupBoxScaleFactor) {
            this.popupBoxScaleFactor = popupBoxScaleFactor;
        }

        // ======================================

        /**
         * <p>
         * Requests that the specified top-level window must be at the top.
         */
        public void requestTopMostWindow(AbstractControl c) {
            // Dialogs is ordered bottom to top, so its last entry is the top dialog. A requested
            // EDialog that is not already last is moved to the end; a non-dialog control is only
            // recorded. Example: with real dialogs A, B, C at indices 3 to 5, requesting A visits
            // C and B (top becomes false), then reaches A, which is removed and appended, giving
            // B, C, A.
            topMostWindow = c;
            if (c instanceof EDialog) {
                synchronized (Dialogs) {
                    int n = Dialogs.size();
                    boolean top = true;
                    @SuppressWarnings("unchecked")
                    ListIterator iter = Dialogs.listIterator(n);
                    while (iter.hasPrevious() && --n >= 3) {
                        EDialog d = (EDialog) iter.previous();
                        if (d == c) {
                            if (!top) {
                                iter.remove();
                                Dialogs.add(d);
                            }
                            break;
                        } else {
                            top = false;
                            continue;
                        }
                    }
                }
            }
        }

        /**
        * <p>
        * Returns the topmost dialog, optionally only among visible ones.
        * @return topmost dialog or null
        */
        public EDialog getTopDialog(boolean visibleOnly) {
            // Scans from the top of the stack. With visibleOnly false, the last real dialog is
            // returned; the result is null when only the built-in entries exist.
            EDialog rv = null;
            synchronized (Dialogs) {
                int n = Dialogs.size();
                @SuppressWarnings("unchecked")
                ListIterator iter = Dialogs.listIterator(n);
                while (iter.hasPrevious() && --n >= 3) {
                    EDialog dialog = (EDialog) iter.previous();
                    if (!visibleOnly || dialog.isVisible()) {
                        rv = dialog;
                        break;
                    }
                }
            }
            return rv;
        }

        /**
         * Every real dialog except attr receives the notification; a null attr reaches all of
         * them.
         */
        public void notifyAllDialogs(EDialog attr, String key, String notification) {
            synchronized (Dialogs) {
                int n = Dialogs.size();
                @SuppressWarnings("unchecked")
                ListIterator iter = Dialogs.listIterator(n);
                while (iter.hasPrevious() && --n >= 3) {
                    EDialog d = (EDialog) iter.previous();
                    if (d != attr) {
                        d.setNotification(key, notification, true);
                    }
                }
            }
        }

        /**
         * Finds the highest visible dialog, moves it to the end of the list if hidden dialogs lay
         * above it, and passes this RuleManager to it. Nothing happens when no dialog is visible.
         */
        public void activateTopVisibleDialog() {
            EDialog rv = null;
            synchronized (Dialogs) {
                int n = Dialogs.size();
                boolean top = true;
                @SuppressWarnings("unchecked")
                ListIterator iter = Dialogs.listIterator(n);
                while (iter.hasPrevious() && --n >= 3) {
                    EDialog d = (EDialog) iter.previous();
                    if (!d.isVisible()) {
                        top = false;
                    } else {
                        if (!top) {
                            iter.remove();
                            Dialogs.add(d);
                        }
                        rv = d;
                        break;
                    }
                }
            }
            if (rv != null) {
                rv.setSessionReference(this);
            }
        }

        public void setTopDialog(AbstractControl c) {
            lastTopDialog = c;
        }

        /**
         * Compares identity with the dialog last set by setTopDialog or validateTopMostWindow.
         */
        public boolean isTopDialog(EDialog d) {
            return d == lastTopDialog;
        }

        /**
         * <p>
         * GUI corrections to ensure that topMostWindow just is at top of the window stack.
         */
        public void validateTopMostWindow() {
            // Acts only when the requested window differs from the recorded top dialog: the old
            // one goes to status 1, the new one to status 0, and the new one is brought to the
            // front.
            if (topMostWindow != null && topMostWindow != lastTopDialog) {
                if (lastTopDialog instanceof EDialog) {
                    EDialog dialog = (EDialog) lastTopDialog;
                    dialog.setStatus(1);
                }
                lastTopDialog = topMostWindow;
                if (topMostWindow instanceof EDialog) {
                    EDialog dialog = (EDialog) topMostWindow;
                    dialog.setStatus(0);
                }
                topMostWindow.windowToFront(false);
            }
        }

        // ======================================

        /**
         * <p>
         * Removes the specified control from the focus, override and top window references.
         */
        public void checkoutControl(AbstractControl c) {
            // Clearing the override control also switches the override off, so rules from other
            // controls are no longer held back waiting for it.
            if (focusedControl == c) {
                focusedControl = null;
            }
            if (overrideControl == c) {
                overrideControl = null;
                overrideEnabled = false;
                overrideMode = overrideOff;
            }
            if (topMostWindow == c) {
                topMostWindow = null;
            }
            if (lastTopDialog == c) {
                lastTopDialog = null;
            }
        }

        /**
         * <p>
         * Resets the rule stack.
         */
        public void resetStack() {
            // Drops queued rules without calling ruleFired or ruleProcessed on them, and returns
            // every override and mouse field to its idle value.
            ruleControls.clear();
            overrideControl = null;
            overrideEnabled = false;
            overrideMode = overrideOff;
            softFocus = false;

            mouseEventModifiers = 0;
            mouseEventButton = 0;
            mouseEventClickCount = 0;
        }

        // ======================================
        // Focus

        /**
         * <p>
         * Restores last focus on container activation.
         */
        public boolean restoreFocus(AbstractControlContainer container) {
            // lastFocus keeps the previous focus so the newly focused control learns where the
            // focus came from.
            AbstractControl lastFocus = focusedControl;
            try {
                // The previous focus is kept only if it lies inside the container. Otherwise the
                // container's remembered focus is taken, or failing that its next focus control. A
                // pick that cannot take focus is replaced by its own next focus control.
                if (focusedControl == null || !focusedControl.isChildOf(container)) {
                    focusedControl = container.getLastFocus();
                    if (focusedControl == null) {
                        focusedControl = container.getNextFocusControl(false);
                    }
                }
                if (!focusedControl.isFocusable(false)) {
                    focusedControl = focusedControl.getNextFocusControl(false);
                }
                if (!softFocus) {
                    focusedControl.requestFocusInWindow(focusedControl.getFocusPeer());
                } else {
                    softFocus = false;
                }
                focusedControl.focusReceived(lastFocus);
            } catch (Throwable t) {}

            // Any failure above, such as no control being found, is swallowed. Pending events of
            // ESystem.typeAhead are then replayed to whichever control holds focus, and the method
            // returns true in every case.
            if (focusedControl != null) {
                ESystem.typeAhead.processPendingEvents(focusedControl);
            }

            return true;
        }

        public boolean requestFocus(AbstractControl c, boolean softFocus) {
            // Re-focusing the current control does nothing unless getNextFocusControl returns the
            // control itself, in which case the focus events are sent again.
            if (c == focusedControl && c.getNextFocusControl(false) != c) {
                return true; // nothing to do
            }
            if (!c.isFocusable(false)) {
                return false;
            }
            // The old control gets focusLost with the new one, and the new one gets focusReceived
            // with the old one, before focusedControl changes, so each sees the other party.
            if (focusedControl != null) {
                focusedControl.focusLost(c);
            }
            c.focusReceived(focusedControl);
            focusedControl = c;
            this.softFocus = softFocus;
            return true;
        }

        public boolean requestFocus(AbstractControl c) {
            return requestFocus(c, false);
        }

        /**
         * Unlike requestFocus, this skips the focusability and same-control checks; a null control
         * is ignored.
         */
        public void forceFocus(AbstractControl c, boolean softFocus) {
            if (c != null) {
                if (focusedControl != null) {
                    focusedControl.focusLost(c);
                }
                c.focusReceived(focusedControl);
                this.softFocus = softFocus;
                focusedControl = c;
            }
        }

        public void forceFocus(AbstractControl c) {
            forceFocus(c, false);
        }

        public AbstractControl getFocus() {
            return focusedControl;
        }

        /**
         * Requests focus to the next focusable element.
         */
        public boolean requestNextFocus() {
            if (focusedControl == null) {
                return false;
            }
            // Moves focus through requestFocus, calls onTabFocus(true) on the target, then asks
            // Swing to focus its peer. Returns false when nothing has focus or the target cannot
            // take focus.
            AbstractControl c = focusedControl.getNextFocusControl(true);
            if (!requestFocus(c)) {
                return false;
            }
            c.onTabFocus(true);
            focusedControl.requestFocusInWindow(focusedControl.getFocusPeer());

            return true;
        }

        /**
         * Requests focus to the previous focusable element.
         */
        public boolean requestPrevFocus() {
            if (focusedControl == null) {
                return false;
            }
            // Mirror of requestNextFocus, using getPrevFocusControl and onTabFocus(false).
            AbstractControl c = focusedControl.getPrevFocusControl(true);
            if (!requestFocus(c)) {
                return false;
            }
            c.onTabFocus(false);
            focusedControl.requestFocusInWindow(focusedControl.getFocusPeer());

            return true;
        }

        // ======================================
        // Mouse

        public boolean prepareOverride(AbstractControl c) {
            return prepareOverride(c, null);
        }

        public boolean prepareOverride(AbstractControl c, MouseEvent e) {
            // With two rules already queued, the DO is woken to drain them and no override starts.
            // Otherwise c becomes the override control, and only its rule will wake the DO while
            // rules of other controls wait.
            if (ruleControls.size() >= 2) {
                wakeDoOperation();
                return false;
            }
            overrideControl = c;
            if (overrideControl instanceof RuleOverride) {
                overrideMode = overrideOn;
            } else {
                overrideMode = overrideForced;
            }

            if (e != null) {
                // Example: a double click with the left button records button 1 and click count 2;
                // the modifiers come from getModifiersEx.
                mouseEventModifiers = e.getModifiersEx();
                mouseEventButton = 0;
                if (SwingUtilities.isLeftMouseButton(e)) {
                    mouseEventButton |= 1;
                }
                if (SwingUtilities.isRightMouseButton(e)) {
                    mouseEventButton |= 2;
                }
                if (SwingUtilities.isMiddleMouseButton(e)) {
                    mouseEventButton |= 4;
                }
                mouseEventClickCount = e.getClickCount();
            } else {
                mouseEventModifiers = 0;
                mouseEventButton = 0;
                mouseEventClickCount = 0;
            }

            overrideEnabled = true;
            return true;
        }

        /**
         * <p>
         * Replaces the override control while an override is active.
         *
         * @return AbstractControl the previous override control
         */
        public AbstractControl modifyOverride(AbstractControl c) {
            // Returns the previous override control in every case, but swaps it only while an
            // override is enabled and both controls are non-null.
            AbstractControl rv = overrideControl;
            if (overrideEnabled && c != null && overrideControl != null) {
                overrideControl = c;
            }
            return rv;
        }

        public boolean forceOverride() {
            AbstractControl c = getFocus();
            // Queues the focused control as a forced override when an override is active, the
            // control fires its rule on losing focus, and nothing is queued yet. The DO is not
            // woken here.
            if (overrideEnabled && overrideControl != null && c != null && c.fireRuleOnLosingFocus() && ruleControls.size() <= 0) {
                ruleControls.addLast(c);
                overrideMode = overrideForced;
                return true;
            }
            return false;
        }

        public void cancelOverride() {
            cancelOverride(true);
        }

        /**
         * Clears the override and mouse data and returns true when rules remain queued. With
         * softCancel, those rules are handed to the waiting DO at once; otherwise they stay for a
         * later wake-up or the next DO.
         */
        public boolean cancelOverride(boolean softCancel) {
            overrideEnabled = false;
            overrideMode = overrideOff;
            overrideControl = null;
            mouseEventModifiers = 0;
            mouseEventButton = 0;
            mouseEventClickCount = 0;
            if (ruleControls.size() > 0) {
                if (softCancel) {
                    wakeDoOperation();
                }
                return true;
            }
            return false;
        }

        /**
         * Tells each queued control that its rule fired, then sets notified and wakes every thread
         * waiting on the semaphore. Both the DO wait and the popup wait end on that flag.
         */
        private void wakeDoOperation() {
            {
                @SuppressWarnings("unchecked")
                ListIterator iterator = ruleControls.listIterator();
                while (iterator.hasNext()) {
                    ((AbstractControl) iterator.next()).ruleFired();
                }
            }
            synchronized (semaphore) {
                try {
                    notified = true;
                    semaphore.notifyAll();
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        }

        public boolean fireRule(AbstractControl c) {
            return fireRule(c, true);
        }

        /**
         * With rule -1, the help request of the oldest queued control runs and that control leaves
         * the queue; with an empty queue, c's own help runs. No DO is woken.
         */
        public boolean fireRule(AbstractControl c, boolean processHelp) {
            // -1 is the help rule
            if (processHelp && c.getRule() == -1) {
                AbstractControl rc = c;
                if (ruleControls.size() > 0) {
                    rc = (AbstractControl) ruleControls.removeFirst();
                }
                rc.executeHelpRequest();
                c.ruleProcessed();
                return true;
            }

            boolean ret = false;
            // notifyRule decides whether c reports a rule. A third rule while two are queued is
            // refused with a beep and marked processed at once. The DO is woken when no override
            // is active or when c is the override control, and the override ends here either way.
            if (c.notifyRule()) {
                if (ruleControls.size() < 2) {
                    ruleControls.addLast(c);
                } else {
                    c.ruleProcessed();
                    Toolkit.getDefaultToolkit().beep();
                }

                if (!overrideEnabled || c == overrideControl) {
                    wakeDoOperation();
                }
                ret = true;
            }
            overrideEnabled = false;
            return ret;
        }

        /**
         * Like fireRule without the help and notifyRule checks: c is queued, or refused with a
         * beep when two rules are waiting, and the DO is woken under the same override condition.
         */
        public void fireUnconditionalRule(AbstractControl c) {
            if (ruleControls.size() < 2) {
                ruleControls.addLast(c);
            } else {
                c.ruleProcessed();
                Toolkit.getDefaultToolkit().beep();
            }

            if (!overrideEnabled || c == overrideControl) {
                wakeDoOperation();
            }
            overrideEnabled = false;
        }

        /**
         * Lets the control fill rs, then applies any explicit rule stored by continueDoOperation.
         * The stored entry is removed on every call but overrides rs.rule only when this control
         * completes the response (last).
         */
        private void ctrlProcessRule(AbstractControl c, Dlg.Rs.DO rs, boolean first, boolean last) {
            c.processRule(rs, first, last);
            Integer explicitRule;
            synchronized (explicitRules) {
                explicitRule = (Integer) explicitRules.remove(c);
            }
            if (explicitRule != null && last) {
                rs.rule = explicitRule.intValue();
            }
            // When the first control left rs.path null and Debug.isLog(2, 1) allows it, logs the
            // calling frames from the application's own packages, skipping the first two frames.
            if (first && rs.path == null) { // debug
                if (Debug.isLog(2, 1)) {
                    Debug.log(2, 1, "BUG: path == null");
                    StackTraceElement[] a = Thread.currentThread().getStackTrace();
                    for (int i = 2; i < a.length; ++i) {
                        String s = a[i].toString();
                        if (s.startsWith("com.caldadex.")) {
                            Debug.log(2, 1, "  at " + s);
                        }
                    }
                }
            }
        }

        /**
         * Drains the queue into one DO response. Example with A then B queued: in forced mode, or
         * in on mode with B a RuleOverride reporting nonzero, A fills rs as first and B completes
         * it as last, emptying the queue. Otherwise only A is processed, as both first and last,
         * and B stays queued, so the next handleDo answers from it at once. When a rule is taken,
         * status 0 is set and the override reset.
         */
        private boolean processRule(Dlg.Rs.DO rs) {
            if (ruleControls.size() == 0) {
                return false;
            }
            AbstractControl c = (AbstractControl) ruleControls.getLast();

            if (ruleControls.size() > 1) {
                if (overrideMode == overrideForced || (overrideMode == overrideOn && (c instanceof RuleOverride)
                        && ((RuleOverride)c).getRuleOverride() != 0)) {
                    AbstractControl cc = (AbstractControl) ruleControls.removeFirst();
                    ctrlProcessRule(cc, rs, true, false);

                    c = (AbstractControl) ruleControls.removeFirst();
                    ctrlProcessRule(c, rs, false, true);
                    c.ruleProcessed();
                } else {
                    c = (AbstractControl) ruleControls.removeFirst();
                    ctrlProcessRule(c, rs, true, true);
                    c.ruleProcessed();
                }
            } else {
                c = (AbstractControl) ruleControls.removeFirst();
                ctrlProcessRule(c, rs, true, true);
                c.ruleProcessed();
            }

            overrideMode = overrideOff;
            overrideControl = null;
            rs.status = 0; // OK response to the whole dlg_do
            return true;
        }

        /**
         * Number of queued rules, from 0 to 2.
         */
        public int rulesPending() {
            return ruleControls.size();
        }
    }

    // ======================================================================================================
    // STOP

    public void handleStop(Dlg.Rq.STOP rq, Dlg.Rs.STATUS rs) {
        // Clears the session's active dialog, then deletes the head entry of Dialogs, built-in
        // entries included, until the list is empty. The list lock is held only while reading, so
        // deleteControl can take it again. The status is 0 once the loop ends.
        ActiveDialogList.insertActiveDialog(session, null);
        EDialog dialog;
        while (true) {
            synchronized (Dialogs) {
                if (Dialogs.size() == 0)
                    break;
                dialog = (EDialog) Dialogs.get(0);
            }
            deleteControl.exec(dialog);
        }
        synchronized (Dialogs) {
            Dialogs.clear();
        }
        rs.status = 0;
    }

    // ======================================================================================================
    // DRAW

    public void handleDraw(Dlg.Rq.DRAW rq, Dlg.Rs.STATUS rs) {
        AbstractControl parent;
        // Walks up from the addressed control to its root. Only a parentless EDialog is drawn,
        // without starting a DO, and only after the current-dialog lock is reset. An unknown path,
        // or a root that is not a dialog, gives 7.
        for (AbstractControl c = getControlFromCache(rq.path); c != null; c = parent) {
            parent = c.getParent();
            if (parent == null && (c instanceof EDialog)) {
                EDialog dialog = (EDialog) c;
                ActiveDialogList.insertActiveDialog(session, dialog);
                initCurrentDialogLock();
                dialog.eloq2swingRoot(false);
                synchronizeCurrentDialog();
                rs.status = 0; // OK
                return;
            }
        }
        rs.status = 7; // system error
    }

    // ======================================================================================================
    // DEL GUI Deleter

    public void handleDelete(Dlg.Rq.DEL rq, Dlg.Rs.STATUS rs) {
        EDialog dialog;
        // An undotted path names a top-level dialog, searched case-insensitively among the real
        // dialogs only, so the built-in entries cannot be deleted this way. Example: "Main" finds
        // a dialog with id "main".
        if (rq.path.indexOf('.') == -1) {
            dialog = null;
            synchronized (Dialogs) {
                int n = Dialogs.size();
                @SuppressWarnings("unchecked")
                ListIterator iter = Dialogs.listIterator(n);
                while (iter.hasPrevious() && --n >= 3) {
                    EDialog d = (EDialog) iter.previous();
                    if (d.getId().equalsIgnoreCase(rq.path)) {
                        dialog = d;
                        break;
                    }
                }
            }
            rs.status = dialog != null ? deleteControl.exec(dialog) : 7;
            return;
        }

        // A dotted path such as "main.okbtn" is resolved through the path cache.
        AbstractControl c = getControlFromCache(rq.path);
        if (c != null) {
            rs.status = deleteControl.exec(c);
        } else {
            rs.status = 7; // system error
        }
    }

    private DeleteControl deleteControl = new DeleteControl();

    /**
     * exec removes the whole subtree from the path cache first, then detaches c from Dialogs or
     * from its parent. Only when that succeeds does run() execute on the event dispatch thread.
     * exec returns 0 on success and 1 when c was not found in its list; the cache entries are gone
     * either way.
     */
    final class DeleteControl implements Runnable {
        private AbstractControl c;

        public int exec(AbstractControl c) {
            this.c = c;
            recursiveRemoveControlFromCache(c);
            
            try {
                if (c instanceof EDialog) {
                    EDialog dialog = (EDialog) c;
                    // A deleted dialog must not stay the fallback target of continueDoOperation or
                    // the subject of bringActiveWindowOnTop.
                    if (lastUsedDialog == dialog) {
                        lastUsedDialog = null;
                    }
                    boolean removed;
                    synchronized (Dialogs) {
                        removed = Dialogs.remove(dialog);
                    }
                    if (removed) {
                        SwingUtilities.invokeAndWait(this);
                        this.c = null;
                        return 0; // OK
                    }
                } else {
                    AbstractControlContainer parent = c.getParent();
                    if (parent != null && parent.remove(c)) {
                        SwingUtilities.invokeAndWait(this);
                        this.c = null;
                        return 0; // OK
                    }
                }
            } catch (Throwable ex) {
                this.c = null;
                throw new RuntimeException(ex);
            }
            this.c = null;
            return 1; // operation has been interrupted
        }

        public void run() {
            // On the event dispatch thread, the control is checked out against the rule manager
            // first, then a dialog's frame is hidden, and then the control is disposed.
            c.checkout(ruleManager);
            if (c instanceof EDialog) {
                EDialog d = (EDialog) c;
                d.getFrame().setVisible(false);
            }
            c.dispose();
        }
    }

    // ======================================================================================================
    // GET, SET attribute handler

    private static final Pattern splitPath = Pattern.compile("\\.");
    /**
     * Matches the first "*" or "?" in a path.
     */
    private static final Pattern wildcardPattern = Pattern.compile("[*?]");
    private Matcher isWildcard = null;

    /**
     * Returns the index of the first wildcard character, or -1; the matcher is created once and
     * reset for each path. Example: "main.*.text" gives 5.
     */
    private int wildcardIndex(String path) {
        if (isWildcard == null) {
            isWildcard = wildcardPattern.matcher(path);
        } else {
            isWildcard.reset(path);
        }
        if (isWildcard.find()) {
            return isWildcard.start();
        }
        return -1;
    }

    /**
     * Hands a wildcard GET or SET to the object owning the path up to the last dot before the
     * first wildcard; the rest is lowercased and split on dots into name patterns. Example: in
     * "main.a*.text" (wildcard at 6), the only dot before it is at 4, so "main" is matched against
     * dialog ids and the names are ["a*", "text"]. In "main.grp.*" (wildcard 9, last dot 8),
     * "main.grp" is looked up in the cache. No dot before the wildcard, or no matching owner,
     * gives 7.
     */
    private int wildcardGetSetAttributeValue(String path, int wcPos, Dlg.Rq.GET rqGET, Dlg.Rs.GET rsGET, Dlg.Rq.SET rqSET,
            Dlg.Rs.STATUS rs) {
        int lastDot = 0;
        int number = 0;
        int dotPos;
        // Find the last dot before the first wildcard
        for (int pos = 0; (dotPos = path.indexOf('.', pos)) >= 0 && dotPos <= wcPos; pos = dotPos + 1) {
            lastDot = dotPos;
            number++;
        }
        if (number > 0) {
            String[] names = splitPath.split(path.substring(lastDot + 1).toLowerCase());
            String controlPath = path.substring(0, lastDot);
            // With one dot, the prefix is a top-level dialog id, searched case-insensitively over
            // the whole list, built-in entries included.
            if (number == 1) {
                EDialog d = null;
                synchronized (Dialogs) {
                    @SuppressWarnings("unchecked")
                    ListIterator iter = Dialogs.listIterator(Dialogs.size());
                    while (iter.hasPrevious()) {
                        EDialog dialog = (EDialog) iter.previous();
                        if (dialog.getId().equalsIgnoreCase(controlPath)) {
                            d = dialog;
                            break;
                        }
                    }
                }
                if (d != null) {
                    return d.wildcardGetSetAttributeValue(names, 0, false, rqGET, rsGET, rqSET, rs);
                }
            } else {
                AbstractControl c = getControlFromCache(controlPath);
                if (c != null) {
                    return c.wildcardGetSetAttributeValue(names, 0, false, rqGET, rsGET, rqSET, rs);
                }
            }
        }
        return 7; // system error
    }

    /**
     * A path means attribute access on a control. A null path leaves the top-level queries:
     * "first" and "next" step through the real dialogs, and any other attribute gives 8.
     */
    private int getAttributeValue(Dlg.Rq.GET rqGET, Dlg.Rs.GET rsGET) {
        if (rqGET.path != null) {
            int wcPos = wildcardIndex(rqGET.path);
            if (wcPos >= 0) {
                int rs = wildcardGetSetAttributeValue(rqGET.path, wcPos, rqGET, rsGET, null, null);
                // After a wildcard GET, the cache and attribute modes are zeroed unless the
                // handler set attrMode to 1.
                if (rsGET.attrMode != 1) {
                    rsGET.cacheMode = 0;
                    rsGET.attrMode = 0;
                }
                return rs;
            } else {
                AbstractControl c = getControlFromCache(rqGET.path);
                if (c != null) {
                    return c.getAttributeValue(rqGET, rsGET);
                }
                return 7; // system error
            }
        }
        if (rqGET.attr.equals("first")) {
            return getToplevelFirst(rsGET);
        }
        if (rqGET.attr.equals("next")) {
            return getToplevelNext(rsGET);
        }
        return 8; // unknown attribute
    }

    public void handleGet(Dlg.Rq.GET rq, Dlg.Rs.GET rs) {
        // The request carries this manager so the control handling it can reach the session.
        rq.cmgr = this;
        rs.status = getAttributeValue(rq, rs);
    }

    private int setAttributeValue(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) {
        if (rq.path != null) {
            int wcPos = wildcardIndex(rq.path);
            if (wcPos >= 0) {
                // A wildcard SET reports 0 whatever the owning object returned, and turns caching
                // off.
                wildcardGetSetAttributeValue(rq.path, wcPos, null, null, rq, rs);
                rs.cacheMode = 0;
                return 0;
            } else {
                AbstractControl c = getControlFromCache(rq.path);
                if (c != null) {
                    try {
                        return c.setAttributeValue(rq, rs);
                    } catch (Dlg.Status ex) {
                        return ex.getStatus();
                    }
                }
                return 7; // system error
            }
        }
        return 8; // unknown attribute
    }

    public void handleSet(Dlg.Rq.SET rq, Dlg.Rs.STATUS rs) {
        rq.cmgr = this;
        rs.status = setAttributeValue(rq, rs);
    }

    // ======================================================================================================
    // NEW

    @SuppressWarnings("unchecked")
    private void addNewControl(Dlg.Rq.NEW rq, Dlg.Rs.STATUS rs, AbstractControl c, boolean clone) {
        // Example: "main.grp.btn" gives pos 8, parent path "main.grp" and id "btn"; an undotted
        // "main" gives -1.
        int pos = rq.path.lastIndexOf('.');

        // Dialogs
        if (c instanceof EDialog) {
            // Dialogs must be top-level: a dotted path gives 9, and an id already used by any list
            // entry, compared case-insensitively, gives 6. A clone does not get the manager and
            // application set again here.
            if (pos != -1) {
                rs.status = 9; // operation cannot be performed
                return;
            }
            synchronized (Dialogs) {
                ListIterator iter = Dialogs.listIterator();
                while (iter.hasNext()) {
                    EDialog dialog = (EDialog) iter.next();
                    if (dialog.getId().equalsIgnoreCase(rq.path)) {
                        rs.status = 6; // resource already installed
                        return;
                    }
                }
                EDialog dialog = (EDialog) c;
                dialog.setId(rq.path);
                if (!clone) {
                    dialog.setControlsManager(this);
                    dialog.setEapplication(app);
                }
                Dialogs.add(dialog);
            }
            rs.status = 0;
            return;
        }

        // Controls
        if (pos < 1) {
            rs.status = 7;
            return;
        } else {
            AbstractControl cc = getControlFromCache(rq.path.substring(0, pos));
            if (cc == null) {
                rs.status = 7; // system error
                return;
            }
            if (!(cc instanceof AbstractControlContainer)) {
                rs.status = 9; // operation cannot be performed
                return;
            }

            String id = rq.path.substring(pos + 1);
            // A trailing dot, as in "main.", leaves an empty id and gives 7. An existing sibling
            // id gives 6, and a failing setParent returns its own status.
            if (id.length() == 0) {
                rs.status = 7;
                return;
            } else {
                AbstractControlContainer parent = (AbstractControlContainer) cc;
                if (parent.hasControl(id)) {
                    rs.status = 6; // resource already installed
                    return;
                }

                rs.status = c.setParent(parent);
                if (rs.status == 0) {
                    // A clone still carries its source's id. That id is remembered so the parent
                    // can be told of the rename once the control is added; a refused add gives 1.
                    String oldId = clone ? c.getId() : null;

                    c.setId(id);
                    parent.setModified();

                    if (parent.add(c)) {
                        if (oldId != null) {
                            parent.onRenameChild(c, oldId);
                        }
                    } else {
                        rs.status = 1; // operation has been interrupted
                    }
                }
            }
        }
    }

    /**
     * Reached when the class name is no built-in class: the name is read as the path of an
     * existing control, which is cloned, post-constructed and added at rq.path. An unknown path
     * gives 11 and a null clone gives 5.
     */
    private AbstractControl cloneControl(Dlg.Rq.NEW rq, Dlg.Rs.STATUS rs) {
        AbstractControl c = getControlFromCache(rq.classnm);
        if (c == null) {
            rs.status = 11; // non-existent class
            return null;
        }

        c = (AbstractControl) (c.clone());
        if (c == null) {
            rs.status = 5;
            return null;
        }

        c.postConstruction();
        addNewControl(rq, rs, c, true);
        return c;
    }

    // ======================================================================================================
    // RENAME

    @SuppressWarnings("unchecked")
    public int renameControl(AbstractControl c, String newId) {
        // A new id already used by a sibling, or for a parentless control by any entry of Dialogs
        // (case-insensitive), gives 6. Otherwise the subtree's cache entries are removed under the
        // old paths and re-entered under the paths getPath reports after setId. The parent is then
        // told the old id.
        String oldId = c.getId();

        AbstractControlContainer parent = c.getParent();
        if (parent != null) {
            if (parent.hasControl(newId)) {
                return 6; // resource already installed
            }
        } else {
            synchronized (Dialogs) {
                ListIterator iter = Dialogs.listIterator();
                while (iter.hasNext()) {
                    EDialog dialog = (EDialog) iter.next();
                    if (dialog.getId().equalsIgnoreCase(newId)) {
                        return 6; // resource already installed
                    }
                }
            }
        }

        recursiveRemoveControlFromCache(c);
        c.setId(newId);
        recursivePutControlIntoCache(c);

        if (parent != null) {
            parent.onRenameChild(c, oldId);
        }

        return 0;
    }

    // ======================================================================================================
    // GUI list

    private EDialog toplevelCurrentDialog = null;

    /**
     * Starts the top-level iteration at index 3, the first real dialog, returning its id through
     * app.return_ID. When there is none, it returns an empty string; the status is 0 in both
     * cases.
     */
    private int getToplevelFirst(Dlg.Rs.GET rs) {
        // Set current dialog
        synchronized (Dialogs) {
            if (Dialogs.size() > 3) {
                toplevelCurrentDialog = (EDialog) Dialogs.get(3);
            } else {
                toplevelCurrentDialog = null;
            }
        }
        if (toplevelCurrentDialog != null) {
            rs.setValueString(app.return_ID(toplevelCurrentDialog.getId()));
        } else {
            rs.setValueString("");
        }
        return 0;
    }

    /**
     * Continues from toplevelCurrentDialog, and restarts through getToplevelFirst when no
     * iteration is under way.
     */
    private int getToplevelNext(Dlg.Rs.GET rs) {
        if (toplevelCurrentDialog == null) {
            return getToplevelFirst(rs);
        }
        try {
            EDialog dialog = null;
            synchronized (Dialogs) {
                int pos = Dialogs.indexOf(toplevelCurrentDialog);
                // Reaching the end of the list makes get throw. The exception is swallowed and an
                // empty string with status 0 ends the iteration. A current dialog that has been
                // deleted gives index -1, which restarts the iteration from the first real dialog.
                if (pos < 0) {
                    pos = 2;
                }
                dialog = (EDialog) Dialogs.get(++pos);
            }
            if (dialog != null) {
                toplevelCurrentDialog = dialog;
                rs.setValueString(app.return_ID(toplevelCurrentDialog.getId()));
                return 0; // OK
            }
        } catch (Throwable t) {}
        rs.setValueString("");
        return 0; // OK
    }

    // ======================================================================================================
    // Controls storage

    public AbstractControl getControlFromCache(String path) {
        // Lookups ignore case because the keys are lowercased paths; for example, "Main.OkBtn"
        // finds "main.okbtn". A null path ends in a RuntimeException wrapping the
        // NullPointerException.
        synchronized (ControlAccessCache) {
            try {
                return (AbstractControl) ControlAccessCache.get(path.toLowerCase());
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Registers the control under its full path, then its children depth-first, so a NEW or a
     * rename of a container makes the whole subtree reachable.
     */
    private void recursivePutControlIntoCache(AbstractControl c) {
        synchronized (ControlAccessCache) {
            try {
                ControlAccessCache.put(c.getPath().toLowerCase(), c);
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }

        if (c instanceof AbstractControlContainer) {
            @SuppressWarnings("unchecked")
            ListIterator iterator = ((AbstractControlContainer) c).children.listIterator();
            while (iterator.hasNext()) {
                recursivePutControlIntoCache((AbstractControl) iterator.next());
            }
        }
    }

    /**
     * Children are removed before the container itself; a control whose path is null has no entry
     * and is skipped.
     */
    private void recursiveRemoveControlFromCache(AbstractControl c) {
        if (c instanceof AbstractControlContainer) {
            @SuppressWarnings("unchecked")
            ListIterator iterator = ((AbstractControlContainer) c).children.listIterator();
            while (iterator.hasNext()) {
                recursiveRemoveControlFromCache((AbstractControl) iterator.next());
            }
        }

        String path = c.getPath();
        if (path != null) {
            synchronized (ControlAccessCache) {
                try {
                    ControlAccessCache.remove(path.toLowerCase());
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
    }

    // ======================================================================================================
    // Specials

    private LinkedList Dialogs = new LinkedList();

    /**
     * Dialogs holds the three built-in objects at indices 0 to 2, followed by the real dialogs
     * from bottom to top, and its own lock guards every access. More than three entries means at
     * least one real dialog exists.
     */
    public boolean hasDialogs() {
        synchronized (Dialogs) {
            return Dialogs.size() > 3;
        }
    }

    /**
     * Set when a DO activates a dialog and cleared when that dialog is deleted. It is the fallback
     * target of continueDoOperation and is checked by bringActiveWindowOnTop.
     */
    private EDialog lastUsedDialog = null;
    private EApplication app;

    public EDialog getLastUsedDialog() {
        return lastUsedDialog;
    }

    /**
     * The path cache maps a lowercased full path to its control and is guarded by its own lock;
     * the built-in objects sit under their lowercase ids.
     */
    @SuppressWarnings("unchecked")
    private Map ControlAccessCache = new TreeMap();

    /**
     * semaphore is the monitor for the DO and popup waits and for the wake-ups in wakeDoOperation
     * and continuePopupBoxOperation. notified is read and written only under this monitor and
     * tells a waiter that its wake-up is real.
     */
    private Integer semaphore = new Integer(0);
    private boolean notified = false;

    /**
     * A bit set of current-dialog locks; maxBit 1 allows bits 0 and 1.
     */
    static final class CurrentDialogLock {
        public int bits = 0;
        private static final int maxBit = 1;
    }

    private CurrentDialogLock currentDialogLock = new CurrentDialogLock();

    /**
     * Example: lockCurrentDialog(1) sets mask 2, and unlockCurrentDialog(1) clears it and wakes
     * synchronizeCurrentDialog once no bit is left. Any value of what outside 0 to 1 throws.
     */
    public void lockCurrentDialog(int what) {
        if (what < 0 || what > CurrentDialogLock.maxBit) {
            throw new RuntimeException("BUG: lockCurrentDialog what=" + what);
        }
        int mask = 1 << what;
        synchronized (currentDialogLock) {
            currentDialogLock.bits |= mask;
        }
    }

    public void unlockCurrentDialog(int what) {
        if (what < 0 || what > CurrentDialogLock.maxBit) {
            throw new RuntimeException("BUG: unlockCurrentDialog what=" + what);
        }
        int mask = ~(1 << what);
        synchronized (currentDialogLock) {
            currentDialogLock.bits &= mask;
            if (currentDialogLock.bits == 0) {
                try {
                    currentDialogLock.notifyAll();
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
    }

    /**
     * Called before a dialog is drawn for a DO or DRAW: drops leftover bits and wakes any waiter,
     * so the new update starts unlocked.
     */
    private void initCurrentDialogLock() {
        synchronized (currentDialogLock) {
            currentDialogLock.bits = 0;
            try {
                currentDialogLock.notifyAll();
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Waits at most once, for up to 1000 ms, for the bits to clear. A notifyAll from unlock or
     * init ends the wait early, and the method returns even if bits remain set.
     */
    private void synchronizeCurrentDialog() {
        synchronized (currentDialogLock) {
            if (currentDialogLock.bits != 0) {
                try {
                    currentDialogLock.wait(1000);
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        }
    }

    // ======================================================================================================
    // Calls of the dialogs whose controls report rules by path (EDialog.propagateRule)

    /** Rules reported with their own value, by the control they are reported for */
    private final Map explicitRules = new HashMap();

    /**
     * Ends the waiting DLG_DO with the rule of the control at path (the dialog's own rule for an
     * empty or unknown path); without a waiting DLG_DO the rule waits for the next one.
     */
    @SuppressWarnings("unchecked")
    public void continueDoOperation(String path, int rule, boolean auxiliaryOperation) {
        // An empty path, or one not in the cache, falls back to lastUsedDialog; with neither, the
        // call does nothing. The rule is stored for ctrlProcessRule, and the control is queued
        // unconditionally, which wakes a waiting DO unless another control holds the override.
        AbstractControl c = path.length() > 0 ? getControlFromCache(path) : null;
        if (c == null) {
            c = lastUsedDialog;
        }
        if (c == null) {
            return;
        }
        synchronized (explicitRules) {
            explicitRules.put(c, new Integer(rule));
        }
        ruleManager.fireUnconditionalRule(c);
    }

    /** A window activation rule: reported like a rule of the dialog at path */
    public void notifyWindowActivation(String path, int rule) {
        // Delegates to continueDoOperation, so an activation rule is queued like any other rule.
        continueDoOperation(path, rule, false);
    }

    /** Splits a path into its fragments */
    @SuppressWarnings("unchecked")
    public List getTokenList(String path) {
        // Example: "main.grp.btn" gives [main, grp, btn], and null gives an empty list; fragments
        // keep their case.
        List tokens = new LinkedList();
        if (path != null) {
            String[] a = splitPath.split(path);
            for (int i = 0; i < a.length; ++i) {
                tokens.add(a[i]);
            }
        }
        return tokens;
    }

    /** Finds the control at the path of the first count fragments of tokens */
    public AbstractControl getControlByPath(List tokens, int count) {
        // Joins the first count tokens with dots, never more than the list holds, and looks the
        // result up in the cache. Example: tokens [main, grp, btn] with count 2 look up
        // "main.grp".
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < count && i < tokens.size(); ++i) {
            if (i > 0) {
                path.append('.');
            }
            path.append((String) tokens.get(i));
        }
        return getControlFromCache(path.toString());
    }

    /** Iconifies all dialogs */
    public void minimizeDialogs() {
        // Starts at index 3, so only real dialogs are iconified.
        synchronized (Dialogs) {
            for (int i = 3; i < Dialogs.size(); ++i) {
                ((EDialog) Dialogs.get(i)).getFrame().setExtendedState(java.awt.Frame.ICONIFIED);
            }
        }
    }

    /**
     * Brings the dialog of the running DLG_DO to the front when another dialog was activated
     * @return true if it did so
     */
    public boolean bringActiveWindowOnTop(EDialog d) {
        // Acts only when the last used dialog is a different dialog that is visible and still
        // inside a DO.
        EDialog active = lastUsedDialog;
        if (active != null && active != d && active.isVisible() && active.getInDo()) {
            active.toFront();
            return true;
        }
        return false;
    }

    // ======================================================================================================
    // MessageDispatcher of a DialogClassic session: each request message is handled by the handler of the
    // same DLG request above, and its response is put on the response queue for DialogClassic to send

    /**
     * Queues the status response of a request: always for a synchronous one, for an asynchronous one
     * only when it failed.
     * @return true if the status is OK
     */
    private boolean respond(DialogMessage msg, int status) {
        // Example: an async NEW that succeeds queues nothing and returns true; a failing one
        // queues its status, so the client learns of the failure.
        if (!msg.isAsync() || status != 0) {
            responses.add(factory.createStatusResponseMessage(status));
        }
        return status == 0;
    }

    /** Splits "object.path.attr" and its "[index]" argument into {path or null, attr, index or null} */
    private static String[] splitPath(String path, String attrArg) {
        // Example: path "main.btn.text" with attrArg "[2]" gives {"main.btn", "text", "2"}.
        // "first" with no argument gives {null, "first", null}, which handleGet routes to the
        // top-level iteration. The argument's first character is dropped as the opening bracket,
        // and an argument not ending in "]" yields a null index.
        int dot = path.lastIndexOf('.');
        String index = attrArg != null && attrArg.endsWith("]") ? attrArg.substring(1, attrArg.length() - 1) : null;
        return new String[] {dot > 0 ? path.substring(0, dot) : null, path.substring(dot + 1), index};
    }

    /** Loading a file is not supported: answered with DLG_NOFILE, as a DLG session does */
    public boolean handleLoad(LoadMessage aRequest) {
        // Returns false for every load request.
        responses.add(factory.createLoadResponseMessage());
        return false;
    }

    public boolean handleNew(NewMessage aRequest) {
        // Copies path and type into a NEW record and reuses the Dlg handler, so both request forms
        // pass the same checks.
        Dlg.Rq.NEW rq = new Dlg.Rq.NEW();
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        rq.path = aRequest.getObjectPath();
        rq.classnm = aRequest.getObjectType();
        handleNew(rq, rs);
        return respond(aRequest, rs.status);
    }

    public boolean handleDelete(DeleteMessage aRequest) {
        Dlg.Rq.DEL rq = new Dlg.Rq.DEL();
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        rq.path = aRequest.getPath();
        handleDelete(rq, rs);
        return respond(aRequest, rs.status);
    }

    public boolean handleDraw(DrawMessage aRequest) {
        Dlg.Rq.DRAW rq = new Dlg.Rq.DRAW();
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        rq.path = aRequest.getPath();
        handleDraw(rq, rs);
        return respond(aRequest, rs.status);
    }

    public boolean handleHelp(HelpMessage aRequest) {
        Dlg.Rq.HELP rq = new Dlg.Rq.HELP();
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        rq.tag = aRequest.getPath();
        handleHelp(rq, rs);
        return respond(aRequest, rs.status);
    }

    public boolean handleStop(StopMessage aRequest) {
        // STOP carries no data, so an empty STOP record is passed.
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        handleStop(new Dlg.Rq.STOP(), rs);
        return respond(aRequest, rs.status);
    }

    public boolean handleSet(SetMessage aRequest) {
        Dlg.Rq.SET rq = new Dlg.Rq.SET();
        Dlg.Rs.STATUS rs = new Dlg.Rs.STATUS();
        // The value type is int when the message says so, string when a string value is present,
        // and void otherwise.
        String[] p = splitPath(aRequest.getPath(), aRequest.getAttrArg());
        rq.path = p[0];
        rq.attr = p[1];
        rq.index = p[2];
        rq.v_sv = aRequest.getValueString();
        rq.v_type = aRequest.isValueAnInt() ? Dlg.V_INT : rq.v_sv != null ? Dlg.V_STRING : Dlg.V_VOID;
        rq.v_iv = aRequest.isValueAnInt() ? aRequest.getValueInt() : 0;
        handleSet(rq, rs);
        return respond(aRequest, rs.status);
    }

    /** A GET is always answered; a failed one carries an empty string, as in a DLG session */
    public boolean handleGet(GetMessage aRequest, boolean auxiliaryOperation) {
        Dlg.Rq.GET rq = new Dlg.Rq.GET();
        Dlg.Rs.GET rs = new Dlg.Rs.GET();
        String[] p = splitPath(aRequest.getPath(), aRequest.getAttrArg());
        rq.path = p[0];
        rq.attr = p[1];
        rq.index = p[2];
        handleGet(rq, rs);
        // The response carries the int value for an OK integer result; any other outcome carries
        // the string value or null, so a failed GET is still answered.
        GetResponseMessage response = factory.createGetResponseMessage(rs.status);
        if (rs.status == 0 && rs.v_type == Dlg.V_INT) {
            response.setValueInt(rs.v_iv);
        } else {
            response.setValueString(rs.status == 0 && rs.v_type == Dlg.V_STRING ? rs.v_sv : null);
        }
        responses.add(response);
        return rs.status == 0;
    }

    /** Repeated, as for a DLG session, until a rule has given the path to answer with */
    public boolean handleDo(DoMessage aRequest, boolean rootOfDo) throws InterruptedException {
        Dlg.Rq.DO rq = new Dlg.Rq.DO();
        Dlg.Rs.DO rs = new Dlg.Rs.DO();
        rq.path = aRequest.getPath();
        // Repeats the DO until a rule has set rs.path. A failure status forces the rule to 0 and
        // the path to the request's own path, which ends the loop and answers the failed DO for
        // that path.
        do {
            handleDo(rq, rs);
            if (rs.status != 0) {
                rs.rule = 0;
                rs.path = rq.path;
            }
        } while (rs.path == null);
        DoResponseMessage response = factory.createDoResponseMessage(rs.status);
        response.setRule(rs.rule);
        response.setPath(rs.path);
        responses.add(response);
        return rs.status == 0;
    }

    public boolean handlePopupBox(PopupBoxMessage aRequest) throws InterruptedException {
        Dlg.Rq.POPUP rq = new Dlg.Rq.POPUP();
        Dlg.Rs.POPUP rs = new Dlg.Rs.POPUP();
        rq.x = aRequest.getXPos();
        rq.y = aRequest.getYPos();
        rq.title = aRequest.getTitle();
        rq.text = aRequest.getBodyTextLines();
        rq.btn = aRequest.getButtonsTexts();
        rq.def_btn = aRequest.getDefaultButton();
        handlePopupBox(rq, rs);
        // The popup response is built directly, carrying the status and the button chosen in
        // handlePopupBox.
        PopupBoxResponseMessage response = new PopupBoxResponseMessage();
        response.setStatus(rs.status);
        response.setSelectedButton(rs.btn);
        responses.add(response);
        return rs.status == 0;
    }

    /** Hides the windows of all dialogs of the session */
    public void interruptSession() throws Throwable {
        // Only real dialogs, from index 3 on, are interrupted, with the list lock held throughout.
        synchronized (Dialogs) {
            for (int i = 3; i < Dialogs.size(); ++i) {
                ((EDialog) Dialogs.get(i)).interruptSession();
            }
        }
    }
}
