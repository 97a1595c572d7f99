/*
 * Panel that shows one image loaded from a URL string and is sized exactly to that image. setUrl
 * asks the given EImage to expand the string into a URL, loads the image through the AWT toolkit
 * and repaints. paintComponent then hands the image to a PaintingStrategy built from sw and sh.
 * Input events can be blocked through allowEvents.
 */
package com.caldadex.services.jdlg.controls;

import com.caldadex.services.tools.pkg;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.net.URL;

class ImageCanvas extends javax.swing.JPanel implements EventFilter {
	protected Image image = null;
	protected int sw = 0;
	protected int sh = 0;
	protected String url = "";
	/**
	 * Flag for deciding to allow events.
	 */
	private boolean allowEvents = true;

	public boolean isManagingFocus() {
		return true;
	}

	public boolean isFocusTraversable() {
		return false;
	}
	public void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		// Nothing is drawn until setUrl has loaded an image.
		if (image == null) return;

		PaintingStrategy ps = null;

		// A fresh strategy is created and disposed on every paint.
		ps = PaintingStrategy.create(sw, sh, this.image, this);
		ps.paintImage(g);
		ps.dispose();
	}

	public Dimension getPreferredSize() {
		return this.getMinimumSize();
	}

	/**
	 * Preferred and maximum size both return this size, so layouts cannot stretch or shrink the
	 * canvas; width and height may be -1 while the image is still loading.
	 */
	public Dimension getMinimumSize() {
		if (image == null) {
			return new Dimension(1, 1);
		}
		return new Dimension(image.getWidth(this), image.getHeight(this));
	}

	public Dimension getMaximumSize() {
		return this.getMinimumSize();
	}

	public Insets getInsets() {
		return new Insets(0, 0, 0, 0);
	}

	public void setUrl(String Url, EImage myimage) {
		this.url = Url;
		if (Url == null) {
			return;
		}
		/*
		 * expand and load image
		 */
		URL lurl = myimage.createExpandedURL(this.url);

		if (lurl != null) {
			image = java.awt.Toolkit.getDefaultToolkit().getImage(lurl);

		} else {
			pkg.getTracer().write(this, "setUrl", "could not load image");
			
		}
		this.repaint(0);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Called if the user fired an Event.
	 *
	 * @param event
	 *            The Event which was fired.
	 */
	public void processEvent(AWTEvent event) {
		if (!allowEvents && (event instanceof InputEvent)) {
			return;
		}

		super.processEvent(event);
	}

	/**
	 * Sets the allowEvents Flag.
	 * @param allow
	 */
	public void allowEvents(boolean allow) {
		allowEvents = allow;
	}

	public ImageCanvas(String url) {
		this.url = url;
	}
	public ImageCanvas() {
	
	}
	protected void finalize() throws Throwable {
		url = null;
		image = null;
	}

    public Image getImage(){
    	return image;
    }
}
