/*
 * Chooses and runs a way of drawing an image inset by a 2-pixel border, based on the requested
 * size pair. The static create method maps the pair to a subclass. The base class draws the image
 * at its natural size and reports no scaled size. dispose drops the image and observer references,
 * and finalization calls it too.
 */
package com.caldadex.services.jdlg.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class PaintingStrategy {
	protected final static int border = 2;

	/**
	 * Both values must match one case: 0,0, -1,-1 and -2,-2 each select their own subclass, and
	 * two positive values select the user-size one. Any other pair, such as 5,0 or -1,0, falls
	 * back to the base class.
	 */
	protected final static PaintingStrategy create(int sw, int sh, Image toPaint, Component observer) {
		if ((sw == 0) && (sh == 0)) {
			return new PaintingCenterStrategy(sw, sh, toPaint, observer);
		}
		if ((sw == -1) && (sh == -1)) {
			return new PaintingFittingStrategy(sw, sh, toPaint, observer);
		}
		if ((sw == -2) && (sh == -2)) {
			return new PaintingCenteredScaledInAspectRatioStrategy(sw, sh, toPaint, observer);
		}
		if ((sw > 0) && (sh > 0)) {
			return new PaintingUserSizeStrategy(sw, sh, toPaint, observer);
		}
		return new PaintingStrategy(sw, sh, toPaint, observer);
	}


	/**
	 * Null means there is no scaled size to report; PaintingUserSizeStrategy overrides this with
	 * its target size.
	 */
	protected Dimension scaledSize() {
		return null;
	}

	protected void paintImage(Graphics g) {
		g.drawImage(toPaint, border, border, observer);
	}

	protected void finalize() throws Throwable {
		dispose();
	}

	public void dispose() {
		toPaint = null;
		observer = null;
	}

	protected PaintingStrategy(int sw, int sh, Image toPaint, Component observer) {
		this.sw = sw;
		this.sh = sh;
		this.toPaint = toPaint;
		this.observer = observer;
	}


	private PaintingStrategy() {
	};


	protected int sw = 0;
	protected int sh = 0;
	protected Image toPaint = null;
	protected Component observer = null;
}
