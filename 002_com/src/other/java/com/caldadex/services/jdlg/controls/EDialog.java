package com.caldadex.services.jdlg.controls;

import com.caldadex.services.Application.ActiveDialogList;
import com.caldadex.services.Application.StartUp;
import com.caldadex.services.jdlg.ControlsManager;
import com.caldadex.services.protocols.dlg.Dlg;
import com.caldadex.services.tools.FontReference;
import com.caldadex.services.tools.GraphicsTool;
import com.caldadex.services.tools.SafeRunnable;
import com.caldadex.services.tools.Scaling;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Receives window, focus, state and component events from its own frame, key presses from the
 * dialog panel, and, while the frame is shown, every key, mouse and input-method event from the
 * AWT toolkit.
 */
public class EDialog extends AbstractControlContainer implements EWindow,
															WindowListener,
															WindowFocusListener,
															WindowStateListener,
															ComponentListener,
															AWTEventListener,
															KeyListener
{
	/**
	 * Null-layout panel inside the scroll pane. layout() positions the dialog panel, each toolbar
	 * peer and the status bar peer in it by absolute bounds, and its preferred size is what the
	 * scroll pane and frame.pack() work against.
	 */
	private JPanel dialogClient;

	/**
	 * Builds the chain frame, content pane (a single-cell GridLayout, so the scroll pane fills
	 * it), FrameClient, dialogClient, dialogPanel. peer points at dialogPanel, so inherited
	 * control code treats that panel as this control's component.
	 */
	public EDialog ()
	{
		super();

		frame = new DialogWindow();
		frame.addWindowListener(this);
		frame.addWindowFocusListener(this);
		frame.addWindowStateListener(this);
		frame.addComponentListener(this);

		dialogPanel = new DialogPanel();
		dialogPanel.addKeyListener(this);

		peer = dialogPanel;

		// Null layout manager with double buffering; children get their bounds only from layout().
		dialogClient = new JPanel(null, true);
		dialogClient.add(dialogPanel);

		// The scroll pane wraps dialogClient, so a client larger than the frame can scroll when
		// scrolling is enabled.
		frameClient = this.new FrameClient(dialogClient);

		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new GridLayout(1, 1));
		contentPane.add(frameClient);

		// fontReference starts as the startup default font; checkCachedLayoutProperties keys the
		// grid and Scaling caches on this reference object.
		fontReference = new FontReference(StartUp.getDefaultFont());

		setBorder(3);

		// Twelve slots for F1 to F12, with F1 at index 0. F1 starts at -1 and the others at 0;
		// checkForFunctionKey fires a key only when its slot differs from
		// AbstractControl.RULE_NONE.
		functionKeys = new int[12];

		functionKeys[0] = -1;
		for (int i = 1; i < functionKeys.length; i++)
			functionKeys[i] = 0;
	}

	/**
	 * Delegates to dispose when the object is finalized; dispose does its work only while
	 * isDisposed is false.
	 */
	protected void finalize() throws Throwable
	{
		dispose();
	}

	/**
	 * Teardown order: hide through setVisible(FALSE), let the superclass release its part, detach
	 * every listener this object added to the frame and the toolkit, dispose the frame, then drop
	 * all references. Timer fields are nulled without being stopped; MoveTimer, ResizeTimer and
	 * WindowToFrontTimer check their field or frame for null and then do nothing.
	 */
	public void dispose()
	{
		if (!isDisposed)
		{
			setVisible(FALSE);

			super.dispose();

			frame.setMenuBar(null);
			frame.removeComponentListener(this);
			// Removes the toolkit-wide input listener that componentShown registered, so the
			// toolkit no longer holds this dialog after disposal.
			frame.getToolkit().removeAWTEventListener(this);

			frame.setVisible(false);
			frame.getContentPane().removeAll();
			frame.removeAll();
			frame.removeWindowListener(this);
			frame.removeWindowFocusListener(this);
			frame.removeWindowStateListener(this);

			// Tells the shared type-ahead handler to stop accepting events for this frame, the
			// same as allowEvents(false).
			ESystem.typeAhead.allowEvents(false, frame);

			// Only a displayable frame has native resources to release.
			if (frame.isDisplayable())
				frame.dispose();
			frame = null;
			frameClient.dispose();
			frameClient = null;

			dialogClient = null;
			dialogPanel.removeKeyListener(this);
			dialogPanel = null;
			dialogLayout = null;

			if (toolBars != null)
			{
				ListIterator iterator = toolBars.listIterator();
				while (iterator.hasNext())
					((ToolBarLayout)iterator.next()).dispose();

				toolBars.clear();
				toolBars = null;
			}

			if (statusBar != null)
			{
				statusBar.dispose();
				statusBar = null;
			}

			cmgr = null;
			menuBar = null;
			ruleStack = null;
			functionKeys = null;
			if (notifyMap != null)
			{
				notifyMap.clear();
				notifyMap = null;
			}
			notifyMessage = null;

			// Nulled timers that fire later are ignored by their listeners; disposeRuleTimers
			// below cancels each rule timer and detaches its listener.
			moveTimer = null;
			resizeTimer = null;
			windowToFrontTimer = null;
			stateChangedTimer = null;
			disposeRuleTimers();

			bgimageUrl = null;
			logoiconUrl = null;

			eapplication = null;
			layoutFontReference = null;
			scaling = null;
			initialGrid = null;
			layoutGrid = null;
			layoutSize = null;

			refPoint = null;
			refPos = null;
			refSize = null;

			screenBounds = null;
			snapBounds = null;
			snapTimer = null;

			dragFrom = null;
			dropTo = null;
			dropContent = null;
		}
	}

	/**
	 * Creates a new dialog with its own frame, panels and listeners, then copies attributes into
	 * it through cloneAttributes.
	 */
	public Object clone()
	{
		EDialog clone =  new EDialog();
		cloneAttributes(clone);
		return clone;
	}

	/* Caldadex 2 Swing */

	private boolean inDlgDo = false;

	/**
	 * Also clears doAttrSet, so setStatus stops forcing STATUS_INPUT and cancelDo treats no 'do'
	 * as running.
	 */
	public final void setInDlgDo(boolean inDlgDo)
	{
		this.inDlgDo = inDlgDo;
		doAttrSet = false;
	}
	public final boolean isInDlgDo()
	{ return inDlgDo; }

	/**
	 * Request to restore focus, set by eloq2swingRoot(true). RestoreFocus consumes it once the
	 * frame has focus, so the restore runs at most once per request.
	 */
	private boolean eloq2swing_setFocus = false;

	/**
	 * Runs eloq2swing_exec synchronously on the Swing event thread and blocks the caller until it
	 * ends; any failure, interruption included, is rethrown unchecked. invokeAndWait fails when
	 * called from the event thread itself, which is why eloq2swingUpdate runs the Runnable
	 * directly there.
	 */
	public final void eloq2swingRoot(boolean eloq2swing_setFocus)
	{
		this.eloq2swing_setFocus = eloq2swing_setFocus;

		try
		{
			SwingUtilities.invokeAndWait(eloq2swing_exec);
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pushes pending state to Swing without a focus restore. On the event thread it clears the
	 * focus request and runs eloq2swing_exec inline; on any other thread it goes through
	 * eloq2swingRoot(false).
	 */
	private final void eloq2swingUpdate()
	{
		if (!SwingUtilities.isEventDispatchThread())
			eloq2swingRoot(false);
		else
		{
			eloq2swing_setFocus = false;
			eloq2swing_exec.run();
		}
	}

	/**
	 * Single update pass that applies script state to the frame. The order matters: the unscaled
	 * size must exist before the default minimum is derived, the scale factor before fonts, and
	 * fonts before the scaled size used for packing.
	 */
	private final Runnable eloq2swing_exec =
		new Runnable()
		{
			public void run()
			{
				// The application is fetched lazily, the first time a branch needs it, and then
				// reused for the rest of the pass.
				EApplication app = null;

				// Marks the control visible; the frame itself is shown later by activateFrame,
				// either in this pass or after the first layout.
				setVisible(TRUE);

				// An empty title is replaced by "Caldadex", so the frame never shows a blank
				// title.
				if (title.length() == 0)
					title = "Caldadex";
				if (!title.equals(frame.getTitle()))
					frame.setTitle(title);

				// The icon is set only while the frame has none, so an icon set earlier through
				// setLogoicon wins. A failure loading the default icon is ignored and leaves the
				// frame without an icon.
				if (frame.getIconImage() == null)
					try {
							if (app == null)
								app = getEApplication();

							if (app.defaultIcon != null)
								frame.setIconImage(frame.getToolkit().getImage(new URL(app.defaultIcon)));
							else
								frame.setIconImage(frame.getToolkit().getImage(StartUp.getLogoIconUrl()));
						}
					catch (Throwable e)
					{}

				// The background image is reloaded only after bgimage or bgfill changed, because
				// setImageUrl flushes the old image and loads the new one.
				if (bgimageModified)
				{
					bgimageModified = false;
					dialogPanel.setFillMode(bgFillMode);
					dialogPanel.setImageUrl(createExpandedURL(bgimageUrl));
				}

				// Inside a 'do', drag-and-drop results left from earlier are cleared, so dragfrom
				// reads as empty and dropaction as 0.
				if (inDlgDo)
				{
					dragFrom = null;
					dropTo = null;
					dropContent = null;
					dropAction = 0;

					inDrag = false;
				}

				ControlsManager.RuleManager rm = getRuleManager();
				// resizePolicy is never RESIZEPOLICY_UNKNOWN, so layoutInvalid is true on the
				// first pass only. The policy is copied into layoutResizePolicy here, and layout()
				// uses the copy. calcInitialDialogSize below reports whether the scale-1.0 size,
				// which includes the visible bars, differs from the previous pass (it always does
				// on the first).
				final boolean layoutInvalid = layoutResizePolicy == RESIZEPOLICY_UNKNOWN;
				final boolean layoutResizePolicyChanged = resizePolicy != layoutResizePolicy;
				layoutResizePolicy = resizePolicy;

				/**
				* Dialog size at initial scale (1.0)
				*/
				boolean layoutSizeChanged = calcInitialDialogSize();

				/**
				* Reset minimum dialog size to default
				*/
				if (layoutSizeChanged)
				{
					// The default minimum is 75% of the unscaled size, rounded up; for example 400
					// x 300 gives 300 x 225. An explicit minwidth or minheight keeps its own
					// value.
					if (!minWidthSet)
						minWidthDefault = (int)Math.ceil(dialogLayout.initialSize.width * 0.75);
					if (!minHeightSet)
						minHeightDefault = (int)Math.ceil(dialogLayout.initialSize.height * 0.75);
				}

				// frmVisible is the frame's real state. activate also counts a frame whose showing
				// is deferred to the first layout, so such a dialog is treated as already shown.
				final boolean frmVisible = frame.isVisible();
				final boolean activate = frmVisible || frameVisibleDeferred;

				// Focus yielding is armed only on the pass that first shows the frame;
				// windowActivated then hands activation back to the dialog deactivated last.
				yieldNextFocus = yieldFocus && !frmVisible;

				boolean isFrameStateMaximized = isFrameStateMaximized();

				// A script-set maximized value goes to the application only when resizing is
				// allowed and enablemaximize and setmaximize are unset or true. Without a script
				// value, and before the first show, the dialog adopts the application's stored
				// maximize state.
				if (maximizedSet)
				{
					/**
					* set 'maximized'
					*/
					if (resizePolicy != RESIZEPOLICY_NONE &&
						(!isSet_enableMaximize || enableMaximize) &&
						(!isSet_setMaximize || setMaximize))
					{
						if (app == null)
							app = getEApplication();
						if (app.getEnableMaximize())
							app.setMaximize(maximized);
					}
				}
				else if (!activate &&
						 (!isSet_enableMaximize || enableMaximize))
				{
					/**
					* update 'maximized' if 'enablemaximize' is NOT 'false'
					*/
					if (app == null)
						app = getEApplication();
					if (app.getEnableMaximize())
						maximized = app.getMaximize();
				}
				// maximizedSet is consumed on every pass, so each script assignment is forwarded
				// to the application at most once.
				maximizedSet = false;

				// With policy none the frame has a fixed size and is never maximized. A frame that
				// is maximized now, or a policy that just changed, forces the size to be
				// recomputed so the frame returns to the script size.
				if (resizePolicy == RESIZEPOLICY_NONE)
				{
					if (frame.isResizable())
						frame.setResizable(false);
					maximized = false;

					if (isFrameStateMaximized ||
						layoutResizePolicyChanged)
						layoutSizeChanged = true;
				}
				else
				{
					if (!frame.isResizable())
						frame.setResizable(true);
				}

				// The session scale factor is read only before the first show; after that, user
				// resizing under policy scale sets fontScaling in layout(). While maximized, only
				// normalFontScaling follows the session value and fontScaling keeps the maximized
				// scale.
				if (!activate)
				{
					/**
					* determine session scaleFactor
					*/
					double scaleFactor;

					if (isSet_enableScaleFactor && !enableScaleFactor)
						scaleFactor = 1.0;
					else
					{
						if (app == null)
							app = getEApplication();

						scaleFactor = app.getSessionScaleFactor();
					}

					if (scaleFactor != normalFontScaling)
					{
						normalFontScaling = scaleFactor;
						if (!isFrameStateMaximized)
							fontScaling = normalFontScaling;

						layoutSizeChanged = true;
					}
				}
				rm.setPopupBoxScaleFactor(fontScaling);

				eloq2swing(inDlgDo);

				/**
				* Update fonts for current scaleFactor
				*/
				menuFontsUpdated = updateFonts(false);

				// layoutChanged or the first pass forces a resize. Otherwise policy layout
				// discards the size change, even one caused by a new scale factor, because there
				// the frame size rules.
				if (layoutChanged)
					layoutSizeChanged = true;
				else if (layoutInvalid)
					layoutSizeChanged = true;
				else if (resizePolicy == RESIZEPOLICY_LAYOUT)
				{
					/**
					* size follows the frame, no resize from script size
					*/
					layoutSizeChanged = false;
				}

				// needPack records that the frame was packed or moved, so its bounds must be
				// checked against the screens.
				boolean needPack = false;

				// Before the first show, or while maximized, the client always takes the script
				// size. After showing, the client only grows to the script size unless width,
				// height or sizeraster were set since the last pass; in that case it takes the
				// script size exactly. For example, with client 500x300, script size 450x350 and
				// no size attribute set, the client becomes 500x350.
				if (layoutSizeChanged)
				{
					/**
					* Dlg size from script
					* scales by fontReference
					*/
					calcNormalScaledDialogSize();
					// The client panel prefers the full scaled size, so scroll bars can reach all
					// of it when the frame is smaller.
					dialogClient.setPreferredSize(dialogLayout.scaledSize);

					boolean resizeClientSize = !activate || isFrameStateMaximized;
					if (resizeClientSize)
					{
						/**
						* Assume Dlg size changed
						* reset scroll (setScroll()) of client
						*/
						frame.resetMinimumSize();
						frameClient.setClientSize(dialogLayout.scaledSize);
					}
					else
					{
						/**
						* Dlg size changed from script after activated (show)
						* assume user resized Dlg bigger (frame big enough)
						* resize client to preferred custom size if bigger
						*/
						Dimension newSize = frameClient.getClientSize();
						// newSize is the cached client Dimension itself; writing into it is
						// harmless because setClientSize invalidates that cache.
						if (!sizeModified)
						{
							if (newSize.width < dialogLayout.scaledSize.width)
							{
								newSize.width = dialogLayout.scaledSize.width;
								resizeClientSize = true;
							}
							if (newSize.height < dialogLayout.scaledSize.height)
							{
								newSize.height = dialogLayout.scaledSize.height;
								resizeClientSize = true;
							}
						}
						else if (newSize.width != dialogLayout.scaledSize.width ||
								 newSize.height != dialogLayout.scaledSize.height)
						{
							newSize = dialogLayout.scaledSize;
							resizeClientSize = true;
						}

						if (resizeClientSize)
						{
							/**
							* reset scroll (setScroll()) of client
							*/
							frame.resetMinimumSize();
							frameClient.setClientSize(newSize);
						}
					}

					// A maximized frame is not packed now. clientPreferredSizeValid stays true, so
					// windowStateChanged can pack to the saved size once the frame is restored.
					needPack = resizeClientSize && !isFrameStateMaximized;
					if (needPack)
					{
						/**
						* mark JScrollPane as NOT ClientPreferredSizeValid before pack
						*/
						frameClient.clientPreferredSizeValid = false;
						frame.pack();
					}
				}
				// sizeModified is consumed here; setWidth, setHeight and setSizeRaster set it
				// again.
				sizeModified = false;

				// A shown dialog with no new x or y only publishes its reference values.
				// Otherwise, unless maximized, setPos places the frame and its bounds are checked
				// against the screens afterwards.
				if (activate && !posModified)
					setSessionReference(rm);
				else if (!isFrameStateMaximized)
				{
					setPos(true);
					posModified = false;
					needPack = true;
				}

				// Moves a frame that extends past the screens back onto them and, if it is still
				// too large, shrinks it.
				if (needPack)
					adjustFrameBoundsIfNecessary();
				// Reset on every pass; set again below only when snapping must wait for the frame
				// to leave the maximized state.
				applySnapDeferred = false;

				// Snapping is applied only when a resizable frame is first shown and both the
				// dialog and the application allow it; a maximized frame defers it until
				// windowStateChanged sees it restored.
				if (!frmVisible &&
					resizePolicy != RESIZEPOLICY_NONE &&
					(!isSet_enableSnap || enableSnap))
				{
					if (app == null)
						app = getEApplication();
					if (app.getEnableSnap())
					{
						if (!isFrameStateMaximized && !maximized)
							applySnap(app);
						else
							applySnapDeferred = true;
					}
				}

				/**
				* set maximized state now, or defer it until the frame is shown
				*/
				if (frmVisible || layoutInvalid)
					setFrameStateMaximized(maximized);
				else
					frameStateDeferred = true;

				rm.requestTopMostWindow(EDialog.this);

				// When the size is about to change, showing is postponed to layout() so the frame
				// appears at its final size; a maximized frame is shown at once.
				// resizeFrameIfTooBig lets that first layout shrink a frame larger than the
				// computed size.
				if (layoutChanged || layoutSizeChanged)
				{
					if (!activate)
					{
						if (maximized)
							activateFrame(false);
						else
						{
							frameVisibleDeferred = true;
							resizeFrameIfTooBig = true;
						}
					}
					else
					{
						// For an already shown dialog, only a change in toolbar or status bar
						// extents allows layout() to shrink the frame.
						if (dialogLayout.initialInsetsChanged)
							resizeFrameIfTooBig = true;
					}

					// fullScale is false while maximized, which means four 5 ms ticks (about 20
					// ms) instead of one before layout runs.
					startResizeTimer(false, !maximized);
				}
				else
				{
					// When nothing changed size and no resize timer is pending, a hidden dialog is
					// shown now.
					if (!activate && !willResize)
						activateFrame(false);
				}

				// An already visible frame is not shown again, but activateFrame still checks the
				// topmost state, queues a focus restore if one is requested, notifies listeners
				// and restarts the timer rule.
				if (frmVisible)
					activateFrame(true);
			}
		};

	/**
	 * Adds the focus control's path to the superclass response under 'focusobj', passed through
	 * return_ID, or removes that entry when getFocusobj returns null.
	 */
	public void swing2eloq(Dlg.Rs.DO doLive)
	{
		super.swing2eloq(doLive);

		if (doLive != null)
		{
			String focus = getFocusobj();
			if (focus != null)
				doLive.cache(this, "focusobj",
							 1,
							 return_ID(focus));
			else
				doLive.uncache(this, "focusobj");
		}
	}

	/**
	* Layout (called on resize)
	* ===========================================================================================
	*/

	private Dimension layoutSize = null;
	/**
	 * True only for a pending resize started by a client resize; under policy scale, layout() then
	 * stores the fontScaling it found as the normal and session scale.
	 */
	private boolean layoutOnResize = false;

	/**
	 * Runs when the resize timer expires, under the cmgr lock taken by onResize. It picks the
	 * preferred pixel size for the applied policy, gives any extra client space to the bars on the
	 * far edges and to the dialog panel, lays out all children, and finally shows a frame whose
	 * showing was deferred.
	 */
	private final void layout()
	{
		final Dimension currentSize = frameClient.getClientSize();
		Dimension preferredSize;
		boolean layoutControls;

		// Switches on layoutResizePolicy, the policy applied by the last eloq2swing pass, so a
		// newly set policy takes effect only after the next update.
		switch (layoutResizePolicy)
		{
		case RESIZEPOLICY_SCALE:
			preferredSize = calcResizePolicy_SCALE(currentSize);
			layoutControls = layoutOnResize;
			break;

		case RESIZEPOLICY_LAYOUT:
			preferredSize = calcResizePolicy_LAYOUT(currentSize);
			layoutControls = false;
			break;

		default:
			// Policy none, and the unknown state, keep the script size and recompute it only when
			// a cached value was invalidated.
			if (!dialogLayout.scaledSizeValid)
				calcScaledDialogSize();
			preferredSize = dialogLayout.scaledSize;

			layoutControls = false;
			break;
		}

		// Excess is the client space beyond the preferred size and is never negative; for example
		// client 520x300 with preferred 500x320 gives 20 and 0. A client smaller than preferred is
		// handled by scroll bars in setScroll instead.
		int width_excess = 0;
		int height_excess = 0;

		if (currentSize.width > preferredSize.width)
			width_excess = currentSize.width - preferredSize.width;
		if (currentSize.height > preferredSize.height)
			height_excess = currentSize.height - preferredSize.height;

		final boolean frmVisible = frame.isVisible();
		final boolean isFrameStateMaximized = isFrameStateMaximized();

		// One-shot shrink after the first show or after bar extents changed: a frame larger than
		// needed is reduced by the excess, and a new resize timer reruns layout instead of laying
		// out now. This is skipped while maximized or just after a snap.
		if (resizeFrameIfTooBig)
		{
			resizeFrameIfTooBig = false;

			if ((width_excess > 0 || height_excess > 0) &&
				(dialogLayout.initialInsetsChanged ||
				 frameVisibleDeferred &&
				 visible &&
				 !frmVisible) &&
				!isFrameStateMaximized &&
				!snapApplied)
			{
				/**
				* shrink frame by the excess size
				* and reset the default minimum frame size
				*/
				Dimension size = frame.getSize();
				int new_width = size.width - width_excess;
				int new_height = size.height - height_excess;
				frame.setSize(new_width, new_height);

				// The frame size has just settled, so the default minimum is recalculated as 75%
				// of the preferred size, rounded up.
				if (!minWidthSet)
					minWidthDefault = (int)Math.ceil(preferredSize.width * 0.75);
				if (!minHeightSet)
					minHeightDefault = (int)Math.ceil(preferredSize.height * 0.75);

				startResizeTimer(false, true);
				return;
			}
		}

		// layoutSize is a scratch Dimension reused for every child layout call below; its values
		// are overwritten before each use.
		if (layoutSize == null)
			layoutSize = new Dimension();
		// The client panel is sized to preferred size plus excess, which is at least the visible
		// client size.
		layoutSize.width = preferredSize.width + width_excess;
		layoutSize.height = preferredSize.height + height_excess;
		dialogClient.setPreferredSize(layoutSize);

		// Refreshes fonts for the current fontScaling; the menu bar is skipped while
		// menuFontsUpdated says it was already updated.
		updateFonts(menuFontsUpdated);

		// Grid and Scaling are fetched once and passed to every bar and to the panel layout, so
		// all children use the same scale.
		final Dimension grid = getLayoutGrid();
		final Scaling scaling = getScaling();

		/**
		* layout ToolBars & Statusbar
		*/
		int west_size = 0;
		int south_size = 0;
		int newsize;

		// top and bottom start as the preferred width and height; each visible bar subtracts its
		// scaled size, leaving the dialog panel's width and height. west_size and south_size sum
		// the bars at positions 0 and 2 and become the panel's x and y offset. For example,
		// preferred 500x400 with a 40 px bar at position 0 and a 30 px bar at position 2 puts the
		// panel at (40,30) with size 460x370.
		int top = preferredSize.width;
		int bottom = preferredSize.height;

		if (toolBars != null)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				ToolBarLayout barLayout = (ToolBarLayout)iterator.next();
				if (barLayout.tb.visible)
				{
					int pos = barLayout.tb.getPositionId();
					switch (pos)
					{
						case 0:
						case 1:
						{
							// A bar's pixel size is cached until invalidated: raster bars use
							// whole grid cells, other bars are rounded from their unscaled size by
							// the current Scaling.
							if (!barLayout.sizeScaledValid)
							{
								if (barLayout.tb.useRasterSize)
									barLayout.sizeScaled = barLayout.size * grid.width;
								else
									barLayout.sizeScaled = (int)Math.round(barLayout.size * scaling.x);

								barLayout.sizeScaledValid = true;
							}

							top -= barLayout.sizeScaled;

							if (pos == 0)
								west_size += barLayout.sizeScaled;

							break;
						}
						default:
						{
							if (!barLayout.sizeScaledValid)
							{
								if (barLayout.tb.useRasterSize)
									barLayout.sizeScaled = barLayout.size * grid.height;
								else
									barLayout.sizeScaled = (int)Math.round(barLayout.size * scaling.y);

								barLayout.sizeScaledValid = true;
							}

							bottom -= barLayout.sizeScaled;

							if (pos == 2)
								south_size += barLayout.sizeScaled;

							break;
						}
					}
				}
			}
		}

		// excess that goes to the DialogPanel (dropped if a bar takes it)
		int panel_width_excess = width_excess;
		// Excess that the dialog panel receives; it drops to zero once a bar on the far side, or
		// the status bar, takes it.
		int panel_height_excess = height_excess;

		// The second pass places bars in list order from the inside out. Each position-0 bar goes
		// one bar width further left than the previous one, and each position-1 bar starts at the
		// current right edge. tb_client_width and tb_client_height grow with each bar, so later
		// bars span the earlier ones.
		int tb_west = west_size;
		int tb_south = south_size;
		int tb_client_width = top;
		int tb_client_height = bottom;

		if (toolBars != null)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				ToolBarLayout barLayout = (ToolBarLayout)iterator.next();
				if (barLayout.tb.visible)
				{
					int pos = barLayout.tb.getPositionId();
					int tb_x, tb_y, tb_width, tb_height;

					switch (pos)
					{
						case 0:
						case 1:
						{
							tb_y = tb_south;
							tb_height = tb_client_height;
							tb_width = barLayout.sizeScaled;

							if (pos == 0)
							{
								tb_west -= tb_width;
								tb_x = tb_west;
							}
							else
							{
								tb_x = tb_west + tb_client_width;
								// Once a position-1 bar exists the panel gets no horizontal
								// excess; the stretch check below gives it to the bar that reaches
								// the preferred right edge.
								panel_width_excess = 0;
							}
							tb_client_width += tb_width;

							break;
						}
						default:
						{
							tb_x = tb_west;
							tb_width = tb_client_width;
							tb_height = barLayout.sizeScaled;

							if (pos == 2)
							{
								tb_south -= tb_height;
								tb_y = tb_south;
							}
							else
							{
								tb_y = tb_south + tb_client_height;
								// Likewise, once a position-3 bar exists the panel gets no
								// vertical excess.
								panel_height_excess = 0;
							}
							tb_client_height += tb_height;

							break;
						}
					}

					// A bar whose far edge lies exactly on the preferred right or bottom edge is
					// stretched by the excess, so it reaches the real client edge.
					if (tb_x + tb_width == preferredSize.width)
						tb_width += width_excess;
					if (tb_y + tb_height == preferredSize.height)
						tb_height += height_excess;

					/**
					* setBounds of component and layout children (layout of control)
					*/
					barLayout.tb.getPeer().setBounds(tb_x, tb_y, tb_width, tb_height);
					// Each bar lays out its own children against its pixel size, handed over
					// through the shared layoutSize.
					layoutSize.width = tb_width;
					layoutSize.height = tb_height;
					barLayout.tb.layout(layoutSize, grid, scaling);
				}
			}
		}

		// The status bar sits directly under the dialog panel, between the offsets of the side
		// bars. It absorbs the vertical excess by growing taller, so the panel then gets none.
		if (statusBar != null && statusBar.sb.visible)
		{
			if (!statusBar.sizeScaledValid)
			{
				if (statusBar.sb.useRasterSize)
					statusBar.sizeScaled = statusBar.size * grid.height;
				else
					statusBar.sizeScaled = (int)Math.round(statusBar.size * scaling.y);

				statusBar.sizeScaledValid = true;
			}

			newsize = statusBar.sizeScaled;
			bottom -= newsize;
			newsize += panel_height_excess;
			panel_height_excess = 0;

			/**
			* setBounds of StatusBar (layout of control)
			*/
			statusBar.sb.getPeer().setBounds(west_size, south_size + bottom, top + panel_width_excess, newsize);
			layoutSize.width = top;
			layoutSize.height = statusBar.sizeScaled;
			statusBar.sb.layout(layoutSize, grid, scaling);
		}
		// The panel fills the remaining area, offset by the bars at positions 0 and 2.
		dialogPanel.setBounds(west_size, south_size, top + panel_width_excess, bottom + panel_height_excess);

		/**
		* layout of this control
		*/
		layoutSize.width = top;
		layoutSize.height = bottom;
		// The panel's controls are laid out against the panel size without the excess.
		super.layout(layoutSize, grid, scaling);

		/**
		* set scrollbars (maxima & visibility) if client is bigger
		*/
		frameClient.setScroll(preferredSize, grid);

		// Shows a frame whose showing eloq2swing_exec postponed, now that its size is final; a
		// dialog hidden in the meantime stays hidden.
		if (frameVisibleDeferred)
		{
			frameVisibleDeferred = false;
			if (visible && !frmVisible)
				activateFrame(false);
		}

		// After a user resize under policy scale, the chosen fontScaling becomes the dialog's
		// normal scale. For the top dialog, when not maximized and when enablescalefactor and
		// setscalefactor allow it, it also becomes the session scale factor that dialogs read
		// before their first show.
		if (layoutControls)
		{
			ControlsManager.RuleManager rm = getRuleManager();
			if (rm.isTopDialog(this))
			{
				rm.setPopupBoxScaleFactor(fontScaling);
				if (!isFrameStateMaximized &&
					(!isSet_enableScaleFactor || enableScaleFactor) &&
					(!isSet_setScaleFactor || setScaleFactor))
					getEApplication().setSessionScaleFactor(fontScaling);
			}
			if (!isFrameStateMaximized)
				normalFontScaling = fontScaling;
		}

		// Repaints and revalidates only when children or bars changed, then clears both one-shot
		// flags for the next pass.
		if (layoutChanged)
		{
			dialogClient.repaint();
			dialogClient.revalidate();
		}
		layoutChanged = false;
		layoutOnResize = false;
	}

	/**
	* Layout Dialog size (in pixel)
	* ===========================================================================================
	*/

	/**
	* Map Dialog size to scale 1.0
	*/
	private final boolean calcInitialDialogSize()
	{
		// Computes the dialog size at scale 1.0 in pixels: width and height (multiplied by the
		// initial grid when useRasterSize) plus each visible bar's unscaled extent. The per-side
		// bar extents are recorded as initialInsets. scaling and layoutGrid hold the 1.0 values
		// only during this call and are cleared at the end, so later getters rebuild them. For
		// example, width 40 and height 20 in raster units with an 8x18 initial grid give 320x360;
		// a visible raster status bar of height 1 adds 18.
		final Dimension grid = getInitialGrid();

		layoutFontReference = fontReference;
		layoutGrid = grid;
		scaling = new Scaling(1, 1);

		int preferred_width = width;
		int preferred_height = height;
		int top, left, bottom, right;
		int newsize;

		top = left = bottom = right = 0;

		if (useRasterSize)
		{
			preferred_width *= grid.width;
			preferred_height *= grid.height;
		}

		if (statusBar != null &&
			statusBar.sb.visible)
		{
			// The bar's own height is saved unscaled in size, in grid rows or pixels according to
			// its useRasterSize, so its scaled size can be rebuilt from it later.
			newsize = statusBar.sb.getHeight();

			statusBar.size = newsize;
			statusBar.sizeScaledValid = false;

			if (statusBar.sb.useRasterSize)
				newsize *= grid.height;

			preferred_height += newsize;

			bottom += newsize;
		}

		if (toolBars != null)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				ToolBarLayout barLayout = (ToolBarLayout)iterator.next();
				if (barLayout.tb.visible)
				{
					// Positions 0 and 1 add width (0 as left inset, 1 as right). Every other
					// position adds height, with 2 counted as the top inset and the rest as the
					// bottom.
					int pos = barLayout.tb.getPositionId();
					switch (pos)
					{
						case 0:
						case 1:
						{
							newsize = barLayout.tb.getWidth();

							barLayout.size = newsize;
							barLayout.sizeScaledValid = false;

							if (barLayout.tb.useRasterSize)
								newsize *= grid.width;

							preferred_width += newsize;

							if (pos == 0)
								left += newsize;
							else
								right += newsize;

							break;
						}
						default:
						{
							newsize = barLayout.tb.getHeight();

							barLayout.size = newsize;
							barLayout.sizeScaledValid = false;

							if (barLayout.tb.useRasterSize)
								newsize *= grid.height;

							preferred_height += newsize;

							if (pos == 2)
								top += newsize;
							else
								bottom += newsize;

							break;
						}
					}
				}
			}
		}

		// dialogLayout is created on the first call and reused; its Dimension and Insets objects
		// are updated in place.
		if (dialogLayout == null)
			dialogLayout = new DialogLayout();

		final boolean initialSizeChanged;

		if (dialogLayout.initialSize == null)
		{
			initialSizeChanged = true;
			dialogLayout.initialSize = new Dimension(preferred_width, preferred_height);
		}
		else
		{
			initialSizeChanged = preferred_width != dialogLayout.initialSize.width ||
								 preferred_height != dialogLayout.initialSize.height;

			if (initialSizeChanged)
			{
				dialogLayout.initialSize.width = preferred_width;
				dialogLayout.initialSize.height = preferred_height;
			}
		}

		if (dialogLayout.initialInsets == null)
		{
			dialogLayout.initialInsetsChanged = true;
			dialogLayout.initialInsets = new Insets(top, left, bottom, right);
		}
		else
		{
			// initialInsetsChanged tells eloq2swing_exec and layout() that bars appeared, vanished
			// or changed size, which allows the one-shot frame shrink.
			dialogLayout.initialInsetsChanged = top != dialogLayout.initialInsets.top ||
											    left != dialogLayout.initialInsets.left ||
											    bottom != dialogLayout.initialInsets.bottom ||
											    right != dialogLayout.initialInsets.right;

			if (dialogLayout.initialInsetsChanged)
			{
				dialogLayout.initialInsets.top = top;
				dialogLayout.initialInsets.left = left;
				dialogLayout.initialInsets.bottom = bottom;
				dialogLayout.initialInsets.right = right;
			}
		}

		// A new initial size invalidates the scaled size and the bar overhead, which
		// calcScaledDialogSize rebuilds on demand.
		dialogLayout.scaledSizeValid = false;
		dialogLayout.scaledBarOverheadValid = false;

		scaling = null;
		layoutGrid = null;

		return initialSizeChanged;
	}

	/**
	* Calculate Dialog size using layoutFontReference && layoutGrid (result in pixel)
	*/
	private final void calcScaledDialogSize()
	{
		// Converts width and height to pixels for the current font: whole grid cells when
		// useRasterSize, otherwise rounded through Scaling; the scaled bar overhead is then added.
		// The result stays cached in dialogLayout.scaledSize until scaledSizeValid is cleared. For
		// example, width 40 in raster units with a 10 px grid gives 400, and a 30 px position-0
		// bar makes it 430.
		if (dialogLayout.scaledSizeValid)
			return;

		int scaled_width = width;
		int scaled_height = height;

		if (useRasterSize)
		{
			final Dimension grid = getLayoutGrid();

			scaled_width *= grid.width;
			scaled_height *= grid.height;
		}
		else
		{
			final Scaling sc = getScaling();

			scaled_width = (int)Math.round(scaled_width * sc.x);
			scaled_height = (int)Math.round(scaled_height * sc.y);
		}

		if (!dialogLayout.scaledBarOverheadValid)
			calcScaledBarOverhead();

		scaled_width += dialogLayout.scaledBarOverhead.width;
		scaled_height += dialogLayout.scaledBarOverhead.height;

		if (dialogLayout.scaledSize == null)
			dialogLayout.scaledSize = new Dimension(scaled_width, scaled_height);
		else
		{
			dialogLayout.scaledSize.width = scaled_width;
			dialogLayout.scaledSize.height = scaled_height;
		}

		dialogLayout.scaledSizeValid = true;
	}

	/**
	* Calculate scaled Dialog size using normalFontScaling
	*/
	private final void calcNormalScaledDialogSize()
	{
		// While maximized, fontScaling may differ from normalFontScaling. To size the restored
		// frame, fontScaling is swapped to the normal scale, scaling, layoutGrid and the size
		// flags are cleared so they are rebuilt, and afterwards the old value is restored and
		// everything is invalidated again so the next layout uses the maximized scale.
		double save = 0;
		final boolean restore =
			isFrameStateMaximized() &&
			fontScaling != normalFontScaling;

		if (restore)
		{
			save = fontScaling;
			fontScaling = normalFontScaling;

			dialogLayout.scaledSizeValid = false;
			dialogLayout.scaledBarOverheadValid = false;

			scaling = null;
			layoutGrid = null;
		}
		calcScaledDialogSize();

		if (restore)
		{
			fontScaling = save;

			dialogLayout.scaledSizeValid = false;
			invalidateScaledBarSizes();

			scaling = null;
			layoutGrid = null;
		}
	}

	/**
	* Calculate StatusBar & Toolbars overhead
	*/
	private final void calcScaledBarOverhead()
	{
		// Sums the scaled extents of all visible bars into scaledBarOverhead: positions 0 and 1
		// add to the width, the status bar and every other position add to the height. Grid and
		// Scaling are fetched only when a bar needs them. Each bar's sizeScaled is refreshed and
		// marked valid along the way, so layout() can reuse it.
		if (dialogLayout.scaledBarOverheadValid)
			return;

		Dimension grid = null;
		Scaling scaling = null;
		int width = 0;
		int height = 0;

		if (statusBar != null &&
			statusBar.sb.visible)
		{
			if (statusBar.sb.useRasterSize)
			{
				if (grid == null)
					grid = getLayoutGrid();
				statusBar.sizeScaled = statusBar.size * grid.height;
			}
			else
			{
				if (scaling == null)
					scaling = getScaling();
				statusBar.sizeScaled = (int)Math.round(statusBar.size * scaling.y);
			}
			statusBar.sizeScaledValid = true;

			height += statusBar.sizeScaled;
		}

		if (toolBars != null)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				ToolBarLayout barLayout = (ToolBarLayout)iterator.next();
				if (barLayout.tb.visible)
				{
					int pos = barLayout.tb.getPositionId();
					switch (pos)
					{
						case 0:
						case 1:
						{
							if (barLayout.tb.useRasterSize)
							{
								if (grid == null)
									grid = getLayoutGrid();
								barLayout.sizeScaled = barLayout.size * grid.width;
							}
							else
							{
								if (scaling == null)
									scaling = getScaling();
								barLayout.sizeScaled = (int)Math.round(barLayout.size * scaling.x);
							}
							barLayout.sizeScaledValid = true;

							width += barLayout.sizeScaled;
							break;
						}
						default:
						{
							if (barLayout.tb.useRasterSize)
							{
								if (grid == null)
									grid = getLayoutGrid();
								barLayout.sizeScaled = barLayout.size * grid.height;
							}
							else
							{
								if (scaling == null)
									scaling = getScaling();
								barLayout.sizeScaled = (int)Math.round(barLayout.size * scaling.y);
							}
							barLayout.sizeScaledValid = true;

							height += barLayout.sizeScaled;
							break;
						}
					}
				}
			}
		}

		if (dialogLayout.scaledBarOverhead == null)
			dialogLayout.scaledBarOverhead = new Dimension(width, height);
		else
		{
			dialogLayout.scaledBarOverhead.width = width;
			dialogLayout.scaledBarOverhead.height = height;
		}

		dialogLayout.scaledBarOverheadValid = true;
	}

	/**
	 * Forces every bar's pixel size and the total overhead to be recomputed on next use; needed
	 * whenever fontScaling changes.
	 */
	private final void invalidateScaledBarSizes()
	{
		if (statusBar != null)
			statusBar.sizeScaledValid = false;

		if (toolBars != null)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				ToolBarLayout barLayout = (ToolBarLayout)iterator.next();
				barLayout.sizeScaledValid = false;
			}
		}

		dialogLayout.scaledBarOverheadValid = false;
	}

	/**
	* Resize Policy SCALE
	*/
	private final Dimension calcResizePolicy_SCALE(Dimension size)
	{
		// Finds the largest font whose scaled dialog fits the given client size. At exactly the
		// initial size it returns to scale 1 directly. Otherwise it estimates a starting font size
		// from the height the dialog would have, then lowers it one step at a time until the
		// scaled size fits within the client size plus the overlap allowance, stopping at size 6.
		final Dimension initialSize = dialogLayout.initialSize;

		final int w = size.width - initialSize.width;
		final int h = size.height - initialSize.height;

		if (w == 0 && h == 0)
		{
			dialogLayout.scaledSize.width = initialSize.width;
			dialogLayout.scaledSize.height = initialSize.height;
			dialogLayout.scaledSizeValid = true;

			/**
			* Same size as initial size
			* SCALE back to 1.0
			*/
			invalidateScaledBarSizes();

			fontScaling = 1;
			scaling = null;
			layoutGrid = null;
		}
		else
		{
			double h_scaled;
			// h_scaled picks the limiting dimension. If the dialog grew at least as much in width
			// as in height, the actual height limits; otherwise the height in proportion to the
			// new width does. For an initial size of 400x300, a resize to 600x350 (w 200, h 50)
			// uses 350, and a resize to 420x500 uses 420*300/400 = 315.
			if (h <= w)
				h_scaled = size.height;
			else
			{
				double proportion = (double)size.width * initialSize.height;
				proportion /= initialSize.width;
				h_scaled = proportion;
			}

			final Dimension initialGrid = getInitialGrid();
			// Converts that height into a grid row height in proportion to the initial grid; 315
			// px against an initial 300 px with an initial grid height of 18 gives ceil(18.9) =
			// 19.
			final int h_grid = (int)Math.ceil(h_scaled * initialGrid.height / initialSize.height);

			final int MIN_FONTSIZE = 6;
		
			// The first font size tried is four less than the row height, the same 4 that
			// GRID_INSETS_H adds to the character height in getInitialGrid.
			int size_test = h_grid - 4;
			// The overlap allowances let the scaled dialog exceed the client by w_overlap and
			// h_overlap pixels and still count as fitting.
			int scaled_test_w = size.width + getWOverlap();
			int scaled_test_h = size.height + getHOverlap();

			/**
			* decrease font size until the scaled dialog fits
			*/
			do
			{
				// If the estimate is already below 6, size 6 is tried once and the loop then ends
				// even when the dialog still does not fit; fontScaling keeps that last value.
				if (size_test < MIN_FONTSIZE)
					size_test = MIN_FONTSIZE;

				fontScaling = fontReference.getFontScaling(size_test);
				scaling = null;
				layoutGrid = null;

				dialogLayout.scaledSizeValid = false;
				dialogLayout.scaledBarOverheadValid = false;
				calcScaledDialogSize();

				if ((scaled_test_w >= dialogLayout.scaledSize.width) &&
					(scaled_test_h >= dialogLayout.scaledSize.height))
					break;
			} while (--size_test >= MIN_FONTSIZE);
		}

		return dialogLayout.scaledSize;
	}

	/**
	* Resize Policy 'LAYOUT'
	*/
	private final Dimension calcResizePolicy_LAYOUT(Dimension size)
	{
		// Under policy layout the frame size is taken as given. The client size minus the bar
		// overhead is written back into width and height, rounded to grid cells for raster sizes
		// or to unscaled pixels otherwise, so the script reads the user's size. While maximized,
		// width and height stay unchanged. The client size itself is returned untouched. For
		// example, client 830x460 with 30 px of side bars and a 10x20 grid gives width 80 and
		// height 23.
		if (!isFrameStateMaximized())
		{
			width = size.width;
			height = size.height;

			if (!dialogLayout.scaledBarOverheadValid)
				calcScaledBarOverhead();

			width -= dialogLayout.scaledBarOverhead.width;
			height -= dialogLayout.scaledBarOverhead.height;

			if (useRasterSize)
			{
				final Dimension grid = getLayoutGrid();

				width = (int)Math.round((double)width / grid.width);
				height = (int)Math.round((double)height / grid.height);
			}
			else
			{
				final Scaling sc = getScaling();

				width = (int)Math.round(width / sc.x);
				height = (int)Math.round(height / sc.y);
			}
		}

		return size;
	}

	/**
	 * Current font scale used for layout, where 1 means the initial size. normalFontScaling keeps
	 * the scale of the non-maximized frame so it can be used again after a maximize.
	 */
	private double fontScaling = 1;
	private double normalFontScaling = 1;

	public double getFontScaling()
	{ return fontScaling; }

	/**
	 * Updates control fonts for the current scale, then, unless menuonly is true, the menu bar
	 * fonts, but only when the first FontReference.updateFonts call returned true. The menu bar is
	 * revalidated whenever one exists. Returns true only when the menu font update ran and
	 * returned true.
	 */
	private final boolean updateFonts(boolean menuonly)
	{
		boolean update_menufonts = FontReference.updateFonts(this, false);

		if (menuBar != null)
		{
			boolean updated = false;

			if (update_menufonts && !menuonly)
				updated = FontReference.updateFonts(this, true);

			((JMenuBar)menuBar.getPeer()).revalidate();
			return updated;
		}

		return false;
	}

	/**
	 * Updates only the menu bar fonts and revalidates the bar when that update returned true. It
	 * always returns true, so its caller's check depends only on frameResized.
	 */
	private final boolean updateMenuFonts()
	{
		if (menuBar != null)
			if (FontReference.updateFonts(this, true))
				((JMenuBar)menuBar.getPeer()).revalidate();
		return true;
	}

	/**
	 * True after this round already refreshed the menu bar fonts, so layout() and
	 * FrameClient.componentResized skip doing it again.
	 */
	private boolean menuFontsUpdated = false;

	/**
	 * Cached layout values: the grid cell at scale 1.0, the grid cell for the current font, and
	 * their ratio. All are dropped when fontReference is replaced.
	 */
	private FontReference layoutFontReference = null;
	private Scaling scaling = null;
	private Dimension initialGrid = null;
	private Dimension layoutGrid = null;

	// Raster (Kanten) für Größen- und Positionsberechnungen
	public static final int GRID_INSETS_W = 1;
	public static final int GRID_INSETS_H = 4;

	/**
	 * Every getter below calls this first. The comparison is by reference, so assigning a
	 * different FontReference object is what invalidates the caches.
	 */
	private final void checkCachedLayoutProperties()
	{
		// release cached values if the font reference changed
		if (layoutFontReference != fontReference)
		{
			layoutFontReference = fontReference;

			scaling = null;
			initialGrid = null;
			layoutGrid = null;
		}
	}

	/**
	 * Ratio of the current grid cell to the initial grid cell on each axis, exactly 1 when they
	 * are equal; grids of 12x24 over 10x20 give 1.2 x 1.2. Cached until a caller nulls scaling.
	 */
	public Scaling getScaling()
	{
		checkCachedLayoutProperties();

		if (scaling == null)
		{
			final Dimension grid = getLayoutGrid();
			final Dimension initialGrid = getInitialGrid();

			double x, y;

			if (grid.width == initialGrid.width)
				x = 1;
			else
				x = (double)grid.width / initialGrid.width;

			if (grid.height == initialGrid.height)
				y = 1;
			else
				y = (double)grid.height / initialGrid.height;

			scaling = new Scaling(x, y);
		}

		return scaling;
	}
			
	/**
	 * Reference cell for scale 1.0: the size of 'X' returned by fontReference.getCharSize with
	 * argument 1, plus GRID_INSETS_W and GRID_INSETS_H. Used for the unscaled size and for raster
	 * positions.
	 */
	public final Dimension getInitialGrid()
	{
		checkCachedLayoutProperties();

		if (initialGrid == null)
		{
			initialGrid = fontReference.getCharSize(1, 'X');
			initialGrid.width += GRID_INSETS_W;
			initialGrid.height += GRID_INSETS_H;
		}
		return initialGrid;
	}

	/**
	 * Cell size for the current font state, measured with the dialog passed to getCharSize, plus
	 * the same insets. Code that changes fontScaling nulls layoutGrid so it is measured again.
	 */
	public Dimension getLayoutGrid()
	{
		checkCachedLayoutProperties();

		if (layoutGrid == null)
		{
			layoutGrid = fontReference.getCharSize(this, 'X');
			layoutGrid.width += GRID_INSETS_W;
			layoutGrid.height += GRID_INSETS_H;
		}
		return layoutGrid;
	}

	public FontReference getDialogFont()
	{ return fontReference; }

	private ControlsManager cmgr = null;

	public void setControlsManager(ControlsManager cmgr)
	{ this.cmgr = cmgr; }

	public ControlsManager getControlsManager()
	{ return cmgr; }

	/**
	 * Returns null until setControlsManager is called. Callers here use the result directly, so a
	 * controls manager must be set before any event or update reaches the dialog.
	 */
	public ControlsManager.RuleManager getRuleManager()
	{
		return (cmgr != null) ? cmgr.getRuleManager() : null;
	}

	private int status = STATUS_INPUT;
	public static final int STATUS_INPUT = 0;
	public static final int STATUS_WAIT = 1;

	/**
	 * While a 'do' is running (doAttrSet), a wait request is turned into STATUS_INPUT. Any value
	 * other than STATUS_WAIT shows the default cursor.
	 */
	public final void setStatus(int status)
	{
		if (doAttrSet)
			status = STATUS_INPUT;

		this.status = status;

		switch (status)
		{
			case STATUS_WAIT:
				setCursor(Cursor.WAIT_CURSOR);
				break;

			default:
				setCursor(Cursor.DEFAULT_CURSOR);
				break;
		}
	}

	public final int getStatus()
	{ return status; }

	/**
	 * The runnable reads frame into a local when it runs, so nothing happens if dispose has nulled
	 * frame by then.
	 */
	private final void setCursor(final int cursor)
	{
		SafeRunnable.execute(new SafeRunnable()
		{
			public void runSafe()
			{
				JFrame frm = frame;
				if (frm != null)
					frm.setCursor(new Cursor(cursor));
			}
		});
	}

	/**
	 * Sticky until the timer fires: any request with show true within the 10 ms window also
	 * de-iconifies the frame.
	 */
	boolean windowToFront_show = false;
	private static final int WINDOW_TO_FRONT_TIMEOUT = 10;

	/**
	 * Coalesces requests: repeated calls restart one 10 ms single-shot timer, and
	 * WindowToFrontTimer brings the frame forward once.
	 */
	public final void windowToFront(boolean show)
	{
		if (show)
			windowToFront_show = true;
		startWindowToFrontTimer();
	}

	/**
	 * With cancel set, the notification also goes to all dialogs through the rule manager. This
	 * dialog fires its rule at once only inside a 'do'; otherwise the notification stays pending
	 * for processPendingNotification.
	 */
	public final void onNotify(String notify, String attribute, boolean cancel)
	{
		ControlsManager.RuleManager rm = getRuleManager();

		if (cancel)
			rm.notifyAllDialogs(this, notify, attribute);

		if (setNotification(notify, attribute, cancel))
			if (inDlgDo)
				rm.fireRule(this, false);
	}

	/**
	 * Looks up the rule bound to the notification id. When one is found and it is not RULE_NONE,
	 * the rule, the message and the keep flag are stored and true is returned. An id with no entry
	 * leaves any earlier pending notification untouched.
	 */
	public final boolean setNotification(String notify, String attribute, boolean keep)
	{
		if (notifyMap != null)
		{
			Object obj = notifyMap.get(notify);
			if (obj != null)
			{
				notifyRule = ((Integer)obj).intValue();
				if (notifyRule != AbstractControl.RULE_NONE)
				{
					notifyMessage = attribute;
					notifyAll = keep;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fires a notification stored while no 'do' was running; processRule reads its rule and
	 * message during the firing.
	 */
	public final boolean processPendingNotification()
	{
		if (notifyRule != AbstractControl.RULE_NONE &&
			notifyMessage != null)
		{
			getRuleManager().fireRule(this, false);
			return true;
		}
		return false;
	}

	/**
	 * Clears a pending notification unless it was stored with keep set; such a notification
	 * survives hiding and is cleared only when processRule consumes it.
	 */
	public final void cancelPendingNotification()
	{
		if (!notifyAll)
		{
			notifyRule = AbstractControl.RULE_NONE;
			notifyMessage = null;
			notifyAll = false;
		}
	}

	private Timer windowToFrontTimer = null;

	private final void startWindowToFrontTimer()
	{
		if (windowToFrontTimer != null)
			windowToFrontTimer.restart();
		else
		{
			windowToFrontTimer = new Timer(WINDOW_TO_FRONT_TIMEOUT, new WindowToFrontTimer());
			windowToFrontTimer.setRepeats(false);
			windowToFrontTimer.start();
		}
	}

	/**
	 * Reads and clears the show flag first, then acts only if the dialog has not been disposed.
	 * toFront is skipped for an already active frame, and only the ICONIFIED bit is removed, so a
	 * maximized state is kept.
	 */
	private final class WindowToFrontTimer implements ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			final boolean show = windowToFront_show;
			windowToFront_show = false;
			if (windowToFrontTimer != null)
			{
				final JFrame frm = frame;
				if (frm != null)
				{
					if (!frm.isActive())
						frm.toFront();

					if (show &&
						((frm.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED))
							frm.setExtendedState(frm.getExtendedState() & ~JFrame.ICONIFIED);
				}
			}
		}
	}

	/**
	 * Remembers the dialog deactivated last, but only until already queued events have run: set
	 * stores it and queues run, which clears it. While a dialog is held, further set calls are
	 * ignored, so the first deactivation in a burst wins.
	 */
	static class LastDeactivated implements Runnable
	{
		private EDialog d = null;

		public void set(EDialog dialog)
		{
			if (d == null)
			{
				d = dialog;
				SwingUtilities.invokeLater(LastDeactivated.this);
			}
		}
		
		/**
		 * A dialog may yield only to a dialog that has a different controls manager.
		 */
		public boolean canYield(EDialog dialog)
		{
			return d != null && dialog.getControlsManager() != d.getControlsManager();
		}
	
		public void activate()
		{
			if (d != null)
				d.windowToFront(false);
		}
		
		public void run()
		{ d = null; }
	}

	/**
	 * Shared by all dialogs, so activation can be handed across dialogs.
	 */
	private static LastDeactivated lastDeactivated = new LastDeactivated();

	/**
	* WinListener
	* ===========================================================================================
	*/
	private static final int STATE_CHANGED_TIMEOUT = 100;

	public final void windowOpened(WindowEvent e)
	{}

	/**
	 * The frame uses DO_NOTHING_ON_CLOSE, so the close button never closes it directly. It fires
	 * the dialog's rule when one is set and this is the top dialog; otherwise it beeps.
	 */
	public final void windowClosing(WindowEvent e)
	{
		ControlsManager.RuleManager rm = getRuleManager();

		if (rule == AbstractControl.RULE_NONE ||
			!rm.isTopDialog(this))
			frame.getToolkit().beep();
		else
		{
			rm.cancelOverride();
			rm.fireRule(this);
		}
	}

	public final void windowClosed(WindowEvent e)
	{}

	/**
	 * On activation this dialog becomes the top window for type-ahead and the top dialog for the
	 * rule manager, and a pending focus restore is queued. A dialog armed to yield hands
	 * activation back, once, to the dialog of another controls manager that was deactivated last.
	 */
	public final void windowActivated(WindowEvent e)
	{
		ControlsManager.RuleManager rm = getRuleManager();

		ESystem.typeAhead.setTopWindow(frame, rm);

		rm.setTopDialog(this);
		rm.validateTopMostWindow();

		if (eloq2swing_setFocus && frameFocused)
			restoreFocus.schedule();

		if (yieldNextFocus && lastDeactivated.canYield(this))
		{
			yieldNextFocus = false;
			lastDeactivated.activate();
		}
	}

	/**
	 * Records this dialog so a dialog activated next can hand activation back to it.
	 */
	public final void windowDeactivated(WindowEvent e)
	{ lastDeactivated.set(this); }

	public final void windowIconified(WindowEvent e)
	{}

	public final void windowDeiconified(WindowEvent e)
	{}

	/**
	 * frameFocused gates RestoreFocus, so focus is restored only once the frame actually holds
	 * focus.
	 */
	public void windowGainedFocus(WindowEvent e)
	{
		frameFocused = true;
		if (eloq2swing_setFocus)
			restoreFocus.schedule();
	}

	public void windowLostFocus(WindowEvent e)
	{ frameFocused = false; }

	/**
	 * Also called directly with null from FrameClient.componentResized while a programmatic state
	 * change is pending, so e is never read. It records the new maximize state, forwards it to the
	 * application for the top dialog when allowed, and on restore applies the pack, position and
	 * snap that were held back while maximized.
	 */
	public final void windowStateChanged(WindowEvent e)
	{
		EApplication app = null;

		// Stopping the timer clears isStateChangedPending, so the componentResized path does not
		// call this a second time for the same change.
		stopStateChangedTimer();

		maximized = isFrameStateMaximized();
		if (layoutResizePolicy != RESIZEPOLICY_NONE &&
			(!isSet_enableMaximize || enableMaximize) &&
			(!isSet_setMaximize || setMaximize) &&
			(getRuleManager()).isTopDialog(this))
		{
			app = getEApplication();
			if (app.getEnableMaximize())
				app.setMaximize(maximized);
		}

		if (!maximized)
		{
			boolean needPack = false;

			// clientPreferredSizeValid is still true when eloq2swing_exec skipped packing because
			// the frame was maximized; the saved size is applied now.
			if (frameClient.clientPreferredSizeValid)
			{
				frameClient.setPreferredSize(frameClient.clientPreferredSize);

				frameClient.clientPreferredSizeValid = false;
				frame.pack();
				needPack = true;
			}

			if (posModified)
			{
				setPos(false);
				posModified = false;
				needPack = true;
			}

			if (needPack)
				adjustFrameBoundsIfNecessary();

			if (applySnapDeferred)
			{
				applySnapDeferred = false;
				if (app == null)
					app = getEApplication();
				if (app.getEnableSnap())
					applySnap(app);
			}
		}
	}

	private Timer stateChangedTimer = null;
	private boolean isStateChangedPending = false;

	/**
	 * Marks a state change made by setFrameStateMaximized as pending for 100 ms. If a frame resize
	 * arrives first, FrameClient.componentResized calls windowStateChanged itself.
	 */
	private final void startStateChangedTimer()
	{
		if (stateChangedTimer == null)
		{
			stateChangedTimer = new Timer(STATE_CHANGED_TIMEOUT, new StateChangedTimer());
			stateChangedTimer.setRepeats(false);
			stateChangedTimer.start();
		}
		else
			stateChangedTimer.restart();
		isStateChangedPending = true;
	}

	private final void stopStateChangedTimer()
	{
		if (stateChangedTimer != null)
			stateChangedTimer.stop();
		isStateChangedPending = false;
	}

	private final class StateChangedTimer implements ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{ isStateChangedPending = false; }
	}

	/**
	* ComponentListener
	* ===========================================================================================
	*/

	public final void componentShown(ComponentEvent e)
	{
		// While the frame is shown, a toolkit-wide listener sees every key, mouse and input-method
		// event, so eventDispatched can swallow input for this frame while events are not allowed.
		// A maximize deferred by eloq2swing_exec is applied now, one event later.
		JFrame frm = frame;
		if (frm != null)
		{
			frm.getToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK |
													   AWTEvent.MOUSE_EVENT_MASK |
													   AWTEvent.INPUT_METHOD_EVENT_MASK);
			if (frameStateDeferred)
				frameStateMaximized.setDeferred(maximized);
		}
	}

	public final void componentHidden(ComponentEvent e)
	{
		// The toolkit listener is needed only while the frame is shown.
		JFrame frm = frame;
		if (frm != null)
			frm.getToolkit().removeAWTEventListener(this);
	}

	public final void componentMoved(ComponentEvent e)
	{
		// Each move restarts a 50 ms timer; the dialog stays locked in the controls manager until
		// onMove has recorded the new offset.
		startMoveTimer();

		// For 100 ms after a snap, the frame is held at the snapped bounds. A later move, when no
		// snap is deferred and the frame is not maximized, drops the snap and reports snap 0 to
		// the application when enablesnap and setsnap allow it.
		if (snapApplied)
		{
			if (snapBounds != null &&
				!frame.getBounds().equals(snapBounds))
				frame.setBounds(snapBounds);

			startSnapTimer();
		}
		else if (snapBounds != null &&
				 !applySnapDeferred &&
				 !isFrameStateMaximized())
		{
			snapBounds = null;
			if ((!isSet_enableSnap || enableSnap) &&
				(!isSet_setSnap || setSnap))
				getEApplication().setSnap(0);
		}
	}

	/**
	 * Set by frame resizes and cleared by FrameClient.componentResized; it tells a frame resize
	 * apart from a client-only resize.
	 */
	private boolean frameResized = false;
	private static final int MOVE_TIMEOUT = 50;
	private static final int RESIZE_TIMEOUT = 5;

	/**
	 * Like componentMoved, this holds the frame at the snapped bounds during the snap window; the
	 * layout itself is driven by the client's resize event.
	 */
	public final void componentResized(ComponentEvent e)
	{
		frameResized = true;

		if (snapApplied)
		{
			if (snapBounds != null &&
				!frame.getBounds().equals(snapBounds))
				frame.setBounds(snapBounds);

			startSnapTimer();
		}
	}

	private Timer moveTimer = null;
	private Timer resizeTimer = null;
	/**
	 * Ticks left before the repeating 5 ms resize timer runs onResize: 1 for a full-scale resize,
	 * 4 otherwise.
	 */
	private int prescaleResizeTimer = 0;
	/**
	 * True from startResizeTimer until the resize timer completes; eloq2swing_exec reads it to
	 * avoid showing a hidden dialog too early.
	 */
	private boolean willResize = false;

	/**
	 * Locks with id 0; MoveTimer releases that lock when it fires.
	 */
	private final void startMoveTimer()
	{
		if (moveTimer == null)
		{
			moveTimer = new Timer(MOVE_TIMEOUT, new MoveTimer());
			moveTimer.setRepeats(false);
			moveTimer.start();
		}
		else
			moveTimer.restart();
		cmgr.lockCurrentDialog((int)0);
	}

	/**
	 * A new or idle timer takes the requested tick count and onResize flag. A running timer keeps
	 * its onResize flag and can only be shortened to a single tick by fullScale. The timer repeats
	 * every 5 ms until ResizeTimer stops it, and each call locks with id 1.
	 */
	private final void startResizeTimer(boolean onResize, boolean fullScale)
	{
		if (resizeTimer == null)
		{
			resizeTimer = new Timer(RESIZE_TIMEOUT, new ResizeTimer());
			prescaleResizeTimer = fullScale ? 1 : 4;
			layoutOnResize = onResize;
			resizeTimer.start();
		}
		else if (!resizeTimer.isRunning())
		{
			prescaleResizeTimer = fullScale ? 1 : 4;
			layoutOnResize = onResize;
			resizeTimer.restart();
		}
		else if (fullScale)
		{
			prescaleResizeTimer = 1;
		}
		willResize = true;
		cmgr.lockCurrentDialog((int)1);
	}

	public final boolean willResize()
	{ return willResize; }

	private final class MoveTimer implements ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			if (moveTimer != null)
				onMove();

			if (cmgr != null)
				cmgr.unlockCurrentDialog((int)0);
		}
	}

	/**
	 * Counts prescaleResizeTimer down on each tick and returns early until it reaches 0, then
	 * stops the timer and runs onResize. With 4, the count goes 3, 2, 1 on the first three ticks
	 * and reaches 0 on the fourth. The unlock is reached only on the completing tick, or once
	 * resizeTimer is null after dispose.
	 */
	private final class ResizeTimer implements ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			if (resizeTimer == null)
				willResize = false;
			else
			{
				if (prescaleResizeTimer > 0 && --prescaleResizeTimer > 0)
					return;

				resizeTimer.stop();
				willResize = false;

				onResize();
			}

			if (cmgr != null)
				cmgr.unlockCurrentDialog((int)1);
		}
	}

	/**
	* AWTEventListener
	* ===========================================================================================
	*/
	public final void eventDispatched(AWTEvent event)
	{
		// While allowEvents is false, input and input-method events aimed at components inside
		// this frame are consumed before they arrive; a mouse press also calls
		// ESystem.getObject().notifyBusy(). Events whose source is the frame itself are not
		// consumed, because isAncestorOf is false for the frame.
		if (event instanceof InputEvent)
		{
			if (!allowEvents)
			{
				Object src = event.getSource();
				if (src instanceof Component)
				{
					if (frame.isAncestorOf((Component)src))
					{
						boolean busy = false;

						if (event instanceof MouseEvent)
							busy = event.getID() == MouseEvent.MOUSE_PRESSED;

						if (busy)
							ESystem.getObject().notifyBusy();
						((InputEvent)event).consume();
					}
				}
			}
		}
		else if (event instanceof InputMethodEvent)
		{
			if (!allowEvents)
			{
				Object src = event.getSource();
				if (src instanceof Component)
				{
					if (frame.isAncestorOf((Component)src))
						((InputMethodEvent)event).consume();
				}
			}
		}
	}

	private boolean allowEvents = false;

	/**
	 * Also forwards the flag to the shared type-ahead handler for this frame.
	 */
	public final void allowEvents(boolean allow)
	{
		allowEvents = allow;
		ESystem.typeAhead.allowEvents(allowEvents, frame);
	}

	public final boolean eventsAllowed()
	{ return allowEvents; }

	/**
	* KeyListener
	* ===========================================================================================
	*/
	public final void keyPressed(KeyEvent e)
	{ checkForFunctionKey(e); }

	public final void keyTyped(KeyEvent e)
	{}

	public final void keyReleased(KeyEvent e)
	{}

	/**
	* Manage children control
	* ===========================================================================================
	*/
	private EMenuBar menuBar = null;

	/**
	 * Status bars, toolbars and menu bars bypass ordinary child handling. At most one status bar
	 * and one menu bar are accepted (a second returns false), and any number of toolbars. Their
	 * peers go into dialogClient or the frame's menu bar slot, they take the dialog font, the
	 * layout is marked changed, and they are also appended to children. All other controls go to
	 * the superclass.
	 */
	public boolean add(final Object control)
	{
		AbstractControl ctrl = (AbstractControl)control;
		final Component ctrlPeer = ctrl.getPeer();

		if (ctrl instanceof EStatusBar)
		{
			if (statusBar != null)
				return false;
			statusBar = this.new StatusBarLayout(ctrl);

			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{
					// Setting the cursor to null makes the status bar show its parent's cursor,
					// such as the wait cursor from setStatus.
					ctrlPeer.setCursor(null);
					dialogClient.add(ctrlPeer);
					if (ctrlPeer instanceof JComponent)
						((JComponent)ctrlPeer).revalidate();
				}
			});
		}
		else if (ctrl instanceof EToolBar)
		{
			if (toolBars == null)
				toolBars = new Vector();
			toolBars.add(this.new ToolBarLayout(ctrl));

			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{
					dialogClient.add(ctrlPeer);
					if (ctrlPeer instanceof JComponent)
						((JComponent)ctrlPeer).revalidate();
				}
			});
		}
		else if (ctrl instanceof EMenuBar)
		{
			if (menuBar != null)
				return false;
			menuBar = (EMenuBar)ctrl;

			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{
					JMenuBar jmenu = (JMenuBar)ctrlPeer;

					frame.setJMenuBar(jmenu);
					jmenu.revalidate();
				}
			});
		}
		else
			return super.add(control);

		ctrl.setFontReference(fontReference);

		setLayoutChanged();
		return children.add(control);
	}

	/**
	 * Mirrors add: the peer and its layout record are removed, and toolBars becomes null when the
	 * last toolbar is gone. The control is removed from children even when no matching bar was
	 * found, but the layout is marked changed only if one was.
	 */
	public boolean remove(final Object control)
	{
		AbstractControl ctrl = (AbstractControl)control;
		final Component ctrlPeer = ctrl.getPeer();
		ToolBarLayout barLayout;

		boolean removed = false;

		if (ctrl instanceof EStatusBar)
		{
			if (statusBar != null)
				if (statusBar.sb == ctrl)
				{
					SafeRunnable.execute(new SafeRunnable()
					{
						public void runSafe()
						{
							dialogClient.remove(ctrlPeer);
						}
					});

					statusBar.dispose();
					statusBar = null;
					removed = true;
				}
		}
		else if (ctrl instanceof EToolBar)
		{
			ListIterator iterator = toolBars.listIterator();
			while (iterator.hasNext())
			{
				barLayout = (ToolBarLayout)iterator.next();
				if (barLayout.tb == ctrl)
				{
					SafeRunnable.execute(new SafeRunnable()
					{
						public void runSafe()
						{
							dialogClient.remove(ctrlPeer);
						}
					});

					barLayout.dispose();

					// The loop ends right after this removal, so the iterator is not used again.
					toolBars.remove(barLayout);
					if (toolBars.isEmpty())
						toolBars = null;

					removed = true;
					break;
				}
			}
		}
		else if (ctrl instanceof EMenuBar)
		{
			if (menuBar != null)
				if (menuBar == ctrl)
				{
					SafeRunnable.execute(new SafeRunnable()
					{
						public void runSafe()
						{
							frame.setJMenuBar(null);
						}
					});

					menuBar = null;
					removed = true;
				}
		}
		else
			return super.remove(control);

		if (removed)
			setLayoutChanged();
		return children.remove(control);
	}

	/**
	 * Falls back to the dialog itself when no focusable control exists, so callers never get null.
	 */
	public AbstractControl getNextFocusControl(boolean disableIncluded)
	{
		AbstractControl next = findNextFocusControl(null, disableIncluded, true);
		return (next != null) ? next : this;
	}

	public AbstractControl getPrevFocusControl(boolean disableIncluded)
	{
		AbstractControl prev = findPrevFocusControl(null, disableIncluded, true);
		return (prev != null) ? prev : this;
	}

	public AbstractControl findNextFocusControl(boolean disableIncluded, boolean findPopupBox)
	{ return findNextFocusControl(null, disableIncluded, findPopupBox); }

	public AbstractControl findPrevFocusControl(boolean disableIncluded, boolean findPopupBox)
	{ return findPrevFocusControl(null, disableIncluded, findPopupBox); }

	/**
	 * The dialog itself is never a focus target.
	 */
	public boolean isFocusable(boolean findPopupBox)
	{ return false; }

	/**
	* RULE - methods
	*/
	private Stack ruleStack = new Stack();
	private static final String CR_ATTR_NAME = "cr";

	/**
	 * Ends a running 'do' through cancelDo(true), and returns true only when no 'do' was running.
	 */
	public boolean notifyRule()
	{ return !cancelDo(true); }

	/**
	 * A rule pushed by a function key, the right mouse button or a rule timer overrides the
	 * dialog's own rule until ruleProcessed pops it.
	 */
	public int getRule()
	{
		if (!ruleStack.isEmpty())
		{
			Integer crObj = (Integer)ruleStack.peek();
			return crObj.intValue();
		}

		return super.getRule();
	}

	/**
	 * Cancels all rule timers once a rule has fired, so none of them fires a further rule
	 * afterwards.
	 */
	public void ruleFired()
	{ cancelRuleTimers(); }

	/**
	 * A pending notification replaces the normal rule. On a pass with both secondChance and fire
	 * set, its rule and path go into doLive: the notify message, or the dialog path when the
	 * message is empty, which is also recorded as the application's last notify. On any other pass
	 * the notification is discarded and the superclass handles the rule.
	 */
	public final void processRule(Dlg.Rs.DO doLive, boolean secondChance, boolean fire)
	{
		boolean notify = false;

		if (notifyRule != AbstractControl.RULE_NONE)
		{
			if (secondChance && fire)
			{
				EApplication app = getEApplication();

				if (notifyMessage.length() != 0)
				{
					doLive.path = notifyMessage;
					app.setLastNotify(notifyMessage);
				}
				else
				{
					doLive.path = return_ID(getPath());
					app.setLastNotify(null);
				}
				
				doLive.rule = notifyRule;
				notify = true;
			}
			notifyRule = AbstractControl.RULE_NONE;
			notifyMessage = null;
			notifyAll = false;
		}

		if (!notify)
			super.processRule(doLive, secondChance, fire);
	}

	/**
	 * Pops the rule pushed for this firing; does nothing when the dialog's own rule was used.
	 */
	public void ruleProcessed()
	{
		if (!ruleStack.isEmpty())
			ruleStack.pop();
	}

	/**
	 * Rule for each function key, F1 at index 0; null after dispose.
	 */
	private int[] functionKeys = null;
	private int cr = 0;

	/**
	 * Indices outside 0..11 are ignored when setting and read back as -1.
	 */
	private final void setFunctionKey(int fk, int rule)
	{
		if (fk >= 0 && fk <= 11)
			functionKeys[fk] = rule;
	}

	private final int getFunctionKey(int fk)
	{
		if (fk >= 0 && fk <= 11)
			return functionKeys[fk];
		return -1;
	}

	private final void setCr(int rule)
	{ cr = rule; }

	public final int getCr()
	{ return cr; }

	/**
	 * Handles Enter and F1 to F12 when Shift, Meta and Alt are not held; Ctrl is allowed. The
	 * key's rule is pushed and fired only if the rule manager grants an override. The focused
	 * control's rule fires first, and the dialog's fires only if that returns true or nothing has
	 * focus. Any bound key returns true, even when it only beeped.
	 */
	public final boolean checkForFunctionKey(KeyEvent e)
	{
		if ((e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK |
								   InputEvent.META_DOWN_MASK |
								   InputEvent.ALT_DOWN_MASK)) != 0)
			return false;

		int rule;
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_ENTER:
			rule = cr;
			break;
		case KeyEvent.VK_F1:
			rule = functionKeys[0];
			break;
		case KeyEvent.VK_F2:
			rule = functionKeys[1];
			break;
		case KeyEvent.VK_F3:
			rule = functionKeys[2];
			break;
		case KeyEvent.VK_F4:
			rule = functionKeys[3];
			break;
		case KeyEvent.VK_F5:
			rule = functionKeys[4];
			break;
		case KeyEvent.VK_F6:
			rule = functionKeys[5];
			break;
		case KeyEvent.VK_F7:
			rule = functionKeys[6];
			break;
		case KeyEvent.VK_F8:
			rule = functionKeys[7];
			break;
		case KeyEvent.VK_F9:
			rule = functionKeys[8];
			break;
		case KeyEvent.VK_F10:
			rule = functionKeys[9];
			break;
		case KeyEvent.VK_F11:
			rule = functionKeys[10];
			break;
		case KeyEvent.VK_F12:
			rule = functionKeys[11];
			break;

		default:
			return false;
		}

		if (rule == AbstractControl.RULE_NONE)
			return false;

		ControlsManager.RuleManager rm = getRuleManager();

		if (rm.prepareOverride(this))
		{
			ruleStack.push(new Integer(rule));
			AbstractControl focus = rm.getFocus();
			if (focus == null || rm.fireRule(focus, false))
				rm.fireRule(this);
		}
		else
			Toolkit.getDefaultToolkit().beep();

		return true;
	}

	/**
	 * Returns the path of the last focused control, or else of the first focus candidate, which is
	 * the dialog itself when nothing is focusable.
	 */
	public String getFocusobj()
	{
		if (lastFocus != null)
			return lastFocus.getPath();
		return getNextFocusControl(false).getPath();
	}

	/**
	 * Scale, snap, overlap and scroll code call getEApplication without a null check, so the
	 * application must be set before the dialog is updated.
	 */
	protected EApplication eapplication = null;
	protected static final String CLASS_ATTR_NAME = "Dialog";

	public void setEApplication(EApplication app)
	{ eapplication = app; }

	public EApplication getEApplication()
	{ return eapplication; }

	/**
	 * Empty string when no application is attached.
	 */
	public String getBaseurl()
	{
		return (eapplication != null) ? eapplication.getBaseurl() : "";
	}

	/**
	 * On a click the help text is passed as is; otherwise it is appended to this dialog's own help
	 * text.
	 */
	protected void executeHelpRequest(String help, boolean onClick)
	{
		if (eapplication != null)
		{
			String message = (onClick) ? help : (getHelp() + help);
			eapplication.executeHelpRequest(message, onClick);
		}
	}

	public String getClassName()
	{ return CLASS_ATTR_NAME; }

	private Point refPos = null;
	/**
	 * Reference values shared through the rule manager. refPos is the position computed by setPos,
	 * refPoint the user's offset from it (recorded by onMove), refSize the last non-maximized
	 * frame size, and refSizeValid says whether refSize may be used for centering.
	 */
	private Point refPoint = null;
	private Dimension refSize = null;
	private boolean refSizeValid = false;

	/**
	 * Set when x or y changes; consumed by eloq2swing_exec or windowStateChanged after setPos has
	 * placed the frame.
	 */
	private boolean posModified = false;

	public void setX(int x)
	{
		if (x != xPos)
		{
			xPos = x;
			posModified = true;
		}
	}

	public void setY(int y)
	{
		if (y != yPos)
		{
			yPos = y;
			posModified = true;
		}
	}

	/**
	 * Publishes this dialog's reference values to the rule manager when enablereference and
	 * setreference are unset or true; refSize is sent as null while it is invalid.
	 */
	public void setSessionReference(ControlsManager.RuleManager rm)
	{
		if ((!isSet_enableReference || enableReference) &&
			(!isSet_setReference || setReference))
		{
			rm.setRefPoint(refPoint);
			rm.setRefPos(refPos);
			rm.setRefSize(refSizeValid ? refSize : null);
		}
	}

	/**
	 * Places the frame from xPos and yPos. It first takes the shared reference from the rule
	 * manager, or clears it when references are disabled. On each axis, -1 centers on the
	 * reference rectangle or else on the screen work area; other values are pixels, or initial
	 * grid cells when useRasterPos. The result becomes refPos, and refPoint, the user's earlier
	 * offset, is added before moving. For example, a frame 300 wide centered on a reference at x
	 * 100 and width 500 lands at 100 + (500-300)/2 = 200, or 220 with refPoint (20,0).
	 */
	private final void setPos(boolean frameShow)
	{
		ControlsManager.RuleManager rm = getRuleManager();

		final boolean enableReferences = !isSet_enableReference || enableReference;
		final boolean setRef = enableReferences && (!isSet_setReference || setReference);

		if (!enableReferences)
		{
			refSizeValid = false;
			refPoint = null;
		}
		else
		{
			Point location = rm.getRefPos();
			if (location == null)
				refSizeValid = false;
			else
			{
				Dimension dim = rm.getRefSize();

				if (dim == null)
					refSizeValid = false;
				else
				{
					if (refPos == null)
						refPos = new Point(location);
					else
					{
						refPos.x = location.x;
						refPos.y = location.y;
					}

					if (refSize == null)
						refSize = new Dimension(dim);
					else
					{
						refSize.width =  dim.width;
						refSize.height =  dim.height;
					}
					refSizeValid = true;
				}
			}

			location = rm.getRefPoint();
			if (location == null)
				refPoint = null;
			else if (refPoint == null)
				refPoint = new Point(location);
			else
			{
				refPoint.x = location.x;
				refPoint.y = location.y;
			}
		}

		int newpos_x, newpos_y;

		Dimension grid = null;
		Dimension dim = null;
		Rectangle screenBounds = null;

		// -1 centers the dialog
		if (xPos == -1)
		{
			if (dim == null)
				dim = frame.getSize();

			if (refSizeValid)
				newpos_x = refPos.x + (refSize.width - dim.width) / 2;
			else
			{
				if (screenBounds == null)
					screenBounds = getScreenBounds();

				newpos_x = screenBounds.x + (screenBounds.width - dim.width) / 2;
			}
		}
		else
		{
			newpos_x = xPos;
			if (useRasterPos)
			{
				if (grid == null)
					grid = getInitialGrid();
				newpos_x *= grid.width;
			}
		}

		if (yPos == -1)
		{
			if (dim == null)
				dim = frame.getSize();

			if (refSizeValid)
				newpos_y = refPos.y + (refSize.height - dim.height) / 2;
			else
			{
				if (screenBounds == null)
					screenBounds = getScreenBounds();

				newpos_y = screenBounds.y + (screenBounds.height - dim.height) / 2;
			}
		}
		else
		{
			newpos_y = yPos;
			if (useRasterPos)
			{
				if (grid == null)
					grid = getInitialGrid();
				newpos_y *= grid.height;
			}
		}

		if (refPos == null)
			refPos = new Point(newpos_x, newpos_y);
		else
		{
			refPos.x = newpos_x;
			refPos.y = newpos_y;
		}

		// The new reference position is published only when showing the frame or when this is the
		// top dialog.
		if (setRef && (frameShow || rm.isTopDialog(this)))
			rm.setRefPos(refPos);

		if (refPoint != null)
		{
			newpos_x += refPoint.x;
			newpos_y += refPoint.y;
		}

		frame.setLocation(newpos_x, newpos_y);
	}

	/**
	 * Records the user's displacement from the computed position as refPoint; a frame at (250,130)
	 * with refPos (200,100) gives (50,30). A later setPos that reads it from the rule manager
	 * applies that offset. This runs only when both values exist and the frame is not maximized.
	 */
	private final void onMove()
	{
		if (refPoint != null &&
			refPos != null &&
			!isFrameStateMaximized())
		{
			Point location = frame.getLocation();
			refPoint.x = location.x - refPos.x;
			refPoint.y = location.y - refPos.y;

			if ((!isSet_enableReference || enableReference) &&
				(!isSet_setReference || setReference))
			{
				ControlsManager.RuleManager rm = getRuleManager();
				if (rm.isTopDialog(this))
					rm.setRefPoint(refPoint);
			}
		}
	}

	/**
	 * Runs layout() while holding the controls manager's monitor. Then, unless maximized, it
	 * stores the frame size as refSize, updates the frame minimum, and for a visible frame that
	 * was not just snapped decides again whether its bounds count as snapped. Finally refSize, or
	 * null, is published for the top dialog.
	 */
	private final void onResize()
	{
		// Visibility is sampled before layout(), which may show a deferred frame, so snap
		// detection is skipped on that first show.
		final boolean activate = frame.isVisible();

		synchronized (cmgr)
		{
			layout();
		}

		if (!isFrameStateMaximized())
		{
			Rectangle bounds = frame.getBounds();
			if (refSize == null)
				refSize = bounds.getSize();
			else
			{
				refSize.width =  bounds.width;
				refSize.height =  bounds.height;
			}
			refSizeValid = true;

			frame.adjustMinimumSize(refSize);

			if (activate && !snapApplied)
			{
				snapBounds = null;
				if (layoutResizePolicy != RESIZEPOLICY_NONE &&
					(!isSet_enableSnap || enableSnap) &&
					(!isSet_setSnap || setSnap))
				{
					EApplication app = getEApplication();
					if (app.getEnableSnap())
						setSnap(app, frame.getBounds());
				}
			}
		}
		else
			refSizeValid = false;

		if ((!isSet_enableReference || enableReference) &&
			(!isSet_setReference || setReference))
		{
			ControlsManager.RuleManager rm = getRuleManager();
			if (rm.isTopDialog(this))
				rm.setRefSize(refSizeValid ? refSize : null);
		}
	}

	/**
	 * Keeps the frame inside the union of the work areas it overlaps. An edge past the left or top
	 * is moved in. A frame past the right or bottom first moves back by as much as its free space
	 * on the other side allows, then shrinks by the rest, and the default minimum drops by 75% of
	 * that shrink. With an area of 0..1000, a frame at x 50 and width 1100 moves to x 0 and
	 * shrinks to 1000, lowering the default minimum width by 75.
	 */
	private final void adjustFrameBoundsIfNecessary()
	{
		Rectangle bounds = frame.getBounds();
		Rectangle max = getVirtualScreenBounds(bounds);
		int delta_left, delta_right, delta_top, delta_bottom;
		boolean adjust = false;

		delta_left = bounds.x - max.x;
		if (delta_left < 0)
		{
			bounds.x = max.x;
			delta_left = 0;
			adjust = true;
		}

		delta_right = bounds.x + bounds.width - max.x - max.width;
		if (delta_right > 0)
		{
			if (delta_left > 0)
			{
				if (delta_left > delta_right)
				{
					bounds.x -= delta_right;
					delta_right = 0;
				}
				else
				{
					bounds.x = max.x;
					delta_right -= delta_left;
				}
				adjust = true;
			}

			if (delta_right > 0)
			{
				bounds.width -= delta_right;
				adjust = true;

				if (!minWidthSet)
					minWidthDefault -= (int)Math.floor(delta_right * 0.75);
			}
		}


		delta_top = bounds.y - max.y;
		if (delta_top < 0)
		{
			bounds.y = max.y;
			delta_top = 0;
			adjust = true;
		}

		delta_bottom = bounds.y + bounds.height - max.y - max.height;
		if (delta_bottom > 0)
		{
			if (delta_top > 0)
			{
				if (delta_top > delta_bottom)
				{
					bounds.y -= delta_bottom;
					delta_bottom = 0;
				}
				else
				{
					bounds.y = max.y;
					delta_bottom -= delta_top;
				}
				adjust = true;
			}

			if (delta_bottom > 0)
			{
				bounds.height -= delta_bottom;
				adjust = true;

				if (!minHeightSet)
					minHeightDefault -= (int)Math.floor(delta_bottom * 0.75);
			}
		}

		if (adjust)
			frame.setBounds(bounds);
	}

	private Rectangle screenBounds = null;

	/**
	 * Work area of the screen the frame is on: device bounds minus the toolkit's screen insets.
	 * The Rectangle lives in a field and is overwritten on every call, so callers must not keep it
	 * across calls.
	 */
	private final Rectangle getScreenBounds()
	{
		final GraphicsConfiguration gcfg = frame.getGraphicsConfiguration();
		final Rectangle bounds = gcfg.getBounds();
		final Insets insets = frame.getToolkit().getScreenInsets(gcfg);

		if (screenBounds == null)
			screenBounds = new Rectangle(bounds.x + insets.left,
										 bounds.y + insets.top,
										 bounds.width - insets.left - insets.right,
										 bounds.height - insets.top - insets.bottom);
		else
		{
			screenBounds.x = bounds.x + insets.left;
			screenBounds.y = bounds.y + insets.top;
			screenBounds.width = bounds.width - insets.left - insets.right;
			screenBounds.height = bounds.height - insets.top - insets.bottom;
		}

		return screenBounds;
	}

	/**
	 * Union of the work areas of every raster screen that the given rectangle intersects; when it
	 * touches none, the frame's own screen is used.
	 */
	private final Rectangle getVirtualScreenBounds(Rectangle dlg)
	{
		Rectangle vbounds = null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		for (int i = 0; i < gds.length; i++)
		{
			GraphicsDevice gd = gds[i];

			if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
			{
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				if (gc != null)
				{
					Rectangle bounds = gc.getBounds();
					if (bounds.intersects(dlg))
					{
						Insets insets = toolkit.getScreenInsets(gc);
						bounds.x += insets.left;
						bounds.y += insets.top;
						bounds.width -= insets.left + insets.right;
						bounds.height -= insets.top + insets.bottom;

						if (vbounds == null)
							vbounds = bounds;
						else
							vbounds = vbounds.union(bounds);
					}
				}
			}
		}

		return (vbounds != null) ? vbounds : getScreenBounds();
	}

	/**
	 * Bounds the frame was snapped to, or null; while snapApplied is set, moves and resizes are
	 * forced back to these bounds.
	 */
	private Rectangle snapBounds = null;
	private static final int SNAP_TIMEOUT = 100;

	/**
	 * Decides whether user-chosen bounds count as snapped and to which corners. The bounds must
	 * lie inside a screen extended by the snap margins, and their width must be between the full
	 * or half screen width and that plus the left and right margins, with the same test for
	 * height; on a 1920 screen with margins of 8, widths 1920..1936 or 960..976 pass. Each corner
	 * near the matching screen corner then sets a bit and updates the stored margin to the actual
	 * overhang. With no match, snapBounds and the application's snap are cleared.
	 */
	private final void setSnap(EApplication app, Rectangle bounds)
	{
		final ESystem system = ESystem.getObject();

		int top = system.getSnapTop();
		int right = system.getSnapRight();
		int bottom = system.getSnapBottom();
		int left = system.getSnapLeft();

		Rectangle snap_area = new Rectangle();

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		for (int i = 0; i < gds.length; i++)
		{
			GraphicsDevice gd = gds[i];

			if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
			{
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				if (gc != null)
				{
					Rectangle bounds_area = gc.getBounds();
					snap_area.x = bounds_area.x - left;
					snap_area.y = bounds_area.y - top;
					snap_area.width = bounds_area.width + left + right;
					snap_area.height = bounds_area.height + top + bottom;

					if (snap_area.contains(bounds))
					{
						boolean ok = false;

						// Pass 0 tests against the full device bounds and pass 1 against the work
						// area; the second pass runs only when the screen has insets. bounds_area
						// is shrunk in place, so the corner tests use whichever area passed.
						for (int j = 0; j < 2; j++)
						{
							for (int k = 0, curr_width = bounds_area.width; k < 2; k++, curr_width >>= 1)
								if (bounds.width >= curr_width && bounds.width <= curr_width + left + right)
								{
									ok = true;
									break;
								}

							if (ok)
							{
								ok = false;
								for (int k = 0, curr_height = bounds_area.height; k < 2; k++, curr_height >>= 1)
									if (bounds.height >= curr_height && bounds.height <= curr_height + top + bottom)
									{
										ok = true;
										break;
									}
							}

							if (!ok && j == 0)
							{
								Insets insets = toolkit.getScreenInsets(gc);
								if (insets.top != 0 ||
									insets.right != 0 ||
									insets.bottom != 0 ||
									insets.left != 0)
								{
									bounds_area.x += insets.left;
									bounds_area.y += insets.top;
									bounds_area.width -= insets.left + insets.right;
									bounds_area.height -= insets.top + insets.bottom;
								}
								else
									break;
							}
							else
								break;
						}

						if (ok)
						{
							Rectangle match = new Rectangle();

							int side = 0;
							int delta;

							// Each corner's match rectangle spans from margin distance outside the
							// area up to the area's own corner pixel, and the matching corner of
							// the bounds must fall inside it.
							for (int n = 0; n < 4; n++)
							{
								int side_id = 0;
								int x_side = 0;
								int y_side = 0;

								switch (n)
								{
									case 0: // top left corner
										side_id = 1;
										x_side = bounds.x;
										y_side = bounds.y;

										match.x = bounds_area.x - left;
										match.y = bounds_area.y - top;
										match.width = left + 1;
										match.height = top + 1;
										break;

									case 2: // top right corner
										side_id = 4;
										x_side = bounds.x + bounds.width - 1;
										y_side = bounds.y;

										match.x = bounds_area.x + bounds_area.width - 1;
										match.y = bounds_area.y - top;
										match.width = right + 1;
										match.height = top + 1;
										break;

									case 1: // bottom left corner
										side_id = 2;
										x_side = bounds.x;
										y_side = bounds.y + bounds.height - 1;

										match.x = bounds_area.x - left;
										match.y = bounds_area.y + bounds_area.height - 1;
										match.width = left + 1;
										match.height = bottom + 1;
										break;

									case 3: // bottom right corner
										side_id = 8;
										x_side = bounds.x + bounds.width - 1;
										y_side = bounds.y + bounds.height - 1;

										match.x = bounds_area.x + bounds_area.width - 1;
										match.y = bounds_area.y + bounds_area.height - 1;
										match.width = right + 1;
										match.height = bottom + 1;
										break;
								}

								if (match.contains(x_side, y_side))
								{
									side |= side_id;

									/* match.(x|y) contains the side of the (visible) screen area */
									/* x_side/y_side contain the side of the dialog */

									switch (n)
									{
										case 0:
											// The margins learn the actual overhang; a frame 7 px
											// left of the area sets the left snap margin to 7 when
											// it was 8.
											delta = bounds_area.x - x_side;
											if (delta >= 0 && delta != left)
												system.setSnapLeft(delta);
											delta = bounds_area.y - y_side;
											if (delta >= 0 && delta != top)
												system.setSnapTop(delta);
											break;

										case 2:
											delta = x_side - match.x;
											if (delta >= 0 && delta != right)
												system.setSnapRight(delta);
											delta = bounds_area.y - y_side;
											if (delta >= 0 && delta != top)
												system.setSnapTop(delta);
											break;

										case 1:
											delta = bounds_area.x - x_side;
											if (delta >= 0 && delta != left)
												system.setSnapLeft(delta);
											delta = y_side - match.y;
											if (delta >= 0 && delta != bottom)
												system.setSnapBottom(delta);
											break;

										case 3:
											delta = x_side - match.x;
											if (delta >= 0 && delta != right)
												system.setSnapRight(delta);
											delta = y_side - match.y;
											if (delta >= 0 && delta != bottom)
												system.setSnapBottom(delta);
											break;
									}
								}
							}

							if (side == 0)
								break;

							snapBounds = bounds;
							app.setSnap(side);
							return;
						}
					}
				}
			}
		}

		snapBounds = null;
		app.setSnap(0);
	}

	private Timer snapTimer = null;
	/**
	 * True for 100 ms after a snap until SnapTimer clears it; meanwhile onResize skips snap
	 * detection and moves and resizes are reverted to snapBounds.
	 */
	private boolean snapApplied = false;
	/**
	 * Set when snapping had to wait for the frame to leave the maximized state; windowStateChanged
	 * applies it on restore.
	 */
	private boolean applySnapDeferred = false;

	/**
	 * Re-applies the application's stored snap to a newly shown frame. It uses the first raster
	 * screen whose margin-extended area holds a flagged corner, then sets x and width, and y and
	 * height, from that screen's work area. Horizontally, bits 1 or 2 anchor at the left edge and
	 * adding 4 or 8 spans the full width, while only 4 or 8 gives the right half. Vertically, bits
	 * 1 or 4 anchor at the top, adding 2 or 8 spans the full height, and only 2 or 8 gives the
	 * bottom half. For a 1920x1040 area at (0,0) with margins of 8, bit 1 alone gives x -8, width
	 * 976, y -8, height 536.
	 */
	private final void applySnap(EApplication app)
	{
		// corner flags: north = top left, east = bottom left, south = top right, west = bottom right
		final int side = app.getSnap();
		final boolean north = (side & 1) != 0;
		final boolean east = (side & 2) != 0;
		final boolean south = (side & 4) != 0;
		final boolean west = (side & 8) != 0;

		if (!north && !east && !south && !west)
			snapBounds = null;
		else
		{
			final ESystem system = ESystem.getObject();

			final int top = system.getSnapTop();
			final int right = system.getSnapRight();
			final int bottom = system.getSnapBottom();
			final int left = system.getSnapLeft();

			boolean adjusted = false;
			Rectangle client_area = null;

			Rectangle bounds = frame.getBounds();
			Rectangle snap_area = new Rectangle();

			GraphicsDevice[] gds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			for (int i = 0; i < gds.length; i++)
			{
				GraphicsDevice gd = gds[i];

				if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
				{
					GraphicsConfiguration gc = gd.getDefaultConfiguration();
					if (gc != null)
					{
						Rectangle bounds_area = gc.getBounds();
						snap_area.x = bounds_area.x - left;
						snap_area.y = bounds_area.y - top;
						snap_area.width = bounds_area.width + left + right;
						snap_area.height = bounds_area.height + top + bottom;

						if ((north && snap_area.contains(bounds.x, bounds.y)) ||
							(east && snap_area.contains(bounds.x, bounds.y + bounds.height - 1)) ||
							(south && snap_area.contains(bounds.x + bounds.width - 1, bounds.y)) ||
							(west && snap_area.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1)))
						{
							final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

							bounds_area.x += insets.left;
							bounds_area.y += insets.top;
							bounds_area.width -= insets.left + insets.right;
							bounds_area.height -= insets.top + insets.bottom;

							client_area = bounds_area;
							break;
						}
					}
				}
			}

			if (client_area != null)
			{
				int x, width;
				int y, height;

				// snapadjustsize, the dialog's value if set or else the application's, lets a
				// frame larger than the half it snaps to keep its size, extended toward the middle
				// of the screen. It also lets a full-span snap fall back to half when the frame is
				// more than half the area narrower or shorter.
				final boolean adjustborder = isSet_snapAdjustSize ? snapAdjustSize : app.getSnapAdjustSize();

				if (!north && !east)
				{
					int halfwidth = client_area.width >> 1;
					x = client_area.x + halfwidth - left;
					width = halfwidth + (left + right);

					if (adjustborder && bounds.width > width)
					{
						x -= bounds.width - width;
						width = bounds.width;
					}
				}
				else
				{
					x = client_area.x - left;

					if (south || west)
					{
						width = client_area.width + left + right;

						int maxdelta = client_area.width >> 1;
						if (adjustborder && width - bounds.width > maxdelta)
							width = maxdelta + left + right;
					}
					else
					{
						width = (client_area.width >> 1) + left + right;

						if (adjustborder && bounds.width > width)
							width = bounds.width;
					}
				}

				if (x != bounds.x)
				{
					bounds.x = x;
					adjusted = true;
				}

				if (width != bounds.width)
				{
					bounds.width = width;
					adjusted = true;
				}


				if (!north && !south)
				{
					int halfheight = client_area.height >> 1;
					y = client_area.y + halfheight - top;
					height = halfheight + (top + bottom);

					if (adjustborder && bounds.height > height)
					{
						y -= bounds.height - height;
						height = bounds.height;
					}
				}
				else
				{
					y = client_area.y - top;

					if (east || west)
					{
						height = client_area.height + top + bottom;

						int maxdelta = client_area.height >> 1;
						if (adjustborder && height - bounds.height > maxdelta)
							height = maxdelta + top + bottom;
					}
					else
					{
						height = (client_area.height >> 1) + top + bottom;

						if (adjustborder && bounds.height > height)
							height = bounds.height;
					}
				}

				if (y != bounds.y)
				{
					bounds.y = y;
					adjusted = true;
				}

				if (height != bounds.height)
				{
					bounds.height = height;
					adjusted = true;
				}


				// snapBounds is recorded even when nothing changed, and the snap timer then holds
				// the frame there for 100 ms.
				snapBounds = bounds;
				if (adjusted)
					frame.setBounds(snapBounds);

				startSnapTimer();
			}
			else
				snapBounds = null;
		}
	}

	private final void startSnapTimer()
	{
		if (snapTimer == null)
		{
			snapTimer = new Timer(SNAP_TIMEOUT, new SnapTimer());
			snapTimer.setRepeats(false);
			snapTimer.start();
		}
		else
			snapTimer.restart();

		snapApplied = true;
	}

	private final class SnapTimer implements ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{ snapApplied = false; }
	}

	/**
	 * minWidth is the script value, in grid cells when useRasterPos and otherwise unscaled pixels.
	 * minWidthDefault is a pixel default, recomputed as 75% of the size and lowered when the frame
	 * is clamped. minWidthSet chooses between them in adjustMinimumSize.
	 */
	private int minWidth = 0;
	private int minWidthDefault = 0;
	private boolean minWidthSet = false;
	private static final String MINWIDTH_ATTR_NAME = "minwidth";

	/**
	 * Zero or negative values are ignored; once a value is set, the default is no longer used for
	 * this dialog.
	 */
	public final void setMinWidth(int w)
	{
		if (w > 0 && w != minWidth)
		{
			minWidth = w;
			minWidthSet = true;
		}
	}

	public final int getMinWidth()
	{ return minWidth; }

	private int minHeight = 0;
	private int minHeightDefault = 0;
	private boolean minHeightSet = false;
	private static final String MINHEIGHT_ATTR_NAME = "minheight";

	public final void setMinHeight(int h)
	{
		if (h > 0 && h != minHeight)
		{
			minHeight = h;
			minHeightSet = true;
		}
	}

	public final int getMinHeight()
	{ return minHeight; }

	public int getVisible()
	{ return (visible) ? TRUE : FALSE; }

	/**
	 * Hiding cancels a pending notification not stored with keep, and any deferred show. If the
	 * frame is visible or its showing is pending, the rule manager's stack is reset, the frame
	 * hidden and activateTopVisibleDialog called.
	 */
	public void setVisible(int visible)
	{
		super.setVisible(visible);

		if (visible == FALSE)
		{
			cancelPendingNotification();
			frameVisibleDeferred = false;

			if (isVisible())
			{
				SafeRunnable.execute(new SafeRunnable()
				{
					public void runSafe()
					{
						ControlsManager.RuleManager rm = getRuleManager();

						rm.resetStack();
						frame.setVisible(false);
						rm.activateTopVisibleDialog();
					}
				});
			}
		}
	}

	/**
	 * A frame whose showing is deferred to the first layout counts as visible.
	 */
	public final boolean isVisible()
	{
		return frameVisibleDeferred || frame.isVisible();
	}

	/**
	 * The dialog always reports itself as sensitive.
	 */
	public int getSensitive()
	{ return TRUE; }

	/**
	 * True while a 'do' started through the do attribute is running; cleared by cancelDo and
	 * setInDlgDo.
	 */
	private boolean doAttrSet = false;
	/**
	 * Set when a 'do' ended by swapping the dohide and doshow controls instead of hiding; getDo
	 * then reports FALSE.
	 */
	private boolean doAttrTriggered = false;
	private static final String DO_ATTR_NAME = "do";
	private static final String DOHIDE_ATTR_NAME = "dohide";
	private static final String DOSHOW_ATTR_NAME = "doshow";

	/**
	 * A rule starts or continues a 'do'. If one is running, the dialog is just updated. Otherwise
	 * doShowHide(true) swaps the dohide and doshow controls and updates by itself, and setDo
	 * updates directly only when neither control exists. In every case input is then allowed.
	 * RULE_NONE ends the 'do' through cancelDo(false), which hides the dialog.
	 */
	private final void setDo(int rule)
	{
		if (rule != AbstractControl.RULE_NONE)
		{
			if (!doAttrSet)
				doAttrTriggered = false;

			boolean update = doAttrSet || !doShowHide(true);

			if (update)
			{
				doAttrSet = true;
				eloq2swingUpdate();
			}

			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{ allowEvents(true); }
			});
		}
		else
		{
			doAttrSet = true;
			cancelDo(false);
		}
	}

	private final int getDo()
	{
		if (doHideSet)
			return doAttrTriggered ? FALSE : TRUE;
		else
			return visible ? TRUE : FALSE;
	}

	/**
	 * Returns false when no 'do' is running. Otherwise input is blocked and the 'do' ends either
	 * by swapping the controls back (only when a rule fired and the dohide control was found) or
	 * by hiding the dialog.
	 */
	private final boolean cancelDo(boolean fired)
	{
		if (doAttrSet)
		{
			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{ allowEvents(false); }
			});

			if (fired && doHideSet)
			{
				doShowHide(false);
				doAttrTriggered = true;
			}
			else if (visible)
				setVisible(FALSE);

			doAttrSet = false;
			return true;
		}

		return false;
	}

	private String doHide = "";
	private String doShow = "";
	private boolean doHideSet = false;

	/**
	 * A new dohide name clears doHideSet until doShowHide finds the control again.
	 */
	private final void setDoHide(String doHide)
	{
		this.doHide = doHide;
		doHideSet = false;
	}

	private final void setDoShow(String doShow)
	{ this.doShow = doShow; }

	private final String getDoHide()
	{ return doHide; }

	private final String getDoShow()
	{ return doShow; }

	/**
	 * Looks up dohide and doshow as children of this dialog's path (path + "." + name) in the
	 * controls manager's cache. update true makes the dohide control visible and hides the doshow
	 * control; false does the reverse. doHideSet records whether the dohide control was found. If
	 * either control exists, the 'do' is started or continued and Swing is updated.
	 */
	private final boolean doShowHide(boolean update)
	{
		boolean ok = false;
		doHideSet = false;
		String path = null;

		if (doHide.length() != 0)
		{
			if (path == null)
				path = getPath();

			AbstractControl control = cmgr.getControlFromCache(path + "." + doHide);
			if (control != null)
			{
				control.setVisible(update ? TRUE : FALSE);
				doHideSet = true;
				ok = true;
			}
		}

		if (doShow.length() != 0)
		{
			if (path == null)
				path = getPath();

			AbstractControl control = cmgr.getControlFromCache(path + "." + doShow);
			if (control != null)
			{
				control.setVisible(update ? FALSE : TRUE);
				ok = true;
			}
		}

		if (ok)
		{
			doAttrSet = true;
			eloq2swingUpdate();
		}

		return ok;
	}

	private String bgimageUrl = "";
	private boolean bgimageModified = false;
	private static final String BGIMAGE_ATTR_NAME = "bgimage";

	private final void setBgimage(String url)
	{
		bgimageUrl = url;
		bgimageModified = true;
	}

	private final String getBgimage()
	{ return bgimageUrl; }

	private int bgFillMode = DialogPanel.FILL_TILE;
	private static final String BGFILL_ATTR_NAME = "bgfill";

	/**
	 * Empty means tile, and names match case-insensitively. An unknown value returns 11 and
	 * changes nothing; otherwise the image is marked for reload, so the next update applies the
	 * new mode.
	 */
	private final int setBgfill(String fill)
	{
		if (fill.length() == 0)
			bgFillMode = DialogPanel.FILL_TILE;
		else if (fill.equalsIgnoreCase("none"))
			bgFillMode = DialogPanel.FILL_NONE;
		else if (fill.equalsIgnoreCase("center"))
			bgFillMode = DialogPanel.FILL_CENTER;
		else if (fill.equalsIgnoreCase("tile"))
			bgFillMode = DialogPanel.FILL_TILE;
		else if (fill.equalsIgnoreCase("scale"))
			bgFillMode = DialogPanel.FILL_SCALE;
		else
			return 11;
		bgimageModified = true;
		return 0;
	}

	private final String getBgfill()
	{
		if (bgFillMode == DialogPanel.FILL_CENTER)
			return "center";
		else if (bgFillMode == DialogPanel.FILL_TILE)
			return "tile";
		else if (bgFillMode == DialogPanel.FILL_SCALE)
			return "scale";
		else
			return "none";
	}

	private static final String RESIZEPOLICY_ATTR_NAME = "resizepolicy";
	private static final String RESIZEPOLICY_NONE_STR = "none";
	private static final String RESIZEPOLICY_SCALE_STR = "scale";
	private static final String RESIZEPOLICY_LAYOUT_STR = "layout";
	/**
	 * UNKNOWN is never assigned to resizePolicy; it marks layoutResizePolicy only until the first
	 * update.
	 */
	private static final int RESIZEPOLICY_UNKNOWN = 0;
	private static final int RESIZEPOLICY_NONE = 1;
	private static final int RESIZEPOLICY_SCALE = 2;
	private static final int RESIZEPOLICY_LAYOUT = 3;

	private int resizePolicy = RESIZEPOLICY_NONE;
	private int layoutResizePolicy = RESIZEPOLICY_UNKNOWN;

	/**
	 * Any value other than scale or layout, including empty, means none. A change marks the layout
	 * changed; layout() keeps using the old policy until eloq2swing_exec copies the new one.
	 */
	private final void setResizePolicy(String resizepolicy)
	{
		int newPolicy;

		if (resizepolicy.equalsIgnoreCase(RESIZEPOLICY_SCALE_STR))
			newPolicy = RESIZEPOLICY_SCALE;
		else if (resizepolicy.equalsIgnoreCase(RESIZEPOLICY_LAYOUT_STR))
			newPolicy = RESIZEPOLICY_LAYOUT;
		else
			newPolicy = RESIZEPOLICY_NONE;

		if (newPolicy != resizePolicy)
		{
			resizePolicy = newPolicy;
			setLayoutChanged();
		}
	}

	private final String getResizePolicy()
	{
		switch (resizePolicy)
		{
		case RESIZEPOLICY_SCALE:
			return RESIZEPOLICY_SCALE_STR;
		case RESIZEPOLICY_LAYOUT:
			return RESIZEPOLICY_LAYOUT_STR;
		default:
			return RESIZEPOLICY_NONE_STR;
		}
	}

	private boolean maximized = false;
	private boolean maximizedSet = false;
	private static final String MAXIMIZED_ATTR_NAME = "maximized";

	/**
	 * Any value other than FALSE means maximized; maximizedSet makes the next update forward it to
	 * the application.
	 */
	private final void setMaximized(int max)
	{
		maximized = max != FALSE;
		maximizedSet = true;
	}

	private final int getMaximized()
	{ return maximized ? TRUE : FALSE; }

	private String logoiconUrl = null;
	private static final String LOGOICON_ATTR_NAME = "logoicon";

	/**
	 * The icon is loaded at once when createExpandedURL returns a URL; otherwise the string is
	 * stored and the current icon stays.
	 */
	public void setLogoicon(final String url)
	{
		logoiconUrl = url;

		final URL tmpUrl = createExpandedURL(logoiconUrl);
		if (tmpUrl != null)
		{
			SafeRunnable.execute(new SafeRunnable()
			{
				public void runSafe()
				{
					frame.setIconImage(frame.getToolkit().getImage(tmpUrl));
				}
			});
		}
	}

	/**
	 * Defaults lazily to the startup logo URL, which is then stored as well.
	 */
	public String getLogoicon()
	{
		if (logoiconUrl == null)
			logoiconUrl = StartUp.getLogoIconUrl().toExternalForm();
		return logoiconUrl;
	}

	private int rmbr = AbstractControl.RULE_NONE;
	private static final String RMBR_ATTR_NAME = "rmbr";

	private final void setRmbr(int rule)
	{ rmbr = rule; }

	private final int getRmbr()
	{ return rmbr; }

	/**
	 * Only rules greater than RULE_NONE count. With an override granted, the rmbr rule is pushed,
	 * the sender's rule fires unconditionally and then the dialog's. The click is reported as
	 * handled even when it only beeped.
	 */
	protected boolean doRightMouseButton(AbstractControl sender, MouseEvent e)
	{
		if (rmbr > AbstractControl.RULE_NONE)
		{
			ControlsManager.RuleManager rm = getRuleManager();

			if (rm.prepareOverride(this, e))
			{
				ruleStack.push(new Integer(rmbr));
				rm.fireUnconditionalRule(sender);
				rm.fireRule(this);
			}
			else
				Toolkit.getDefaultToolkit().beep();
			return true;
		}

		return false;
	}

	private boolean marginTop = false;
	private boolean marginRight = false;
	private boolean marginBottom = false;
	private boolean marginLeft = false;
	private static final String MARGIN_ATTR_NAME = "margin";
	private static final String MARGIN_TOP_ATTR_NAME = "margintop";
	private static final String MARGIN_RIGHT_ATTR_NAME = "marginright";
	private static final String MARGIN_BOTTOM_ATTR_NAME = "marginbottom";
	private static final String MARGIN_LEFT_ATTR_NAME = "marginleft";

	/**
	 * Sets all four sides at once; getMargin reads TRUE only when all four are set. With only the
	 * top set, margin TRUE sets the other three and marks the layout changed.
	 */
	private final void setMargin(int margin)
	{
		boolean set = margin != FALSE;
		if (set != (marginTop && marginRight && marginBottom && marginLeft))
		{
			marginTop = marginRight = marginBottom = marginLeft = set;
			setLayoutChanged();
		}
	}

	private final int getMargin()
	{ return (marginTop && marginRight && marginBottom && marginLeft) ? TRUE : FALSE; }

	private final void setMarginTop(int margin)
	{
		boolean set = margin != FALSE;
		if (set != marginTop)
		{
			marginTop = set;
			setLayoutChanged();
		}
	}

	private final int getMarginTop()
	{ return marginTop ? TRUE : FALSE; }

	public boolean useMarginTop()
	{ return marginTop; }

	private final void setMarginRight(int margin)
	{
		boolean set = margin != FALSE;
		if (set != marginRight)
		{
			marginRight = set;
			setLayoutChanged();
		}
	}

	private final int getMarginRight()
	{ return marginRight ? TRUE : FALSE; }

	public boolean useMarginRight()
	{ return marginRight; }

	private final void setMarginBottom(int margin)
	{
		boolean set = margin != FALSE;
		if (set != marginBottom)
		{
			marginBottom = set;
			setLayoutChanged();
		}
	}

	private final int getMarginBottom()
	{ return marginBottom ? TRUE : FALSE; }

	public boolean useMarginBottom()
	{ return marginBottom; }

	private final void setMarginLeft(int margin)
	{
		boolean set = margin != FALSE;
		if (set != marginLeft)
		{
			marginLeft = set;
			setLayoutChanged();
		}
	}

	private final int getMarginLeft()
	{ return marginLeft ? TRUE : FALSE; }

	public boolean useMarginLeft()
	{ return marginLeft; }

	private int timerRule = AbstractControl.RULE_NONE;
	private int timerFrequency = 1000;
	private static final String TIMERRULE_ATTR_NAME = "timerrule";
	private static final String TIMERFREQUENCY_ATTR_NAME = "timerfrequency";

	/**
	 * RULE_NONE also cancels the dialog's own timer; another rule starts the next time
	 * activateFrame runs.
	 */
	private final void setTimerRule(int rule)
	{
		timerRule = rule;
		if (rule == AbstractControl.RULE_NONE)
			cancelRuleTimer(this);
	}

	private final int getTimerRule()
	{ return timerRule; }

	/**
	 * Delay in milliseconds for the timer rule, default 1000, applied as the Timer's initial
	 * delay.
	 */
	private final void setTimerFrequency(int frequency)
	{ timerFrequency = frequency; }

	private final int getTimerFrequency()
	{ return timerFrequency; }

	/**
	 * Every enable/set pair follows one pattern: a flag counts as true until it is explicitly set,
	 * so the getters report TRUE by default. The enable flag controls whether the dialog uses the
	 * shared value, and the set flag whether it writes its own value back.
	 */
	private boolean isSet_enableReference = false;
	private boolean enableReference = false;
	private static final String ENABLE_REFERENCE_ATTR_NAME = "enablereference";

	private int getEnableReference()
	{ return (!isSet_enableReference || enableReference) ? TRUE : FALSE; }

	private void setEnableReference(int enable)
	{
		enableReference = (enable != FALSE);
		isSet_enableReference = true;
	}

	private boolean isSet_setReference = false;
	private boolean setReference = false;
	private static final String SET_REFERENCE_ATTR_NAME = "setreference";

	private int getSetReference()
	{ return (!isSet_setReference || setReference) ? TRUE : FALSE; }

	private void setSetReference(int set)
	{
		setReference = (set != FALSE);
		isSet_setReference = true;
	}

	private boolean isSet_enableScaleFactor = false;
	private boolean enableScaleFactor = false;
	private static final String ENABLE_SCALEFACTOR_ATTR_NAME = "enablescalefactor";

	private int getEnableScaleFactor()
	{ return (!isSet_enableScaleFactor || enableScaleFactor) ? TRUE : FALSE; }

	private void setEnableScaleFactor(int enable)
	{
		enableScaleFactor = (enable != FALSE);
		isSet_enableScaleFactor = true;
	}

	private boolean isSet_setScaleFactor = false;
	private boolean setScaleFactor = false;
	private static final String SET_SCALEFACTOR_ATTR_NAME = "setscalefactor";

	private int getSetScaleFactor()
	{ return (!isSet_setScaleFactor || setScaleFactor) ? TRUE : FALSE; }

	private void setSetScaleFactor(int set)
	{
		setScaleFactor = (set != FALSE);
		isSet_setScaleFactor = true;
	}

	private boolean isSet_enableMaximize = false;
	private boolean enableMaximize = false;
	private static final String ENABLE_MAXIMIZE_ATTR_NAME = "enablemaximize";

	private int getEnableMaximize()
	{ return (!isSet_enableMaximize || enableMaximize) ? TRUE : FALSE; }

	private void setEnableMaximize(int enable)
	{
		enableMaximize = (enable != FALSE);
		isSet_enableMaximize = true;
	}

	private boolean isSet_setMaximize = false;
	private boolean setMaximize = false;
	private static final String SET_MAXIMIZE_ATTR_NAME = "setmaximize";

	private int getSetMaximize()
	{ return (!isSet_setMaximize || setMaximize) ? TRUE : FALSE; }

	private void setSetMaximize(int set)
	{
		setMaximize = (set != FALSE);
		isSet_setMaximize = true;
	}

	private boolean isSet_enableSnap = false;
	private boolean enableSnap = false;
	private static final String ENABLE_SNAP_ATTR_NAME = "enablesnap";

	private int getEnableSnap()
	{ return (!isSet_enableSnap || enableSnap) ? TRUE : FALSE; }

	private void setEnableSnap(int enable)
	{
		enableSnap = (enable != FALSE);
		isSet_enableSnap = true;
	}

	private boolean isSet_setSnap = false;
	private boolean setSnap = false;
	private static final String SET_SNAP_ATTR_NAME = "setsnap";

	private int getSetSnap()
	{ return (!isSet_setSnap || setSnap) ? TRUE : FALSE; }

	private void setSetSnap(int set)
	{
		setSnap = (set != FALSE);
		isSet_setSnap = true;
	}

	private boolean isSet_snapAdjustSize = false;
	private boolean snapAdjustSize = false;
	private static final String SNAP_ADJUST_SIZE_ATTR_NAME = "snapadjustsize";

	private int getSnapAdjustSize()
	{ return (!isSet_snapAdjustSize || snapAdjustSize) ? TRUE : FALSE; }

	private void setSnapAdjustSize(int adjust)
	{
		snapAdjustSize = (adjust != FALSE);
		isSet_snapAdjustSize = true;
	}

	private HashMap notifyMap = null;
	private String notifyMessage = null;
	private int notifyRule = AbstractControl.RULE_NONE;
	private boolean notifyAll = false;

	private static final String NOTIFY_ATTR_NAME = "notify";

	private int getNotify(String notifyID)
	{
		Object obj = (notifyMap != null) ? notifyMap.get(notifyID) : null;
		return obj != null ? ((Integer)obj).intValue() : AbstractControl.RULE_NONE;
	}

	/**
	 * Without an index, RULE_NONE clears all notifications and any other rule returns 11. With an
	 * index the rule is stored, or removed for RULE_NONE, and the map is dropped once it is empty.
	 */
	private int setNotify(String notifyID, int rule)
	{
		if (notifyID == null)
		{
			if (rule != AbstractControl.RULE_NONE)
				return 11;
			else if (notifyMap != null)
			{
				notifyMap.clear();
				notifyMap = null;
			}
		}
		else if (rule != AbstractControl.RULE_NONE)
		{
			if (notifyMap == null)
				notifyMap = new HashMap();
			notifyMap.put(notifyID, new Integer(rule));
		}
		else if (notifyMap != null)
		{
			notifyMap.remove(notifyID);
			if (notifyMap.isEmpty())
				notifyMap = null;
		}
		return 0;
	}

	private int wOverlap = 0;
	private boolean wOverlapSet = false;
	private static final String W_OVERLAP_ATTR_NAME = "w_overlap";

	private void setWOverlap(int pixels)
	{
		wOverlap = pixels;
		wOverlapSet = true;
	}

	/**
	 * Falls back to the application's value until w_overlap is set; policy scale uses it as slack
	 * when testing whether the scaled dialog fits.
	 */
	public int getWOverlap()
	{
		if (wOverlapSet)
			return wOverlap;
		return getEApplication().getDialogWOverlap();
	}

	private int hOverlap = 0;
	private boolean hOverlapSet = false;
	private static final String H_OVERLAP_ATTR_NAME = "h_overlap";

	private void setHOverlap(int pixels)
	{
		hOverlap = pixels;
		hOverlapSet = true;
	}

	public int getHOverlap()
	{
		if (hOverlapSet)
			return hOverlap;
		return getEApplication().getDialogHOverlap();
	}

	private boolean isScroll = false;
	private boolean isScrollSet = false;
	private static final String SCROLL_ATTR_NAME = "scroll";

	private void setScroll(int flag)
	{
		isScroll = flag != FALSE;
		isScrollSet = true;
	}

	public int getScroll()
	{ return isScroll() ? TRUE : FALSE; }

	/**
	 * Follows the application's setting until the scroll attribute is set.
	 */
	public boolean isScroll()
	{
		if (isScrollSet)
			return isScroll;
		return getEApplication().dialogScroll();
	}

	private boolean yieldFocus = false;
	/**
	 * Armed for one activation by eloq2swing_exec and cleared by windowActivated when it yields.
	 */
	private boolean yieldNextFocus = false;
	private static final String YIELD_ATTR_NAME = "yield";

	private void setYieldFocus(int flag)
	{ yieldFocus = flag != FALSE; }

	public int getYieldFocus()
	{ return yieldFocus ? TRUE : FALSE; }

	private AbstractControl dragFrom = null;
	private AbstractControl dropTo = null;
	private String dropContent = null;
	private int dropAction = 0;
	private boolean inDrag = false;
	private static final String DRAG_FROM_ATTR_NAME = "dragfrom";
	private static final String DROP_ACTION_ATTR_NAME = "dropaction";
	private static final String DROP_CONTENT_ATTR_NAME = "dropcontent";

	public final void setDragFrom(AbstractControl drag)
	{ dragFrom = drag; }

	private final String getDragFrom()
	{ return (dragFrom != null) ? dragFrom.getPath() : ""; }

	public final void setDropTo(AbstractControl drop)
	{ dropTo = drop; }

	public final void setDropAction(int action)
	{ dropAction = action; }

	private final int getDropAction()
	{ return dropAction; }

	public final void setDropContent(String content)
	{ dropContent = content; }

	private final String getDropContent()
	{ return dropContent; }

	/**
	 * Rule timers are paused for the duration of a drag and resumed in endDrag; a nested begin
	 * returns false.
	 */
	public boolean beginDrag()
	{
		if (!inDrag)
		{
			inDrag = true;
			stopRuleTimers();
			super.beginDrag();
			return true;
		}
		return false;
	}

	/**
	 * A drop without a drag source is ignored. Otherwise cancelOverride(false) runs first, and its
	 * result decides whether cancelOverride(true) follows, unless the drop target fires its own
	 * drop rule.
	 */
	public void endDrag()
	{
		if (inDrag)
		{
			inDrag = false;
			super.endDrag();
			resumeRuleTimers();

			if (dragFrom == null)
				dropTo = null;

			if (dropTo != null)
			{
				ControlsManager.RuleManager rm = getRuleManager();
				boolean routeRule = rm.cancelOverride(false);

				if (dropTo.fireDropRule())
					routeRule = false;

				if (routeRule)
					rm.cancelOverride(true);
			}
		}
	}

	public void enableDragDrop()
	{ setDragDropHandler(new AbstractControl.DefaultDragDrop()); }

	/**
	 * Starts true, so the first update applies the script size exactly.
	 */
	private boolean sizeModified = true;

	/**
	 * Negative or unchanged values are ignored and leave sizeModified as it is.
	 */
	public void setWidth(int width)
	{
		if (width >= 0 && this.width != width)
		{
			super.setWidth(width);
			sizeModified = true;
		}
	}

	public void setHeight(int height)
	{
		if (height >= 0 && this.height != height)
		{
			super.setHeight(height);
			sizeModified = true;
		}
	}

	public void setSizeRaster(int sizeRaster)
	{
		if (useRasterSize != (sizeRaster != FALSE))
		{
			super.setSizeRaster(sizeRaster);
			sizeModified = true;
		}
	}

	/**
	 * Ids used by the attribute switch statements; attributeList maps the attribute names to them,
	 * with 'wmin' and 'hmin' as aliases for the minimum sizes.
	 */
	private static final int CR_ATTR_ID = 0;
	private static final int DO_ATTR_ID = 1;
	private static final int DOHIDE_ATTR_ID = 2;
	private static final int DOSHOW_ATTR_ID = 3;
	private static final int BGIMAGE_ATTR_ID = 4;
	private static final int BGFILL_ATTR_ID = 5;
	private static final int RESIZEPOLICY_ATTR_ID = 6;
	private static final int MAXIMIZED_ATTR_ID = 7;
	private static final int F1_ATTR_ID = 8;
	private static final int F2_ATTR_ID = 9;
	private static final int F3_ATTR_ID = 10;
	private static final int F4_ATTR_ID = 11;
	private static final int F5_ATTR_ID = 12;
	private static final int F6_ATTR_ID = 13;
	private static final int F7_ATTR_ID = 14;
	private static final int F8_ATTR_ID = 15;
	private static final int F9_ATTR_ID = 16;
	private static final int F10_ATTR_ID = 17;
	private static final int F11_ATTR_ID = 18;
	private static final int F12_ATTR_ID = 19;
	private static final int LOGOICON_ATTR_ID = 20;
	private static final int RMBR_ATTR_ID = 21;
	private static final int TIMERRULE_ATTR_ID = 22;
	private static final int TIMERFREQUENCY_ATTR_ID = 23;
	private static final int MINWIDTH_ATTR_ID = 24;
	private static final int MINHEIGHT_ATTR_ID = 25;
	private static final int MARGIN_ATTR_ID = 26;
	private static final int MARGIN_TOP_ATTR_ID = 27;
	private static final int MARGIN_RIGHT_ATTR_ID = 28;
	private static final int MARGIN_BOTTOM_ATTR_ID = 29;
	private static final int MARGIN_LEFT_ATTR_ID = 30;
	private static final int ENABLE_REFERENCE_ATTR_ID = 31;
	private static final int SET_REFERENCE_ATTR_ID = 32;
	private static final int ENABLE_SCALEFACTOR_ATTR_ID = 33;
	private static final int SET_SCALEFACTOR_ATTR_ID = 34;
	private static final int ENABLE_MAXIMIZE_ATTR_ID = 35;
	private static final int SET_MAXIMIZE_ATTR_ID = 36;
	private static final int ENABLE_SNAP_ATTR_ID = 37;
	private static final int SET_SNAP_ATTR_ID = 38;
	private static final int SNAP_ADJUST_SIZE_ATTR_ID = 39;
	private static final int DRAG_FROM_ATTR_ID = 40;
	private static final int DROP_ACTION_ATTR_ID = 41;
	private static final int DROP_CONTENT_ATTR_ID = 42;
	private static final int NOTIFY_ATTR_ID = 43;
	private static final int W_OVERLAP_ATTR_ID = 44;
	private static final int H_OVERLAP_ATTR_ID = 45;
	private static final int SCROLL_ATTR_ID = 46;
	private static final int YIELD_ATTR_ID = 47;

	/**
	 * Names not in attributeList go to the superclass. An indexed request is accepted only for
	 * notify and returns 8 for any other attribute. Drag and drop attributes have no setter here
	 * and return 1. Most setters return 0, while bgfill and notify return their own status.
	 */
	public int setAttributeValue(Dlg.Rq.SET req, Dlg.Rs.STATUS rs) throws Dlg.Status
	{
		Integer attributeID = (Integer)attributeList.get(req.attr);

		if (attributeID != null)
		{
			if (req.index != null)
			{
				switch (attributeID.intValue())
				{
					case NOTIFY_ATTR_ID:
						return setNotify(req.index, req.getValueInt());

					default:
						return 8;
				}
			}

			switch (attributeID.intValue())
			{
				case CR_ATTR_ID:
					setCr(req.getValueInt());
					break;

				case DO_ATTR_ID:
					setDo(req.getValueInt());
					break;

				case DOHIDE_ATTR_ID:
					setDoHide(req.getValueString());
					break;

				case DOSHOW_ATTR_ID:
					setDoShow(req.getValueString());
					break;

				case BGIMAGE_ATTR_ID:
					setBgimage(req.getValueString());
					break;

				case BGFILL_ATTR_ID:
					return setBgfill(req.getValueString());

				case RESIZEPOLICY_ATTR_ID:
					setResizePolicy(req.getValueString());
					break;

				case MAXIMIZED_ATTR_ID:
					setMaximized(req.getValueInt());
					break;

				case F1_ATTR_ID:
					setFunctionKey(0, req.getValueInt());
					break;

				case F2_ATTR_ID:
					setFunctionKey(1, req.getValueInt());
					break;

				case F3_ATTR_ID:
					setFunctionKey(2, req.getValueInt());
					break;

				case F4_ATTR_ID:
					setFunctionKey(3, req.getValueInt());
					break;

				case F5_ATTR_ID:
					setFunctionKey(4, req.getValueInt());
					break;

				case F6_ATTR_ID:
					setFunctionKey(5, req.getValueInt());
					break;

				case F7_ATTR_ID:
					setFunctionKey(6, req.getValueInt());
					break;

				case F8_ATTR_ID:
					setFunctionKey(7, req.getValueInt());
					break;

				case F9_ATTR_ID:
					setFunctionKey(8, req.getValueInt());
					break;

				case F10_ATTR_ID:
					setFunctionKey(9, req.getValueInt());
					break;

				case F11_ATTR_ID:
					setFunctionKey(10, req.getValueInt());
					break;

				case F12_ATTR_ID:
					setFunctionKey(11, req.getValueInt());
					break;

				case LOGOICON_ATTR_ID:
					setLogoicon(req.getValueString());
					break;

				case RMBR_ATTR_ID:
					setRmbr(req.getValueInt());
					break;

				case TIMERRULE_ATTR_ID:
					setTimerRule(req.getValueInt());
					break;

				case TIMERFREQUENCY_ATTR_ID:
					setTimerFrequency(req.getValueInt());
					break;

				case MINWIDTH_ATTR_ID:
					setMinWidth(req.getValueInt());
					break;

				case MINHEIGHT_ATTR_ID:
					setMinHeight(req.getValueInt());
					break;

				case MARGIN_ATTR_ID:
					setMargin(req.getValueInt());
					break;

				case MARGIN_TOP_ATTR_ID:
					setMarginTop(req.getValueInt());
					break;

				case MARGIN_RIGHT_ATTR_ID:
					setMarginRight(req.getValueInt());
					break;

				case MARGIN_BOTTOM_ATTR_ID:
					setMarginBottom(req.getValueInt());
					break;

				case MARGIN_LEFT_ATTR_ID:
					setMarginLeft(req.getValueInt());
					break;

				case ENABLE_REFERENCE_ATTR_ID:
					setEnableReference(req.getValueInt());
					break;

				case SET_REFERENCE_ATTR_ID:
					setSetReference(req.getValueInt());
					break;

				case ENABLE_SCALEFACTOR_ATTR_ID:
					setEnableScaleFactor(req.getValueInt());
					break;

				case SET_SCALEFACTOR_ATTR_ID:
					setSetScaleFactor(req.getValueInt());
					break;

				case ENABLE_MAXIMIZE_ATTR_ID:
					setEnableMaximize(req.getValueInt());
					break;

				case SET_MAXIMIZE_ATTR_ID:
					setSetMaximize(req.getValueInt());
					break;

				case ENABLE_SNAP_ATTR_ID:
					setEnableSnap(req.getValueInt());
					break;

				case SET_SNAP_ATTR_ID:
					setSetSnap(req.getValueInt());
					break;

				case SNAP_ADJUST_SIZE_ATTR_ID:
					setSnapAdjustSize(req.getValueInt());
					break;

				case NOTIFY_ATTR_ID:
					return setNotify(null, req.getValueInt());

				case W_OVERLAP_ATTR_ID:
					setWOverlap(req.getValueInt());
					break;

				case H_OVERLAP_ATTR_ID:
					setHOverlap(req.getValueInt());
					break;

				case SCROLL_ATTR_ID:
					setScroll(req.getValueInt());
					break;

				case YIELD_ATTR_ID:
					setYieldFocus(req.getValueInt());
					break;

				default:
					return 1;
			}

			return 0;
		}
		return super.setAttributeValue(req, rs);
	}

	/**
	 * Indexed reads work only for notify. An unindexed notify read has no case here and returns 1.
	 */
	public int getAttributeValue(Dlg.Rq.GET req, Dlg.Rs.GET rs)
	{
		Integer attributeID = (Integer)attributeList.get(req.attr);

		if (attributeID != null)
		{
			if (req.index != null)
			{
				switch (attributeID.intValue())
				{
					case NOTIFY_ATTR_ID:
						rs.setValueInt(getNotify(req.index));
						break;

					default:
						return 8;
				}
				return 0;
			}

			switch (attributeID.intValue())
			{
				case CR_ATTR_ID:
					rs.setValueInt(getCr());
					break;

				case DO_ATTR_ID:
					rs.setValueInt(getDo());
					break;

				case DOHIDE_ATTR_ID:
					rs.setValueString(return_ID(getDoHide()));
					break;

				case DOSHOW_ATTR_ID:
					rs.setValueString(return_ID(getDoShow()));
					break;

				case BGIMAGE_ATTR_ID:
					rs.setValueString(getBgimage());
					break;

				case BGFILL_ATTR_ID:
					rs.setValueString(getBgfill());
					break;

				case RESIZEPOLICY_ATTR_ID:
					rs.setValueString(getResizePolicy());
					break;

				case MAXIMIZED_ATTR_ID:
					rs.setValueInt(getMaximized());
					break;

				case F1_ATTR_ID:
					rs.setValueInt(getFunctionKey(0));
					break;

				case F2_ATTR_ID:
					rs.setValueInt(getFunctionKey(1));
					break;

				case F3_ATTR_ID:
					rs.setValueInt(getFunctionKey(2));
					break;

				case F4_ATTR_ID:
					rs.setValueInt(getFunctionKey(3));
					break;

				case F5_ATTR_ID:
					rs.setValueInt(getFunctionKey(4));
					break;

				case F6_ATTR_ID:
					rs.setValueInt(getFunctionKey(5));
					break;

				case F7_ATTR_ID:
					rs.setValueInt(getFunctionKey(6));
					break;

				case F8_ATTR_ID:
					rs.setValueInt(getFunctionKey(7));
					break;

				case F9_ATTR_ID:
					rs.setValueInt(getFunctionKey(8));
					break;

				case F10_ATTR_ID:
					rs.setValueInt(getFunctionKey(9));
					break;

				case F11_ATTR_ID:
					rs.setValueInt(getFunctionKey(10));
					break;

				case F12_ATTR_ID:
					rs.setValueInt(getFunctionKey(11));
					break;

				case LOGOICON_ATTR_ID:
					rs.setValueString(getLogoicon());
					break;

				case RMBR_ATTR_ID:
					rs.setValueInt(getRmbr());
					break;

				case TIMERRULE_ATTR_ID:
					rs.setValueInt(getTimerRule());
					break;

				case TIMERFREQUENCY_ATTR_ID:
					rs.setValueInt(getTimerFrequency());
					break;

				case MINWIDTH_ATTR_ID:
					rs.setValueInt(getMinWidth());
					break;

				case MINHEIGHT_ATTR_ID:
					rs.setValueInt(getMinHeight());
					break;

				case MARGIN_ATTR_ID:
					rs.setValueInt(getMargin());
					break;

				case MARGIN_TOP_ATTR_ID:
					rs.setValueInt(getMarginTop());
					break;

				case MARGIN_RIGHT_ATTR_ID:
					rs.setValueInt(getMarginRight());
					break;

				case MARGIN_BOTTOM_ATTR_ID:
					rs.setValueInt(getMarginBottom());
					break;

				case MARGIN_LEFT_ATTR_ID:
					rs.setValueInt(getMarginLeft());
					break;

				case ENABLE_REFERENCE_ATTR_ID:
					rs.setValueInt(getEnableReference());
					break;

				case SET_REFERENCE_ATTR_ID:
					rs.setValueInt(getSetReference());
					break;

				case ENABLE_SCALEFACTOR_ATTR_ID:
					rs.setValueInt(getEnableScaleFactor());
					break;

				case SET_SCALEFACTOR_ATTR_ID:
					rs.setValueInt(getSetScaleFactor());
					break;

				case ENABLE_MAXIMIZE_ATTR_ID:
					rs.setValueInt(getEnableMaximize());
					break;

				case SET_MAXIMIZE_ATTR_ID:
					rs.setValueInt(getSetMaximize());
					break;

				case ENABLE_SNAP_ATTR_ID:
					rs.setValueInt(getEnableSnap());
					break;

				case SET_SNAP_ATTR_ID:
					rs.setValueInt(getSetSnap());
					break;

				case SNAP_ADJUST_SIZE_ATTR_ID:
					rs.setValueInt(getSnapAdjustSize());
					break;

				case DRAG_FROM_ATTR_ID:
					rs.setValueString(return_ID(getDragFrom()));
					break;

				case DROP_ACTION_ATTR_ID:
					rs.setValueInt(getDropAction());
					break;

				case DROP_CONTENT_ATTR_ID:
					rs.setValueString(getDropContent());
					break;

				case W_OVERLAP_ATTR_ID:
					rs.setValueInt(getWOverlap());
					break;

				case H_OVERLAP_ATTR_ID:
					rs.setValueInt(getHOverlap());
					break;

				case SCROLL_ATTR_ID:
					rs.setValueInt(getScroll());
					break;

				case YIELD_ATTR_ID:
					rs.setValueInt(getYieldFocus());
					break;

				default:
					return 1;
			}

			return 0;
		}
		return super.getAttributeValue(req, rs);
	}

	/**
	 * Copies the optional flags only when the source set them explicitly, so the clone keeps the
	 * same unset defaults. The controls manager is set before the superclass copy runs, and the
	 * notify map is copied rather than shared.
	 */
	public void cloneAttributes(EDialog clone) 
	{
		clone.setControlsManager(cmgr);
		super.cloneAttributes(clone);

		clone.setCr(getCr());
		clone.setBgimage(getBgimage());
		clone.setBgfill(getBgfill());
		clone.setResizePolicy(getResizePolicy());

		clone.marginTop = marginTop;
		clone.marginRight = marginRight;
		clone.marginBottom = marginBottom;
		clone.marginLeft = marginLeft;

		if (maximizedSet)
			clone.setMaximized(getMaximized());

		clone.setEApplication(eapplication);
		clone.setRmbr(rmbr);
		clone.setTimerRule(getTimerRule());
		clone.setTimerFrequency(getTimerFrequency());

		if (minWidthSet)
			clone.setMinWidth(getMinWidth());
		if (minHeightSet)
			clone.setMinHeight(getMinHeight());

		clone.setDoHide(getDoHide());
		clone.setDoShow(getDoShow());

		// The clone's constructor already created its functionKeys array, so the values are copied
		// element by element.
		for (int i = 0; i < functionKeys.length; i++)
			clone.functionKeys[i] = functionKeys[i];

		if (isSet_enableReference)
			clone.setEnableReference((enableReference) ? TRUE : FALSE);
		if (isSet_setReference)
			clone.setSetReference((setReference) ? TRUE : FALSE);

		if (isSet_enableScaleFactor)
			clone.setEnableScaleFactor((enableScaleFactor) ? TRUE : FALSE);
		if (isSet_setScaleFactor)
			clone.setSetScaleFactor((setScaleFactor) ? TRUE : FALSE);

		if (isSet_enableMaximize)
			clone.setEnableMaximize((enableMaximize) ? TRUE : FALSE);
		if (isSet_setMaximize)
			clone.setSetMaximize((setMaximize) ? TRUE : FALSE);

		if (isSet_enableSnap)
			clone.setEnableSnap((enableSnap) ? TRUE : FALSE);
		if (isSet_setSnap)
			clone.setSetSnap((setSnap) ? TRUE : FALSE);

		if (isSet_snapAdjustSize)
			clone.setSnapAdjustSize((snapAdjustSize) ? TRUE : FALSE);

		if (notifyMap != null)
			clone.notifyMap = new HashMap(notifyMap);

		if (wOverlapSet)
			clone.setWOverlap(wOverlap);
		if (hOverlapSet)
			clone.setHOverlap(hOverlap);

		if (isScrollSet)
			clone.setScroll((isScroll) ? TRUE : FALSE);

		clone.setYieldFocus(getYieldFocus());
	}

	/**
	 * Shared by all instances and filled once in the static block.
	 */
	private static HashMap attributeList = new HashMap();

	static
	{
		attributeList.put(CR_ATTR_NAME, new Integer(CR_ATTR_ID));
		attributeList.put(DO_ATTR_NAME, new Integer(DO_ATTR_ID));
		attributeList.put(DOHIDE_ATTR_NAME, new Integer(DOHIDE_ATTR_ID));
		attributeList.put(DOSHOW_ATTR_NAME, new Integer(DOSHOW_ATTR_ID));
		attributeList.put(BGIMAGE_ATTR_NAME, new Integer(BGIMAGE_ATTR_ID));
		attributeList.put(BGFILL_ATTR_NAME, new Integer(BGFILL_ATTR_ID));
		attributeList.put(RESIZEPOLICY_ATTR_NAME, new Integer(RESIZEPOLICY_ATTR_ID));
		attributeList.put(MAXIMIZED_ATTR_NAME, new Integer(MAXIMIZED_ATTR_ID));
		attributeList.put("f1", new Integer(F1_ATTR_ID));
		attributeList.put("f2", new Integer(F2_ATTR_ID));
		attributeList.put("f3", new Integer(F3_ATTR_ID));
		attributeList.put("f4", new Integer(F4_ATTR_ID));
		attributeList.put("f5", new Integer(F5_ATTR_ID));
		attributeList.put("f6", new Integer(F6_ATTR_ID));
		attributeList.put("f7", new Integer(F7_ATTR_ID));
		attributeList.put("f8", new Integer(F8_ATTR_ID));
		attributeList.put("f9", new Integer(F9_ATTR_ID));
		attributeList.put("f10", new Integer(F10_ATTR_ID));
		attributeList.put("f11", new Integer(F11_ATTR_ID));
		attributeList.put("f12", new Integer(F12_ATTR_ID));
		attributeList.put(LOGOICON_ATTR_NAME, new Integer(LOGOICON_ATTR_ID));
		attributeList.put(RMBR_ATTR_NAME, new Integer(RMBR_ATTR_ID));
		attributeList.put(TIMERRULE_ATTR_NAME, new Integer(TIMERRULE_ATTR_ID));
		attributeList.put(TIMERFREQUENCY_ATTR_NAME, new Integer(TIMERFREQUENCY_ATTR_ID));
		attributeList.put(MINWIDTH_ATTR_NAME, new Integer(MINWIDTH_ATTR_ID));
		attributeList.put("wmin", new Integer(MINWIDTH_ATTR_ID));
		attributeList.put(MINHEIGHT_ATTR_NAME, new Integer(MINHEIGHT_ATTR_ID));
		attributeList.put("hmin", new Integer(MINHEIGHT_ATTR_ID));
		attributeList.put(MARGIN_ATTR_NAME, new Integer(MARGIN_ATTR_ID));
		attributeList.put(MARGIN_TOP_ATTR_NAME, new Integer(MARGIN_TOP_ATTR_ID));
		attributeList.put(MARGIN_RIGHT_ATTR_NAME, new Integer(MARGIN_RIGHT_ATTR_ID));
		attributeList.put(MARGIN_BOTTOM_ATTR_NAME, new Integer(MARGIN_BOTTOM_ATTR_ID));
		attributeList.put(MARGIN_LEFT_ATTR_NAME, new Integer(MARGIN_LEFT_ATTR_ID));
		attributeList.put(ENABLE_REFERENCE_ATTR_NAME, new Integer(ENABLE_REFERENCE_ATTR_ID));
		attributeList.put(SET_REFERENCE_ATTR_NAME, new Integer(SET_REFERENCE_ATTR_ID));
		attributeList.put(ENABLE_SCALEFACTOR_ATTR_NAME, new Integer(ENABLE_SCALEFACTOR_ATTR_ID));
		attributeList.put(SET_SCALEFACTOR_ATTR_NAME, new Integer(SET_SCALEFACTOR_ATTR_ID));
		attributeList.put(ENABLE_MAXIMIZE_ATTR_NAME, new Integer(ENABLE_MAXIMIZE_ATTR_ID));
		attributeList.put(SET_MAXIMIZE_ATTR_NAME, new Integer(SET_MAXIMIZE_ATTR_ID));
		attributeList.put(ENABLE_SNAP_ATTR_NAME, new Integer(ENABLE_SNAP_ATTR_ID));
		attributeList.put(SET_SNAP_ATTR_NAME, new Integer(SET_SNAP_ATTR_ID));
		attributeList.put(SNAP_ADJUST_SIZE_ATTR_NAME, new Integer(SNAP_ADJUST_SIZE_ATTR_ID));
		attributeList.put(DRAG_FROM_ATTR_NAME, new Integer(DRAG_FROM_ATTR_ID));
		attributeList.put(DROP_ACTION_ATTR_NAME, new Integer(DROP_ACTION_ATTR_ID));
		attributeList.put(DROP_CONTENT_ATTR_NAME, new Integer(DROP_CONTENT_ATTR_ID));
		attributeList.put(NOTIFY_ATTR_NAME, new Integer(NOTIFY_ATTR_ID));
		attributeList.put(W_OVERLAP_ATTR_NAME, new Integer(W_OVERLAP_ATTR_ID));
		attributeList.put(H_OVERLAP_ATTR_NAME, new Integer(H_OVERLAP_ATTR_ID));
		attributeList.put(SCROLL_ATTR_NAME, new Integer(SCROLL_ATTR_ID));
		attributeList.put(YIELD_ATTR_NAME, new Integer(YIELD_ATTR_ID));
	}

	/**
	* FRAME (JFrame of the dialog)
	* ===========================================================================================
	*/
	private DialogWindow frame;
	/**
	 * Tracks window focus; RestoreFocus and activateFrame restore focus only while it is true.
	 */
	private boolean frameFocused = false;
	/**
	 * True while showing waits for the first layout; isVisible counts it, and hiding clears it.
	 */
	private boolean frameVisibleDeferred = false;
	/**
	 * A maximize requested while the frame was hidden; componentShown applies it.
	 */
	private boolean frameStateDeferred = false;
	/**
	 * One-shot permission for layout() to shrink an oversized frame.
	 */
	private boolean resizeFrameIfTooBig = false;

	public final JFrame getFrame()
	{ return frame; }

	/**
	* FRAME Maximized state
	*/
	private final boolean isFrameStateMaximized()
	{
		// check only java.awt.Frame#MAXIMIZED_BOTH
		return (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
	}

	/**
	 * Changes only the MAXIMIZED_BOTH bits, so the iconified state is kept, and starts the
	 * state-changed timer so the resize it causes can be matched to windowStateChanged.
	 */
	private final void setFrameStateMaximized(boolean maximize)
	{
		// set java.awt.Frame#MAXIMIZED_BOTH
		if (frame != null)
		{
			int state = frame.getExtendedState();
			if (maximize)
				state |= JFrame.MAXIMIZED_BOTH;
			else
				state &= ~JFrame.MAXIMIZED_BOTH;
			frame.setExtendedState(state);
			startStateChangedTimer();
		}
	}

	/**
	 * Applies a maximize deferred until the frame is shown, one event later through invokeLater,
	 * and clears frameStateDeferred when scheduled.
	 */
	class FrameStateMaximized implements Runnable
	{
		private boolean maximized;

		public void setDeferred(boolean maximize)
		{
			frameStateDeferred = false;
			maximized = maximize;
			SwingUtilities.invokeLater(this);
		}

		public void run()
		{
			setFrameStateMaximized(maximized);
		}
	}
	private final FrameStateMaximized frameStateMaximized = new FrameStateMaximized();

	/**
	 * Restores focus through the rule manager once. It checks the request and frameFocused again
	 * when it runs, because both may change between scheduling and running.
	 */
	class RestoreFocus implements Runnable
	{
		public void schedule()
		{ SwingUtilities.invokeLater(this); }

		public void run()
		{
			if (eloq2swing_setFocus && frameFocused)
			{
				eloq2swing_setFocus = false;
				getRuleManager().restoreFocus(EDialog.this);
			}
		}
	}
	private final RestoreFocus restoreFocus = new RestoreFocus();

	private FrameClient frameClient;
	private DialogPanel dialogPanel;

	/**
	 * With activate false, the hidden frame is repainted, revalidated and shown. In both cases the
	 * topmost state is checked, a focus restore queued if requested, ActiveDialogList listeners
	 * notified and the timer rule started again.
	 */
	private final void activateFrame(boolean activate)
	{
		if (!activate)
		{
			frameVisibleDeferred = false;

			dialogClient.repaint();
			dialogClient.revalidate();
			frame.setVisible(true);
		}

		getRuleManager().validateTopMostWindow();

		if (eloq2swing_setFocus && frameFocused)
			restoreFocus.schedule();

		// notify active dialog listeners
		ActiveDialogList.notifyListeners();

		if (timerRule != AbstractControl.RULE_NONE)
			startRuleTimer(this, timerRule, timerFrequency);
	}

	/**
	* JFrame
	* ===========================================================================================
	*/
	class DialogWindow extends JFrame
	{
		/**
		 * Last minimum applied, or null for none, so resetMinimumSize calls setMinimumSize only
		 * when one was set.
		 */
		private Dimension minimumSize = null;

		public DialogWindow()
		{
			super();
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}

		public final void resetMinimumSize()
		{
			if (minimumSize != null)
			{
				minimumSize = null;
				setMinimumSize(minimumSize);
			}
		}

		/**
		 * Minimum frame size is the minimum client size (the explicit value scaled by grid or
		 * Scaling, or the pixel default) plus the frame decorations, taken as the difference
		 * between the frame size cs and the scroll pane size. A minimum of 300x225 with frame
		 * 516x439 and client 500x400 gives 316x264. setMinimumSize is called only when the value
		 * changes.
		 */
		public final void adjustMinimumSize(Dimension cs)
		{
			Dimension grid = null;
			Scaling scaling = null;
			int newsize;
			int minwidth, minheight;

			if (!minWidthSet)
				minwidth = minWidthDefault;
			else
			{
				newsize = minWidth;
				if (useRasterPos)
				{
					if (grid == null)
						grid = getLayoutGrid();
					minwidth = newsize * grid.width;
				}
				else
				{				
					if (scaling == null)
						scaling = getScaling();
					minwidth = (int)Math.round(newsize * scaling.x);
				}
			}

			if (!minHeightSet)
				minheight = minHeightDefault;
			else
			{
				newsize = minHeight;
				if (useRasterPos)
				{
					if (grid == null)
						grid = getLayoutGrid();
					minheight = newsize * grid.height;
				}
				else
				{				
					if (scaling == null)
						scaling = getScaling();
					minheight = (int)Math.round(newsize * scaling.y);
				}
			}

			Dimension size = frameClient.getSize();

			minwidth += cs.width - size.width;
			minheight += cs.height - size.height;

			boolean update;

			if (minimumSize == null)
			{
				minimumSize = new Dimension(minwidth, minheight);
				update = true;
			}
			else
			{
				update = !(minwidth == minimumSize.width &&
						   minheight == minimumSize.height);

				if (update)
				{
					minimumSize.width = minwidth;
					minimumSize.height = minheight;
				}
			}

			if (update)
				setMinimumSize(minimumSize);
		}

		/**
		 * Events for which ignoreEvent returns true never reach the frame's normal processing.
		 */
		public void processEvent(AWTEvent e)
		{
			if (!ignoreEvent(e))
				super.processEvent(e);
		}
	}

	/**
	* END: JFrame
	* ===========================================================================================
	*/

	class FrameClient extends JScrollPane implements ComponentListener
	{
		/**
		 * clientSize caches the area inside the scroll pane's insets until the next resize;
		 * clientPreferredSize keeps the last requested size including insets, for a pack after
		 * un-maximizing.
		 */
		private Dimension clientSize = null;
		private Dimension clientSizePlusInsets = null;
		public Dimension clientPreferredSize = null;
		public boolean clientSizeValid = false;
		public boolean clientPreferredSizeValid = false;

		/**
		 * Scroll bars start switched off; setScroll turns them on only when the content is larger
		 * than the client.
		 */
		public FrameClient(Component comp)
		{
			super(comp);

			setAutoscrolls(true);
			setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
			setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);

			addComponentListener(this);
		}

		public final void dispose()
		{
			removeComponentListener(this);

			clientSize = null;
			clientSizePlusInsets = null;
			clientPreferredSize = null;
		}

		/**
		 * Returns the cached Dimension itself, not a copy; setClientSize and componentResized
		 * invalidate it.
		 */
		private final Dimension getClientSize()
		{
			if (!clientSizeValid)
			{
				Dimension size = getSize();
				Insets insets = getInsets();

				int w = size.width - insets.left - insets.right;
				int h = size.height - insets.top - insets.bottom;

				if (clientSize == null)
					clientSize = new Dimension(w, h);
				else
				{
					clientSize.width = w;
					clientSize.height = h;
				}

				clientSizeValid = true;
			}
			return clientSize;
		}

		/**
		 * Sets the scroll pane's preferred size to the client size plus insets, so pack() gives
		 * the client exactly that size, and saves the same value for windowStateChanged.
		 */
		private final void setClientSize(Dimension size)
		{
			final Insets insets = getInsets();

			int w = size.width + insets.left + insets.right;
			int h = size.height + insets.top + insets.bottom;

			if (clientSizePlusInsets == null)
				clientSizePlusInsets = new Dimension(w, h);
			else
			{
				clientSizePlusInsets.width = w;
				clientSizePlusInsets.height = h;
			}
			clientSizeValid = false;

			setPreferredSize(clientSizePlusInsets);

			if (clientPreferredSize == null)
				clientPreferredSize = new Dimension(w, h);
			else
			{
				clientPreferredSize.width = w;
				clientPreferredSize.height = h;
			}
			clientPreferredSizeValid = true;
		}

		/**
		 * Scroll bars appear, as needed, only when scrolling is enabled and the preferred content
		 * exceeds the client in either direction; one unit step is one grid cell.
		 */
		private final void setScroll(Dimension preferredSize, Dimension grid)
		{
			boolean set = isScroll();

			if (set)
			{
				Dimension clientSize = getClientSize();
				set = preferredSize.width > clientSize.width ||
					  preferredSize.height > clientSize.height;
			}

			if (set)
			{
				JScrollBar scrollBar;

				scrollBar = getHorizontalScrollBar();
				scrollBar.setMaximum(clientSize.width);
				scrollBar.setUnitIncrement(grid.width);

				setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);

				scrollBar = getVerticalScrollBar();
				scrollBar.setMaximum(clientSize.height);
				scrollBar.setUnitIncrement(grid.height);

				setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
			}
			else
			{
				setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
				setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
			}
		}

		public final void componentShown(ComponentEvent e)
		{}

		public final void componentHidden(ComponentEvent e)
		{}

		public final void componentMoved(ComponentEvent e)
		{}

		/**
		 * A client resize invalidates the cached size. Under policy scale it recomputes
		 * fontScaling at once, so the menu fonts match before the timed layout; after a
		 * client-only resize the menu fonts count as done until the frame itself resizes. A frame
		 * resize after a programmatic maximize change is routed to windowStateChanged, and a
		 * resize layout is then scheduled with onResize set.
		 */
		public final void componentResized(ComponentEvent e)
		{
			clientSizeValid = false;

			if (frameResized)
				menuFontsUpdated = false;

			if (layoutResizePolicy == RESIZEPOLICY_SCALE &&
				!menuFontsUpdated &&
				FontReference.hasMenuFonts(EDialog.this))
			{
				// recalculate font scaling before the menu fonts are updated
				calcResizePolicy_SCALE(getClientSize());

				if (updateMenuFonts() && !frameResized)
					menuFontsUpdated = true;
			}

			if (frameResized && isStateChangedPending)
				windowStateChanged(null);
			frameResized = false;

			startResizeTimer(true, false);
		}

		/**
		 * Look-and-feel change: the dialog and every bar get beforeUpdateUI before the scroll
		 * pane's UI is replaced and afterUpdateUI after it, in the same order.
		 */
		public void updateUI()
		{
			beforeUpdateUI();

			if (toolBars != null)
			{
				ListIterator iterator = toolBars.listIterator();
				while (iterator.hasNext())
					((ToolBarLayout)iterator.next()).tb.beforeUpdateUI();
			}

			if (statusBar != null)
				statusBar.sb.beforeUpdateUI();

			super.updateUI();
			afterUpdateUI();

			if (toolBars != null)
			{
				ListIterator iterator = toolBars.listIterator();
				while (iterator.hasNext())
					((ToolBarLayout)iterator.next()).tb.afterUpdateUI();
			}

			if (statusBar != null)
				statusBar.sb.afterUpdateUI();
		}
	}
	/* END: FrameClient */

	class DialogPanel extends JPanel
	{
		/**
		 * Fill modes for the background image; bgFillMode stores these values.
		 */
		public static final int FILL_NONE = 0;
		public static final int FILL_CENTER = 1;
		public static final int FILL_TILE = 2;
		public static final int FILL_SCALE = 3;

		public DialogPanel()
		{ super(null); }

		/**
		 * Flushes the previous image before loading the new one; a null URL only removes the
		 * image. Toolkit loading is asynchronous, so imageUpdate repaints once all bits have
		 * arrived.
		 */
		public final void setImageUrl(java.net.URL url)
		{
			if (image != null)
			{
				image.flush();
				image = null;
			}

			if (url != null)
				image = getToolkit().getImage(url);

			if (isVisible())
				repaint();
		}

		public final void setFillMode(int mode)
		{ fillMode = mode; }

		/**
		 * Returns false once ALLBITS is reported, which ends further notifications for that image.
		 */
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
		{
			if ((infoflags & ALLBITS) != 0)
			{
				repaint();
				return false;
			}
			return true;
		}

		/**
		 * Paints the UI background into a copy of the Graphics, then the image for the fill mode.
		 * Center, tile and none use the image size multiplied by the dialog Scaling, and scale
		 * stretches the image over the panel. The copy is disposed in finally.
		 */
		public void paintComponent(Graphics g)
		{
			if (ui != null)
			{
				Graphics g_copy = g.create();

				try {
						ui.update(g_copy, this);

						if (image != null)
						{
							int w, h;
							boolean scaling = false;

							if (fillMode == FILL_SCALE)
							{
								w = h = 0;
							}
							else
							{
								w = image.getWidth(this);
								h = image.getHeight(this);

								final Scaling scale = getScaling();

								if (scale.x != 1)
								{
									scaling = true;
									w = (int)Math.round(w * scale.x);
								}

								if (scale.y != 1)
								{
									scaling = true;
									h = (int)Math.round(h * scale.y);
								}
							}

							GraphicsTool.setRenderingHints(g);

							if (fillMode == FILL_CENTER)
							{
								final Dimension size = getSize();

								int x, y;

								// An image narrower than the panel is centered; a panel 600 wide
								// with an image 200 wide gives x 200, and a wider image is drawn
								// from x 0.
								if (w < size.width)
									x = (size.width - w) / 2;
								else
									x = 0;

								if (h < size.height)
									y = (size.height - h) / 2;
								else
									y = 0;

								if (scaling)
									g_copy.drawImage(image, x, y, w, h, this);
								else
									g_copy.drawImage(image, x, y, this);
							}
							else if (fillMode == FILL_TILE)
							{
								final Dimension size = getSize();

								int x, y;

								// Tiling waits until the image size is known, since getWidth and
								// getHeight return -1 while loading.
								if (w > 0 && h > 0)
									for (y = 0; y < size.height; y += h)
										for (x = 0; x < size.width; x += w)
											if (scaling)
												g_copy.drawImage(image, x, y, w, h, this);
											else
												g_copy.drawImage(image, x, y, this);
							}
							else if (fillMode == FILL_SCALE)
							{
								final Dimension size = getSize();
								g_copy.drawImage(image, 0, 0, size.width, size.height, this);
							}
							else if (scaling)
								g_copy.drawImage(image, 0, 0, w, h, this);
							else
								g_copy.drawImage(image, 0, 0, this);
						}
					}
				finally
					{ g_copy.dispose(); }
			}
		}

		int fillMode = FILL_TILE;
		Image image = null;
	}

	/**
	* DIALOG Defaults
	*/
	class DialogLayout
	{
		/**
		 * initialSize and initialInsets are the scale-1.0 size and per-side bar extents from
		 * calcInitialDialogSize; scaledSize and scaledBarOverhead are pixel values for the current
		 * font, each guarded by its valid flag.
		 */
		public Dimension initialSize = null;
		public Insets initialInsets = null;
		public Dimension scaledSize = null;
		public Dimension scaledBarOverhead = null;

		public boolean initialInsetsChanged = false;
		public boolean scaledSizeValid = false;
		public boolean scaledBarOverheadValid = false;
	}

	private DialogLayout dialogLayout = null;

	/**
	 * Layout record per toolbar: size is the unscaled extent across the bar, and sizeScaled the
	 * cached pixel value while sizeScaledValid is set.
	 */
	class ToolBarLayout
	{
		public EToolBar tb;

		public int size = 0;
		public int sizeScaled = 0;
		public boolean sizeScaledValid = false;

		public ToolBarLayout(AbstractControl tb)
		{ this.tb = (EToolBar)tb; }

		public void dispose()
		{ tb = null; }
	}
	/**
	 * Null until the first toolbar is added and again after the last one is removed.
	 */
	private Vector toolBars = null;

	/**
	 * Same record for the single status bar, whose size is its unscaled height.
	 */
	class StatusBarLayout
	{
		public EStatusBar sb;

		public int size = 0;
		public int sizeScaled = 0;
		public boolean sizeScaledValid = false;

		StatusBarLayout(AbstractControl sb)
		{
			this.sb = (EStatusBar)sb;
		}

		public void dispose()
		{ sb = null; }
	}
	private StatusBarLayout statusBar = null;

	private LinkedList ruleTimerList = null;

	/**
	 * Works only inside a 'do'. It reuses the timer already bound to this sender, else the first
	 * cancelled timer, else appends a new one, so each sender has at most one timer.
	 */
	public void startRuleTimer(AbstractControl sender, int rule, int delay)
	{
		if (inDlgDo)
		{
			RuleTimer timer = null;

			if (ruleTimerList != null)
			{
				RuleTimer freeTimer = null;

				ListIterator iterator = ruleTimerList.listIterator();
				while (iterator.hasNext())
				{
					RuleTimer currentTimer = (RuleTimer)iterator.next();
					if (currentTimer.sender == sender)
					{
						timer = currentTimer;
						break;
					}
					else if (currentTimer.sender == null && freeTimer == null)
						freeTimer = currentTimer;
				}
				if (timer == null)
					timer = freeTimer;
			}
			else
				ruleTimerList = new LinkedList();
	
			if (timer == null)
			{
				timer = this.new RuleTimer();
				ruleTimerList.add(timer);
			}
	
			timer.start(sender, rule, delay);
		}
	}

	/**
	 * Cancels the first timer bound to sender, which frees it for reuse.
	 */
	public void cancelRuleTimer(AbstractControl sender)
	{
		if (ruleTimerList != null)
		{
			ListIterator iterator = ruleTimerList.listIterator();
			RuleTimer timer;
			while (iterator.hasNext())
			{
				timer = (RuleTimer)iterator.next();
				if (timer.sender == sender)
				{
					timer.cancel();
					break;
				}
			}
		}
	}

	/**
	 * Pauses without clearing sender, so resumeRuleTimers can start the timers again with their
	 * full delay.
	 */
	private void stopRuleTimers()
	{
		if (ruleTimerList != null)
		{
			ListIterator iterator = ruleTimerList.listIterator();
			RuleTimer timer;
			while (iterator.hasNext())
			{
				timer = (RuleTimer)iterator.next();
				timer.stop();
			}
		}
	}

	private void resumeRuleTimers()
	{
		if (inDlgDo && ruleTimerList != null)
		{
			ListIterator iterator = ruleTimerList.listIterator();
			RuleTimer timer;
			while (iterator.hasNext())
			{
				timer = (RuleTimer) iterator.next();
				timer.resume();
			}
		}
	}

	/**
	 * Cancels all timers but keeps them in the list for reuse.
	 */
	private void cancelRuleTimers()
	{
		if (ruleTimerList != null)
		{
			ListIterator iterator = ruleTimerList.listIterator();
			RuleTimer timer;
			while (iterator.hasNext())
			{
				timer = (RuleTimer)iterator.next();
				timer.cancel();
			}
		}
	}

	private void disposeRuleTimers()
	{
		if (ruleTimerList != null)
		{
			ListIterator iterator = ruleTimerList.listIterator();
			RuleTimer timer;
			while (iterator.hasNext())
			{
				timer = (RuleTimer)iterator.next();
				timer.cancel();
				timer.removeActionListener(timer);
			}
			ruleTimerList.clear();
			ruleTimerList = null;
		}
	}

	/**
	 * Single-shot Swing timer that is its own listener; the constructor's delay of 0 is replaced
	 * through setInitialDelay on every start.
	 */
	private final class RuleTimer extends Timer implements ActionListener
	{
		private AbstractControl sender;
		private int rule;
		private int delay;

		public RuleTimer()
		{
			super(0, null);
			setRepeats(false);
			addActionListener(RuleTimer.this);
		}

		/**
		 * Starting a running timer with identical sender, rule and delay only resets its
		 * countdown; any other change stops it and binds the new values.
		 */
		public void start(AbstractControl sender, int rule, int delay)
		{
			if (isRunning())
			{
				if (sender == this.sender && rule == this.rule && delay == this.delay)
				{
					super.restart();
					return;
				}
				super.stop();
			}

			this.sender = sender;
			this.rule = rule;
			this.delay = delay;

			setInitialDelay(delay);
			super.start();
		}

		public void resume()
		{
			if (sender != null && !isRunning())
				super.start();
		}

		public void stop()
		{
			if (isRunning())
				super.stop();
		}

		/**
		 * Frees the timer: a null sender marks it reusable in startRuleTimer and makes resume skip
		 * it.
		 */
		public void cancel()
		{
			super.stop();
			sender = null;
			rule = AbstractControl.RULE_NONE;
			delay = 0;
		}

		/**
		 * The dialog's own timer rule is pushed and fired directly. A control's rule needs an
		 * override, after which the sender's rule fires unconditionally and then the dialog with
		 * the pushed rule. A refused override beeps.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			if (sender != null && rule != AbstractControl.RULE_NONE)
			{
				final ControlsManager.RuleManager rm = getRuleManager();

				if (sender == EDialog.this)
				{
					ruleStack.push(new Integer(rule));
					rm.fireRule(EDialog.this);
				}
				else if (rm.prepareOverride(EDialog.this))
				{
					ruleStack.push(new Integer(rule));
					rm.fireUnconditionalRule(sender);
					rm.fireRule(EDialog.this);
				}
				else
					Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
