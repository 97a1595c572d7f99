/*
 * Shows a group box as a scroll pane that wraps a panel with no layout manager, and turns dialog
 * attribute messages into border, icon, accelerator, margin, background image and virtual-scroll
 * settings. Attribute setters only store values and raise flags such as isModified,
 * borderModified, bgimageModified, vxSet and vySet; eloq2swing later pushes those changes to the
 * Swing peer, and swing2eloq reads the scroll bar positions back into vx and vy. layout sizes the
 * inner panel to the virtual area set by vwidth and vheight, and turns a scroll bar on only when
 * that area is larger than the visible space. Scroll positions and pane-driven relayouts go
 * through short one-shot Swing timers, so they wait until the dialog has finished resizing and the
 * pane is showing.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.GraphicsTool;
import com.caldadex.services.tools.Scaling;
import com.caldadex.services.tools.UiUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/** JDlg implementation of the GroupBox control */
public class EGroupBox extends AbstractControlContainer
                     implements ControlsManager.RuleOverride,
                                ComponentListener {

    /**
     * Builds the peer pair: peerPanel is the view inside a GroupBoxScrollPane, and the scroll pane
     * becomes the peer that the parent places. Turning off focus traversal keys makes AWT deliver
     * Tab and similar keys to the panel as key events. Registering this as component listener lets
     * componentResized track the pane size.
     */
    public EGroupBox() {

        peerPanel.setFont(StartUp.getDefaultFont());
        peerPanel.setOpaque(false);
        peerPanel.setFocusTraversalKeysEnabled(false);
        scrollPane = new GroupBoxScrollPane(peerPanel);
        scrollPane.addComponentListener(this);
        peer = scrollPane;
    }

    /**
     * dispose checks isDisposed, so finalization leaves an already disposed control alone.
     */
    protected void finalize() throws Throwable {

        dispose();
    }

    public void dispose() {

        if (!isDisposed) {
            // The listener is removed before the references are dropped, so the scroll pane stops
            // calling componentResized on this object; super.dispose runs last.
            scrollPane.removeComponentListener(this);
            scrollPane = null;
            peerPanel = null;
            icon = null;
            imageIcon = null;
            accelerator = null;
            keyStroke = null;
            vPosTimer = null;
            resizeTimer = null;
            super.dispose();
        }
    }

    public Object clone() {

        // Builds a fresh control and copies the attributes through their setters instead of using
        // Object.clone, so the copy gets its own peers.
        EGroupBox copy = new EGroupBox();
        cloneAttributes(copy);
        return copy;
    }

    protected void cloneAttributes(EGroupBox copy) {

        // Copying through setters also raises the copy's flags: a source vx of 5 makes
        // copy.setVx(5) set vxSet, because the new copy starts at 0, so the copy scrolls to 5 on
        // its first eloq2swing.
        super.cloneAttributes(copy);
        copy.setIcon(getIcon());
        copy.setAccelerator(getAccelerator());
        copy.setBorderStyle(getBorderStyle());
        copy.setVx(getVx());
        copy.setVy(getVy());
        copy.setVWidth(getVWidth());
        copy.setVHeight(getVHeight());
        copy.setMarginTop(getMarginTop());
        copy.setMarginRight(getMarginRight());
        copy.setMarginBottom(getMarginBottom());
        copy.setMarginLeft(getMarginLeft());
        copy.setBgimage(getBgimage());
        copy.setBgfill(getBgfill());
    }

    public void eloq2swing(boolean fRefresh) {

        // The border and background image are rebuilt only when a setter has marked the control
        // modified; the scroll position step further down runs on every call.
        if (isModified) {

            /* Update border: */
            boolean enabled = (getSensitive() != 0);
            // The border colour depends on the enabled state, so a change in sensitivity forces a
            // rebuild even when no border attribute changed.
            if (enabled != peer.isEnabled())
                borderModified = true;
            if (borderModified) {
                borderModified = false;
                // No border is drawn while the box sits in a pane or while border is zero or less;
                // in that case any existing border is removed.
                if (!inPane  &&  border > 0) {
                    Border box;
                    switch (borderStyle) {
                      case LOWERED_STYLE_ID:
                        box = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
                        break;

                      case RAISED_STYLE_ID:
                        box = BorderFactory.createBevelBorder(BevelBorder.RAISED);
                        break;

                      case ETCHED_STYLE_ID:
                        box = BorderFactory.createEtchedBorder();
                        break;

                      case SOLID_STYLE_ID:
                      default:
                        // The line width is capped at 2 pixels: border 1 gives 1, and border 3 or
                        // more gives 2. When the control is disabled the colour is dimmed through
                        // UiUtil.
                        box = BorderFactory.createLineBorder(enabled ? fgc : UiUtil.getFgcDisabled(fgc), (border > 2) ? 2 : border);
                        break;
                    }
                    // A non-empty title wraps the chosen style in a TitledBorder, and the title
                    // uses the same enabled or dimmed colour as the line.
                    if (title.length() > 0) {
                        box = BorderFactory.createTitledBorder(box, title);
                        TitledBorder titledBox = (TitledBorder)box;
                        titledBox.setTitleColor(enabled ? fgc : UiUtil.getFgcDisabled(fgc));
                        // if font is set, use this font instead of the one from the JDK
                        if (lastFont != null)
                            titledBox.setTitleFont(lastFont);
                    }
                    peerPanel.setBorder(box);
                } else if (peerPanel.getBorder() != null) {
                    peerPanel.setBorder(null);
                }
            }

            /* Update background fill: */
            peerPanel.setOpaque(bgc != null);

            /* Update background image: */
            if (bgimageModified) {
                // The flag is cleared so the image reloads only after a change. The fill mode is
                // set before the URL so that the repaint triggered by setImageUrl already uses the
                // new mode.
                bgimageModified = false;
                peerPanel.setFillMode(bgFillMode);
                peerPanel.setImageUrl(createExpandedURL(bgimageUrl));
            }

            peerPanel.revalidate();
        }

        // The superclass update runs after the panel border and background have been settled.
        super.eloq2swing(fRefresh);

        // While the dialog layout is changing, the scroll position is not applied here; layout
        // starts the vpos timer whenever it runs and vxSet or vySet is still pending.
        EDialog dlg = getDialog();
        if (!dlg.layoutChanged)
            eloq2swingVPos(dlg);
    }

    /**
     * Does nothing, so no tool help is attached to this control's peers.
     */
    protected final void eloq2swingToolhelp() {
    }

    /**
     * Turns the pending vx and vy into pixel offsets and sets the scroll bars. A null dlg is
     * looked up, and the method returns early if none is found. Example: vx 3 with a grid width of
     * 8 gives 24; with scaling.x 1.5 it gives 4.5, which rounds to 5. An axis whose virtual size
     * does not exceed the control's size still has its flag cleared, but its bar is left
     * unchanged.
     */
    private final void eloq2swingVPos(EDialog dlg) {

        // With nothing pending, control falls through to stopVPosTimer.
        if (vxSet  ||  vySet) {
            if (dlg == null) {
                dlg = getDialog();
                if (dlg == null)
                    return;
            }

            /* Defer scrolling while the dialog will be resized or the pane isn't showing: */
            if (dlg.willResize()  ||  !scrollPane.isShowing()) {
                // The flags stay set, so the timer call 10 ms later repeats this whole check until
                // the pane is showing and the dialog has stopped resizing.
                startVPosTimer();
                return;
            }

            // grid and scaling are fetched lazily and shared by both axes, so each is looked up at
            // most once per call.
            Dimension grid = null;
            Scaling scaling = null;
            if (vxSet) {
                vxSet = false;
                if (vWidth > getWidth()) {
                    int hPos;
                    if (useRasterSize) {
                        grid = getLayoutGrid();
                        hPos = (int)Math.round((double)vx * grid.width);
                    } else {
                        scaling = getScaling();
                        hPos = (int)Math.round(vx * scaling.x);
                    }
                    scrollPane.getHorizontalScrollBar().setValue(hPos);
                }
            }
            if (vySet) {
                vySet = false;
                if (vHeight > getHeight()) {
                    int vPos;
                    if (useRasterSize) {
                        if (grid == null)
                            grid = getLayoutGrid();
                        vPos = (int)Math.round((double)vy * grid.height);
                    } else {
                        if (scaling == null)
                            scaling = getScaling();
                        vPos = (int)Math.round(vy * scaling.y);
                    }
                    scrollPane.getVerticalScrollBar().setValue(vPos);
                }
            }
        }
        // Reached after the offsets are applied or when nothing was pending, so a finished or
        // empty request discards the timer.
        stopVPosTimer();
    }

    /**
     * One-shot timer for deferred scroll positioning; null when none is scheduled.
     */
    private Timer vPosTimer = null;
    private static final int VPOS_TIMEOUT = 10;  // in milliseconds

    /**
     * Creates the timer once. If it is already running, nothing happens, so repeated calls during
     * a burst keep the first deadline instead of pushing it back.
     */
    private final void startVPosTimer() {

        if (vPosTimer == null) {
            vPosTimer = new Timer(VPOS_TIMEOUT, new VPosTimer());
            vPosTimer.setRepeats(false);
            vPosTimer.start();
        } else if (!vPosTimer.isRunning())
            vPosTimer.restart();
    }

    /**
     * The timer is set to null as well as stopped, so the next start builds a new one.
     */
    private final void stopVPosTimer() {

        if (vPosTimer != null) {
            vPosTimer.stop();
            vPosTimer = null;
        }
    }

    /**
     * Swing timers fire on the event dispatch thread, so the scroll bars are touched from the
     * right thread. Passing null makes eloq2swingVPos look up the dialog itself.
     */
    private final class VPosTimer implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            eloq2swingVPos(null);
        }
    }

    /**
     * Converts the current pixel offsets back to layout units. Example: a horizontal offset of 25
     * with a grid width of 8 gives 25 / 8 = 3.125, stored as vx 3. Offsets of 0 or less give 0;
     * that includes an axis with no virtual overflow, because getHorzScrollOffset and
     * getVertScrollOffset then report 0.
     */
    public void swing2eloq(Dlg.Rs.DO result) {

        Scaling scaling = null;
        Dimension grid = null;
        // Clearing the pending flags first means the position the user scrolled to replaces any vx
        // or vy that had not yet been applied.
        vySet = false;
        vxSet = false;

        int hOffs = getHorzScrollOffset();
        if (hOffs > 0) {
            if (useRasterSize) {
                grid = getLayoutGrid();
                vx = (int)Math.round((double)hOffs / grid.width);
            } else {
                scaling = getScaling();
                vx = (int)Math.round((double)hOffs / scaling.x);
            }
        } else
            vx = 0;
        int vOffs = getVertScrollOffset();
        if (vOffs > 0) {
            if (useRasterSize) {
                if (grid == null)
                    grid = getLayoutGrid();
                vy = (int)Math.round((double)vOffs / grid.height);
            } else {
                if (scaling == null)
                    scaling = getScaling();
                vy = (int)Math.round((double)vOffs / scaling.y);
            }
        } else
            vy = 0;

        super.swing2eloq(result);
    }

    public int setAttributeValue(Dlg.Rq.SET setMsg, Dlg.Rs.STATUS status) throws Dlg.Status {

        // Names missing from attributeList go to the superclass. For this class's names, 0 means
        // success; a request with an index is answered with 8 for every attribute here, because
        // that switch has only a default.
        Integer id = (Integer)attributeList.get(setMsg.attr);
        if (id != null) {
            if (setMsg.index != null) {
                switch (id.intValue()) {

                  default:
                    return 8;
                }
            }

            switch (id.intValue()) {

              case ICON_ATTR_ID:
                setIcon(setMsg.getValueString());
                break;

              case ACCELERATOR_ATTR_ID:
                setAccelerator(setMsg.getValueString());
                break;

              case BORDERSTYLE_ATTR_ID:
                setBorderStyle(setMsg.getValueString());
                break;

              case VX_ATTR_ID:
                setVx(setMsg.getValueInt());
                break;

              case VY_ATTR_ID:
                setVy(setMsg.getValueInt());
                break;

              case VWIDTH_ATTR_ID:
                setVWidth(setMsg.getValueInt());
                break;

              case VHEIGHT_ATTR_ID:
                setVHeight(setMsg.getValueInt());
                break;

              // margin sets all four sides at once; see setMargin for how the change is detected.
              case MARGIN_ATTR_ID:
                setMargin(setMsg.getValueInt());
                break;

              case MARGIN_TOP_ATTR_ID:
                setMarginTop(setMsg.getValueInt());
                break;

              case MARGIN_RIGHT_ATTR_ID:
                setMarginRight(setMsg.getValueInt());
                break;

              case MARGIN_BOTTOM_ATTR_ID:
                setMarginBottom(setMsg.getValueInt());
                break;

              case MARGIN_LEFT_ATTR_ID:
                setMarginLeft(setMsg.getValueInt());
                break;

              case BGIMAGE_ATTR_ID:
                setBgimage(setMsg.getValueString());
                break;

              case BGFILL_ATTR_ID:
                // bgfill returns setBgfill's own status, which is 11 for an unknown fill mode.
                return setBgfill(setMsg.getValueString());

              default:
                return 1;
            }
        } else
            return super.setAttributeValue(setMsg, status);

        return 0;
    }

    public int getAttributeValue(Dlg.Rq.GET getMsg, Dlg.Rs.GET result) {

        // Mirrors setAttributeValue: the same lookup, the same 8 for indexed requests, and
        // superclass fallback for unknown names.
        Integer id = (Integer)attributeList.get(getMsg.attr);
        if (id != null) {
            if (getMsg.index != null) {
                switch (id.intValue()) {

                  default:
                    return 8;
                }
            }

            switch (id.intValue()) {

              case ICON_ATTR_ID:
                result.setValueString(getIcon());
                break;

              case ACCELERATOR_ATTR_ID:
                result.setValueString(getAccelerator());
                break;

              case BORDERSTYLE_ATTR_ID:
                result.setValueString(getBorderStyle());
                break;

              case VX_ATTR_ID:
                result.setValueInt(getVx());
                break;

              case VY_ATTR_ID:
                result.setValueInt(getVy());
                break;

              case VWIDTH_ATTR_ID:
                result.setValueInt(getVWidth());
                break;

              case VHEIGHT_ATTR_ID:
                result.setValueInt(getVHeight());
                break;

              // Reports 1 only when all four sides have a margin.
              case MARGIN_ATTR_ID:
                result.setValueInt(getMargin());
                break;

              case MARGIN_TOP_ATTR_ID:
                result.setValueInt(getMarginTop());
                break;

              case MARGIN_RIGHT_ATTR_ID:
                result.setValueInt(getMarginRight());
                break;

              case MARGIN_BOTTOM_ATTR_ID:
                result.setValueInt(getMarginBottom());
                break;

              case MARGIN_LEFT_ATTR_ID:
                result.setValueInt(getMarginLeft());
                break;

              case BGIMAGE_ATTR_ID:
                result.setValueString(getBgimage());
                break;

              case BGFILL_ATTR_ID:
                result.setValueString(getBgfill());
                break;

              default:
                return 1;
            }
        } else
            return super.getAttributeValue(getMsg, result);

        return 0;
    }

    /* Generics: */
    public boolean isFocusable(boolean descend) {

        // Reports false for any descend value, so the group box itself is never a focus stop.
        return false;
    }

    public java.awt.Container getContainerPeer() {

        // The container peer and target peer are both the inner panel, not the scroll pane that
        // acts as peer, so children live inside the scrollable view.
        return peerPanel;
    }

    public java.awt.Component getTargetPeer() {

        return peerPanel;
    }

    public void setTitle(String title) {

        super.setTitle(title);
        // The title is drawn in the border, so a new title forces the border to be rebuilt on the
        // next eloq2swing that finds isModified set.
        borderModified = true;
    }

    /* Focus chain management: */
    public void childFocusChain(AbstractControl aboveContainer, AbstractControl focusTarget) {

        /* Compute the target's position relative to this group box, including nested scroll offsets: */
        AbstractControl pane = focusTarget;
        // Walks up from the target to this box, adding each peer's location and each level's
        // scroll offsets, including the target's own. Subtracting the offsets gives the target's
        // position in this box's virtual coordinates. The loop expects this box to be an ancestor
        // of focusTarget.
        int x = 0, y = 0, vx = 0, vy = 0;
        while (pane != this) {
            Point panePos = pane.getPeer().getLocation();
            x += panePos.x;
            y += panePos.y;
            vx += pane.getHorzScrollOffset();
            vy += pane.getVertScrollOffset();
            pane = pane.getParent();
        }
        x -= vx;
        y -= vy;
        Dimension targetSize = focusTarget.getPeer().getSize();

        JScrollBar hBar = scrollPane.getHorizontalScrollBar();
        JScrollBar vBar = scrollPane.getVerticalScrollBar();
        // vx and vy are reused here to hold this box's current scroll bar values.
        vx = hBar.getValue();
        vy = vBar.getValue();

        // d1 is how far the target's left edge lies left of the view, and d2 is how far the view's
        // right edge lies past the target's right edge. Example: view at 100 and 200 wide, target
        // at 80 and 30 wide: d1 = 20, d2 = 190, so the bar moves to 80 and the left edge lines up.
        // A target at 250 and 80 wide gives d1 = -150, d2 = -30, so the bar moves to 130 and the
        // right edges line up.
        if (vWidth > getWidth()) {
            int d1 = vx - x;
            int d2 = (vx + hBar.getVisibleAmount()) - (x + targetSize.width);

            // d1 >= d2 holds exactly when the target is at least as wide as the view. The right
            // edge is then aligned, but only when d2 is positive, that is, when doing so scrolls
            // leftward.
            if (d1 > 0) {
                if (d1 >= d2) {
                    if (d2 > 0)
                        hBar.setValue(vx - d2);
                } else
                    hBar.setValue(vx - d1);
            } else {
                // The left edge is visible but the right edge is cut off. The bar scrolls right to
                // align the right edge, or to align the left edge when the target is at least as
                // wide as the view.
                if (d2 < 0) {
                    if (d1 >= d2) {
                        if (d1 < 0)
                            hBar.setValue(vx - d1);
                    } else
                        hBar.setValue(vx - d2);
                }
            }
        }

        // Same rule on the vertical axis, using vBar and the target's height.
        if (vHeight > getHeight()) {
            int d1 = vy - y;
            int d2 = (vy + vBar.getVisibleAmount()) - (y + targetSize.height);

            if (d1 > 0) {
                if (d1 >= d2) {
                    if (d2 > 0)
                        vBar.setValue(vy - d2);
                } else
                    vBar.setValue(vy - d1);
            } else {
                if (d2 < 0) {
                    if (d1 >= d2) {
                        if (d1 < 0)
                            vBar.setValue(vy - d1);
                    } else
                        vBar.setValue(vy - d2);
                }
            }
        }

        // Scrolling is done before the superclass continues the focus chain, so enclosing boxes
        // see the updated offsets.
        super.childFocusChain(aboveContainer, focusTarget);
    }

    public AbstractControl getNextFocusControl(boolean ignoreParentRule) {

        // Searches inside this box first, then from the root control outward. If both searches
        // find nothing, the root control itself is returned.
        AbstractControl ctrl = findNextFocusControl(null, ignoreParentRule, true);
        if (ctrl == null)
            ctrl = getRootControl().findNextFocusControl(ignoreParentRule, false);
        return (ctrl != null) ? ctrl : getRootControl();
    }

    public AbstractControl getPrevFocusControl(boolean ignoreParentRule) {

        // Backward counterpart of getNextFocusControl, with the same fallback to the root control.
        AbstractControl ctrl = findPrevFocusControl(null, ignoreParentRule, true);
        if (ctrl == null)
            ctrl = getRootControl().findPrevFocusControl(ignoreParentRule, false);
        return (ctrl != null) ? ctrl : getRootControl();
    }

    public AbstractControl findNextFocusControl(boolean fSameModuleOnly, boolean rootRule) {

        // Delegates with a null start control, which begins the search at this box's own children.
        return findNextFocusControl(null, fSameModuleOnly, rootRule);
    }

    public AbstractControl findPrevFocusControl(boolean fSameModuleOnly, boolean rootRule) {

        return findPrevFocusControl(null, fSameModuleOnly, rootRule);
    }

    /* AbstractControl implementation: */
    public void setInPane() {

        // Once set, inPane is never cleared here. It suppresses the border, takes the size from
        // the scroll pane, ignores font changes to the border and turns on resize tracking.
        inPane = true;
    }

    private boolean inPane = false;
    /**
     * Pixel size given to the panel as preferred size; the object is reused across layouts.
     */
    private Dimension vWindow = null;
    /**
     * Last non-empty scroll pane size seen by componentResized while in a pane; null means no
     * usable size yet.
     */
    private Dimension scrollPaneSize = null;

    /**
     * Returns true without laying anything out while the box is in a pane and no size has been
     * seen; otherwise it lays out and returns false. In a pane, owner is replaced by
     * scrollPaneSize, so a null owner is acceptable there.
     */
    public boolean layout(Dimension owner, Dimension grid, com.caldadex.services.tools.Scaling scaling) {

        if (inPane) {
            if (scrollPaneSize == null)
                return true;
            // The pane's pixel size is converted back into this control's width and height.
            // Example: a 400 by 300 pane on an 8 by 16 grid gives width 50 and height 19, because
            // 18.75 rounds to 19.
            owner = scrollPaneSize;
            int w = owner.width;
            int h = owner.height;
            if (useRasterSize) {
                w = (int)Math.round((double)w / grid.width);
                h = (int)Math.round((double)h / grid.height);
            } else {
                w = (int)Math.round(w / scaling.x);
                h = (int)Math.round(h / scaling.y);
            }
            width = w;
            height = h;
        } else
            scrollPaneSize = null;

        // The virtual size in pixels; zero means no virtual extent on that axis. Example: vWidth
        // 60 on a grid width of 8 gives 480 pixels.
        if (vWindow == null)
            vWindow = new Dimension();
        if (vWidth > 0) {
            if (useRasterSize)
                vWindow.width = vWidth * grid.width;
            else
                vWindow.width = (int)Math.round(vWidth * scaling.x);
        } else
            vWindow.width = 0;
        if (vHeight > 0) {
            if (useRasterSize)
                vWindow.height = vHeight * grid.height;
            else
                vWindow.height = (int)Math.round(vHeight * scaling.y);
        } else
            vWindow.height = 0;

        /* Determine which scroll bars will be visible: */
        int w = owner.width, h = owner.height;
        // The horizontal bar is decided first and takes its thickness from the height. The
        // vertical bar then takes width, which can make a horizontal bar necessary after all.
        // Example: owner 300 by 200, virtual 290 by 250, bars 16 thick: no horizontal bar at
        // first, a vertical bar leaves a width of 284, and 290 > 284 then adds the horizontal bar.
        boolean showHBar = false;
        if ((vWindow.width != 0)  &&  (vWindow.width > w)) {
            showHBar = true;
            h -= showHorizontalScrollBar(grid);
        }
        boolean showVBar = false;
        if ((vWindow.height != 0)  &&  (vWindow.height > h)) {
            showVBar = true;
            w -= showVerticalScrollBar(grid);
            if ((!showHBar)  &&  (vWindow.width != 0)  &&  (vWindow.width > w)) {
                showHBar = true;
                h -= showHorizontalScrollBar(grid);
            }
        }
        // An axis without a bar gets the visible size as its virtual size, so the panel fills the
        // viewport there, and its bar policy is set to never.
        if (!showHBar) {
            vWindow.width = w;
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        if (!showVBar) {
            vWindow.height = h;
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }

        // The preferred size sets the scroll pane's scrollable extent. Children are then laid out
        // in the full virtual area, because vWindow is passed on as owner.
        peerPanel.setPreferredSize(vWindow);
        peerPanel.revalidate();
        super.layout(vWindow, grid, scaling);
        // Pending vx and vy are applied after a short delay, so the queued revalidation can first
        // update the scroll bar ranges.
        if (vxSet  ||  vySet)
            startVPosTimer();

        return false;
    }

    /**
     * Forces the bar on and sets one grid cell per scroll step. It returns the bar's thickness so
     * the caller can subtract it from the height; the grid is used even when useRasterSize is
     * false.
     */
    private final int showHorizontalScrollBar(Dimension grid) {

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
        scrollBar.setUnitIncrement(grid.width);
        return scrollBar.getPreferredSize().height;
    }

    /**
     * Vertical counterpart: returns the bar's preferred width so the caller can subtract it from
     * the available width.
     */
    private final int showVerticalScrollBar(Dimension grid) {

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        scrollBar.setUnitIncrement(grid.height);
        return scrollBar.getPreferredSize().width;
    }
    
    /**
     * Required by ComponentListener; only componentResized does any work.
     */
    public void componentShown(ComponentEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }

    /**
     * A resize can change scroll bar ranges, so any pending scroll position is rescheduled.
     * Outside a pane the stored size is dropped. Inside a pane an empty size clears it, and a
     * changed non-empty size is stored and triggers a deferred relayout.
     */
    public void componentResized(ComponentEvent e) {
        
        if (vxSet  ||  vySet)
            startVPosTimer();
        if (!inPane)
            scrollPaneSize = null;
        else {
            Dimension size = scrollPane.getSize();
            if (size.width <= 0  ||  size.height <= 0)
                scrollPaneSize = null;
            else {
                // An unchanged size does nothing, so repeated resize events with the same size do
                // not cause relayouts.
                if ((scrollPaneSize == null)  ||  (size.width != scrollPaneSize.width)  ||  (size.height != scrollPaneSize.height)) {
                    if (scrollPaneSize == null)
                        scrollPaneSize = new Dimension(size);
                    else {
                        scrollPaneSize.width = size.width;
                        scrollPaneSize.height = size.height;
                    }
                    // While the dialog itself is resizing, any scheduled relayout is cancelled and
                    // left to the dialog.
                    if (!getDialog().willResize())
                        startResizeTimer();
                    else
                        stopResizeTimer();
                }
            }
        }
    }

    /**
     * One-shot relayout timer. stopResizeTimer keeps the instance, so later starts reuse it
     * through restart.
     */
    private Timer resizeTimer = null;
    private static final int RESIZE_TIMEOUT = 5;  // in milliseconds

    private final void startResizeTimer() {

        // As with the vpos timer, a call while the timer is running keeps the current deadline.
        if (resizeTimer == null) {
            resizeTimer = new Timer(RESIZE_TIMEOUT, new ResizeTimer());
            resizeTimer.setRepeats(false);
            resizeTimer.start();
        } else if (!resizeTimer.isRunning())
            resizeTimer.restart();
    }

    private final void stopResizeTimer() {

        if (resizeTimer != null)
            resizeTimer.stop();
    }

    private final class ResizeTimer implements ActionListener {

        public void actionPerformed(ActionEvent evt) {

            // Conditions are checked again when the timer fires, because the dialog may have
            // started resizing or the box may have left its pane in the meantime.
            if ((resizeTimer != null)  &&  inPane  &&  (!getDialog().willResize()))
                layout(null, getLayoutGrid(), getScaling());
        }
    }

    /**
     * Kept so that eloq2swing can apply it again whenever the titled border is rebuilt.
     */
    private Font lastFont;  // font applied to a titled border

    /* ControlsManager.RuleOverride implementation: */
    public void setRuleOverride(int ruleOverride) {

    }

    /**
     * Uses the parent's override when the parent supports one, and 0 otherwise. setRuleOverride
     * ignores its argument, so this box never holds an override of its own.
     */
    public int getRuleOverride() {

        if ((parent != null)  &&  (parent instanceof ControlsManager.RuleOverride))
            return ((ControlsManager.RuleOverride)parent).getRuleOverride();
        else
            return 0;
    }

    public void fontModified(Font newFont) {

        // Inside a pane there is no border, so only the font is stored. Otherwise an existing
        // titled border gets the font at once, without waiting for a rebuild.
        if (!inPane) {
            Border box = peerPanel.getBorder();
            if (box != null  &&  box instanceof TitledBorder)
                ((TitledBorder)box).setTitleFont(newFont);
        }
        lastFont = newFont;
    }

    /* Internal implementation: */
    public String getClassName() {

        return CLASS_ATTR_NAME;
    }

    public int getBorder() {

        // Returns the border width field that eloq2swing caps at 2 pixels.
        return border;
    }

    /* Attributes: */
    public static final String CLASS_ATTR_NAME = "GroupBox";

    public static final String ICON_ATTR_NAME = "icon";
    /**
     * Icon name as given; an empty string means no icon.
     */
    protected String icon = "";

    /**
     * The name is resolved through createExpandedURL. A null or empty name, or one that does not
     * resolve, clears any current icon. Example: with "a.gif" set, a call with a name that fails
     * to resolve removes the icon instead of keeping "a.gif".
     */
    public void setIcon(String name) {

        if ((name != null)  &&  (name.length() > 0)) {
            URL url = createExpandedURL(name);
            if (url != null) {
                imageIcon = new ImageIcon(url);
                icon = name;
                isModified = true;
                return;
            }
        }

        if (icon.length() > 0) {
            imageIcon = null;
            icon = "";
            isModified = true;
        }
    }

    public String getIcon() {

        return icon;
    }

    /**
     * @return The icon associated with this control.  Null is returned if no icon was found.
     */
    ImageIcon getImageIcon() {

        return imageIcon;
    }

    public static final String ACCELERATOR_ATTR_NAME = "accelerator";
    protected String accelerator = "";

    /**
     * The accelerator string is parsed into a KeyStroke. If parsing throws, the method returns
     * with the previous values unchanged. A null or empty key clears an existing accelerator and
     * marks the control modified only if one was set.
     */
    public void setAccelerator(String key) {

        if ((key != null)  &&  (key.length() > 0)) {
            try {
                keyStroke = KeyStroke.getKeyStroke(key);
            } catch (Exception e) {
                return;
            }
            accelerator = key;
            isModified = true;
            return;
        }

        if (accelerator.length() > 0) {
            keyStroke = null;
            accelerator = "";
            isModified = true;
        }
    }

    public String getAccelerator() {

        return accelerator;
    }

    /**
     * Package-level accessor for the parsed stroke, which is null when no accelerator is set.
     */
    KeyStroke getKeyAccelerator() {

        return keyStroke;
    }

    private static final String BORDERSTYLE_ATTR_NAME = "borderstyle";
    private static final String SOLID_STYLE_NAME = "solid";
    private static final String ETCHED_STYLE_NAME = "etched";
    private static final String RAISED_STYLE_NAME = "raised";
    private static final String LOWERED_STYLE_NAME = "lowered";
    private static final int SOLID_STYLE_ID = 0;
    private static final int ETCHED_STYLE_ID = 1;
    private static final int RAISED_STYLE_ID = 2;
    private static final int LOWERED_STYLE_ID = 3;
    /**
     * Starts true so the first eloq2swing that finds isModified set builds the border.
     */
    private boolean borderModified = true;
    /**
     * Holds one of the *_STYLE_ID values; eloq2swing draws any other value as a solid line.
     */
    private int borderStyle = 0;  /* border is solid by default */

    /**
     * Names are matched case-insensitively, and any unknown name falls back to solid. Both flags
     * are raised even when the style did not change.
     */
    public void setBorderStyle(String style) {

        if (style.equalsIgnoreCase(ETCHED_STYLE_NAME)) {
            borderStyle = ETCHED_STYLE_ID;
        } else if (style.equalsIgnoreCase(RAISED_STYLE_NAME)) {
            borderStyle = RAISED_STYLE_ID;
        } else if (style.equalsIgnoreCase(LOWERED_STYLE_NAME)) {
            borderStyle = LOWERED_STYLE_ID;
        } else {
            borderStyle = SOLID_STYLE_ID;
        }
        borderModified = true;
        isModified = true;
    }

    public String getBorderStyle() {

        // Returns the lower-case name, so "ETCHED" set earlier reads back as "etched".
        switch (borderStyle) {

          case ETCHED_STYLE_ID:
            return ETCHED_STYLE_NAME;

          case RAISED_STYLE_ID:
            return RAISED_STYLE_NAME;

          case LOWERED_STYLE_ID:
            return LOWERED_STYLE_NAME;

          default:
          case SOLID_STYLE_ID:
            return SOLID_STYLE_NAME;
        }
    }

    private static final String VX_ATTR_NAME = "vx";
    /**
     * Horizontal scroll position in layout units; vxSet marks a value not yet applied to the
     * scroll bar.
     */
    private int vx = 0;
    private boolean vxSet = false;

    /**
     * Setting the value already stored raises no flag, so no scroll is scheduled.
     */
    private final void setVx(int vx) {

        if (vx != this.vx) {
            this.vx = vx;
            vxSet = true;
        }
    }

    private final int getVx() {

        return vx;
    }

    private static final String VY_ATTR_NAME = "vy";
    /**
     * Vertical scroll position in layout units; vySet marks a value not yet applied to the scroll
     * bar.
     */
    private int vy = 0;
    private boolean vySet = false;

    /**
     * As in setVx, only a changed value schedules scrolling.
     */
    private final void setVy(int vy) {

        if (vy != this.vy) {
            this.vy = vy;
            vySet = true;
        }
    }

    private final int getVy() {

        return vy;
    }

    private static final String VWIDTH_ATTR_NAME = "vwidth";
    /**
     * Virtual width in layout units; 0 means the panel simply fills the visible width.
     */
    private int vWidth = 0;

    /**
     * A change only marks the layout as changed; layout converts the value to pixels and decides
     * on the scroll bar.
     */
    public void setVWidth(int vWidth) {

        if (vWidth != this.vWidth) {
            this.vWidth = vWidth;
            setLayoutChanged();
        }
    }

    public int getVWidth() {

        return vWidth;
    }

    private static final String VHEIGHT_ATTR_NAME = "vheight";
    private int vHeight = 0;

    /**
     * Same as setVWidth, for the vertical extent.
     */
    public void setVHeight(int vHeight) {

        if (vHeight != this.vHeight) {
            this.vHeight = vHeight;
            setLayoutChanged();
        }
    }

    public int getVHeight() {

        return vHeight;
    }

    private final static String MARGIN_ATTR_NAME = "margin";
    private final static String MARGIN_TOP_ATTR_NAME = "margintop";
    private final static String MARGIN_RIGHT_ATTR_NAME = "marginright";
    private final static String MARGIN_BOTTOM_ATTR_NAME = "marginbottom";
    private final static String MARGIN_LEFT_ATTR_NAME = "marginleft";
    /**
     * One flag per side, read as 0 or 1 through the getters and as booleans through the useMargin*
     * methods.
     */
    private boolean marginTop = false,
                    marginRight = false,
                    marginBottom = false,
                    marginLeft = false;

    /**
     * Any non-zero value turns all four sides on, and 0 turns them off. The check compares against
     * the all-four-on state, so with only marginTop set, a call with 0 matches that state and
     * leaves marginTop unchanged.
     */
    public void setMargin(int margin) {

        boolean fMargin = (margin != 0);
        if (fMargin != (marginTop && marginRight && marginBottom && marginLeft)) {
            marginTop = marginRight = marginBottom = marginLeft = fMargin;
            setLayoutChanged();
        }
    }

    public int getMargin() {

        return (marginTop && marginRight && marginBottom && marginLeft) ? 1 : 0;
    }

    /**
     * Each side's setter treats any non-zero value as on and marks the layout changed only when
     * that side actually flips.
     */
    public void setMarginTop(int margin) {

        boolean fMargin = (margin != 0);
        if (fMargin != marginTop) {
            marginTop = fMargin;
            setLayoutChanged();
        }
    }

    public int getMarginTop() {

        return marginTop ? 1 : 0;
    }

    public boolean useMarginTop() {

        return marginTop;
    }

    public void setMarginRight(int margin) {

        boolean fMargin = (margin != 0);
        if (fMargin != marginRight) {
            marginRight = fMargin;
            setLayoutChanged();
        }
    }

    public int getMarginRight() {

        return marginRight ? 1 : 0;
    }

    public boolean useMarginRight() {

        return marginRight;
    }

    public void setMarginBottom(int margin) {

        boolean fMargin = (margin != 0);
        if (fMargin != marginBottom) {
            marginBottom = fMargin;
            setLayoutChanged();
        }
    }

    public int getMarginBottom() {

        return marginBottom ? 1 : 0;
    }

    public boolean useMarginBottom() {

        return marginBottom;
    }

    public void setMarginLeft(int margin) {

        boolean fMargin = (margin != 0);
        if (fMargin != marginLeft) {
            marginLeft = fMargin;
            setLayoutChanged();
        }
    }

    public int getMarginLeft() {

        return marginLeft ? 1 : 0;
    }

    public boolean useMarginLeft() {

        return marginLeft;
    }

    private static final String BGIMAGE_ATTR_NAME = "bgimage";
    /**
     * Stored as given; eloq2swing expands it through createExpandedURL when it loads the image.
     */
    private String bgimageUrl = "";
    private boolean bgimageModified = false;

    /**
     * The flags are raised even for an unchanged URL, so setting the same value reloads the image.
     */
    public void setBgimage(String bgimageUrl) {

        this.bgimageUrl = bgimageUrl;
        bgimageModified = true;
        isModified = true;
    }

    public String getBgimage() {

        return bgimageUrl;
    }

    private static final String BGFILL_ATTR_NAME = "bgfill";
    /**
     * One of the GroupBoxPanel.FILL_* values, tile by default.
     */
    private int bgFillMode = GroupBoxPanel.FILL_TILE;

    /**
     * Case-insensitive. An empty string means tile. Any other unknown name returns 11 and leaves
     * both the mode and the flags unchanged; success returns 0.
     */
    public int setBgfill(String fillMode) {

        if (fillMode.length() == 0)
            bgFillMode = GroupBoxPanel.FILL_TILE;
        else if (fillMode.equalsIgnoreCase("none"))
            bgFillMode = GroupBoxPanel.FILL_NONE;
        else if (fillMode.equalsIgnoreCase("center"))
            bgFillMode = GroupBoxPanel.FILL_CENTER;
        else if (fillMode.equalsIgnoreCase("tile"))
            bgFillMode = GroupBoxPanel.FILL_TILE;
        else if (fillMode.equalsIgnoreCase("scale"))
            bgFillMode = GroupBoxPanel.FILL_SCALE;
        else
            return 11;
        
        bgimageModified = true;
        isModified = true;
        return 0;
    }

    public String getBgfill() {

        // Any mode value other than center, tile or scale is reported as "none".
        if (bgFillMode == GroupBoxPanel.FILL_CENTER)
            return "center";
        else if (bgFillMode == GroupBoxPanel.FILL_TILE)
            return "tile";
        else if (bgFillMode == GroupBoxPanel.FILL_SCALE)
            return "scale";
        else
            return "none";
    }

    /* AbstractControlContainer implementation: */
    public int getHorzScrollOffset() {

        // Reports 0 whenever the virtual width does not exceed the control's width, whatever value
        // the bar holds; this is how swing2eloq and childFocusChain see an axis with no scrolling.
        if (vWidth > getWidth())
            return scrollPane.getHorizontalScrollBar().getValue();
        return 0;
    }

    public int getVertScrollOffset() {

        // Vertical counterpart, gated on vHeight against the control's height.
        if (vHeight > getHeight())
            return scrollPane.getVerticalScrollBar().getValue();
        return 0;
    }

    public void enableDragDrop() {

        // Installs a DefaultDragDrop handler for this box.
        setDragDropHandler(new DefaultDragDrop());
    }

    /* Private implementation: */
    class GroupBoxScrollPane
                extends JScrollPane {

        /**
         * The bars start off and only layout turns them on. The viewport and the pane are left
         * transparent so whatever lies behind them shows through; the visible group border belongs
         * to the inner panel.
         */
        public GroupBoxScrollPane(Component view) {
            
            super(view);
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            setAutoscrolls(true);

            setBorder(null);
            getViewport().setOpaque(false);
            setOpaque(false);
        }

        /**
         * Any border passed in is discarded, including one from the look and feel, so the pane
         * itself never draws a border.
         */
        public void setBorder(Border border) {

            super.setBorder(null);
        }
        
        protected void processMouseWheelEvent(MouseWheelEvent e) {

            // Forward mouse wheel events to an enclosing scroll pane if scrolling
            // in the requested direction is impossible here:
            boolean hScroll = ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0);

            // Walks outward through the enclosing containers to the first scroll pane whose bar is
            // visible in the wanted direction; Shift selects horizontal.
            JScrollPane scrollLevel = this;
            do {
                if ((hScroll  &&  scrollLevel.getHorizontalScrollBar().isVisible())  ||
                    ((!hScroll)  &&  scrollLevel.getVerticalScrollBar().isVisible()))
                    break;
                Container child = scrollLevel.getParent();
                while ((child != null)  &&  (!(child instanceof JScrollPane)))
                    child = child.getParent();
                // With no suitable scroll pane left, the wheel event is dropped.
                if (child == null)
                    return;  // no more scroll levels
                scrollLevel = (JScrollPane)child;
            } while (true);
            
            // The event is handled here only if this pane can scroll; otherwise it is converted to
            // the outer pane's coordinates and dispatched there.
            if (scrollLevel == this)
                super.processMouseWheelEvent(e);
            else
                scrollLevel.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, scrollLevel));
        }
    }

    /**
     * View panel that positions children absolutely and paints an optional background image over
     * its normal background.
     */
    class GroupBoxPanel
                extends JPanel {

        public static final int FILL_NONE = 0;
        public static final int FILL_CENTER = 1;
        public static final int FILL_TILE = 2;
        public static final int FILL_SCALE = 3;

        public GroupBoxPanel() {

            // A null layout manager, so child bounds come from the controls' own layout code.
            super(null);
        }

        /**
         * The old image is flushed before being replaced, and a null URL simply removes the image.
         * Toolkit.getImage loads the image asynchronously, and the final repaint is triggered
         * through imageUpdate.
         */
        public void setImageUrl(URL imageUrl) {

            if (image != null) {
                image.flush();
                image = null;
            }
            if (imageUrl != null)
                image = getToolkit().getImage(imageUrl);
            if (isVisible())
                repaint();
        }

        public void setFillMode(int fillMode) {

            this.fillMode = fillMode;
        }

        /**
         * Returns true to keep receiving updates until ALLBITS reports a complete image, then
         * repaints once and stops.
         */
        public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {

            if ((flags & ALLBITS) == 0) {
                return true;  // not done yet, keep going...
            } else {
                repaint();
                return false;
            }
        }

        public void paintComponent(Graphics g) {

            // ui.update paints the normal background on a copy of the Graphics, so the rendering
            // hints set below do not leak to the caller. Unless the mode is FILL_SCALE, the image
            // size is multiplied by the dialog scaling; the size can be -1 while the image is
            // still loading.
            if (ui != null) {
                Graphics copy = g.create();
                try {
                    ui.update(copy, this);
                    if (image != null) {
                        int iw = 0; int ih = 0;
                        boolean fScale = false;
                        if (fillMode != FILL_SCALE) {
                            iw = image.getWidth(this);
                            ih = image.getHeight(this);
                            Scaling scaling = getScaling();
                            if (scaling.x != 1.0) {
                                fScale = true;
                                iw = (int)Math.round(iw * scaling.x);
                            }
                            if (scaling.y != 1.0) {
                                fScale = true;
                                ih = (int)Math.round(ih * scaling.y);
                            }
                        }

                        GraphicsTool.setRenderingHints(copy);
                        if (fillMode == FILL_CENTER) {
                            Dimension size = getSize();
                            // Centres on any axis where the image is smaller than the panel and
                            // pins it to 0 otherwise. Example: a panel 300 wide and an image 100
                            // wide give x = 100.
                            int x = (iw < size.width) ? (size.width - iw) / 2 : 0;
                            int y = (ih < size.height) ? (size.height - ih) / 2 : 0;
                            if (fScale)
                                copy.drawImage(image, x, y, iw, ih, this);
                            else
                                copy.drawImage(image, x, y, this);
                        } else if (fillMode == FILL_TILE) {
                            Dimension size = getSize();
                            // Requiring positive sizes keeps the loops from running endlessly
                            // while the image size is still unknown.
                            if ((iw > 0)  &&  (ih > 0)) {
                                for (int y = 0; y < size.height; y += ih) {
                                    for (int x = 0; x < size.width; x += iw) {
                                        if (fScale)
                                            copy.drawImage(image, x, y, iw, ih, this);
                                        else
                                            copy.drawImage(image, x, y, this);
                                    }
                                }
                            }
                        } else if (fillMode == FILL_SCALE) {
                            Dimension size = getSize();
                            // Stretches the image to the full panel size, ignoring its aspect
                            // ratio and the scaling.
                            copy.drawImage(image, 0, 0, size.width, size.height, this);
                        } else {
                            // FILL_NONE draws the image once at the top-left corner, scaled if the
                            // dialog scaling is not 1.
                            if (fScale)
                                copy.drawImage(image, 0, 0, iw, ih, this);
                            else
                                copy.drawImage(image, 0, 0, this);
                        }
                    }
                } finally {
                    // Disposes only the copy, so the Graphics passed in stays usable.
                    copy.dispose();
                }
            }
        }

        int fillMode = FILL_TILE;
        Image image = null;
    }

    /* Private instance variables: */
    private GroupBoxScrollPane scrollPane;
    /**
     * Created as a field initializer, so it exists before the constructor body configures it.
     */
    private GroupBoxPanel peerPanel = new GroupBoxPanel();
    private ImageIcon imageIcon = null;
    /**
     * Parsed form of accelerator; cleared when the accelerator is removed.
     */
    private KeyStroke keyStroke = null;  // parsed KeyStroke object

    /* Static instance variables: */
    private static HashMap attributeList = new HashMap();
    /**
     * Attribute IDs used as switch keys; each one is registered under its name in the map shared
     * by every instance.
     */
    private static final int ICON_ATTR_ID = 0;
    private static final int ACCELERATOR_ATTR_ID = 1;
    private static final int BORDERSTYLE_ATTR_ID = 2;
    private static final int VX_ATTR_ID = 3;
    private static final int VY_ATTR_ID = 4;
    private static final int VWIDTH_ATTR_ID = 5;
    private static final int VHEIGHT_ATTR_ID = 6;
    private static final int MARGIN_ATTR_ID = 7;
    private static final int MARGIN_TOP_ATTR_ID = 8;
    private static final int MARGIN_RIGHT_ATTR_ID = 9;
    private static final int MARGIN_BOTTOM_ATTR_ID = 10;
    private static final int MARGIN_LEFT_ATTR_ID = 11;
    private static final int BGIMAGE_ATTR_ID = 12;
    private static final int BGFILL_ATTR_ID = 13;

    /* Static initialization: */
    static {

        // Fills the name-to-ID map once when the class loads, before any attribute lookup can
        // happen.
        attributeList.put(ICON_ATTR_NAME, new Integer(ICON_ATTR_ID));
        attributeList.put(ACCELERATOR_ATTR_NAME, new Integer(ACCELERATOR_ATTR_ID));
        attributeList.put(BORDERSTYLE_ATTR_NAME, new Integer(BORDERSTYLE_ATTR_ID));
        attributeList.put(VX_ATTR_NAME, new Integer(VX_ATTR_ID));
        attributeList.put(VY_ATTR_NAME, new Integer(VY_ATTR_ID));
        attributeList.put(VWIDTH_ATTR_NAME, new Integer(VWIDTH_ATTR_ID));
        attributeList.put(VHEIGHT_ATTR_NAME, new Integer(VHEIGHT_ATTR_ID));
        attributeList.put(MARGIN_ATTR_NAME, new Integer(MARGIN_ATTR_ID));
        attributeList.put(MARGIN_TOP_ATTR_NAME, new Integer(MARGIN_TOP_ATTR_ID));
        attributeList.put(MARGIN_RIGHT_ATTR_NAME, new Integer(MARGIN_RIGHT_ATTR_ID));
        attributeList.put(MARGIN_BOTTOM_ATTR_NAME, new Integer(MARGIN_BOTTOM_ATTR_ID));
        attributeList.put(MARGIN_LEFT_ATTR_NAME, new Integer(MARGIN_LEFT_ATTR_ID));
        attributeList.put(BGIMAGE_ATTR_NAME, new Integer(BGIMAGE_ATTR_ID));
        attributeList.put(BGFILL_ATTR_NAME, new Integer(BGFILL_ATTR_ID));
    }
}
