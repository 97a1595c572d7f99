package perform;

import com.caldadex.services.tools.pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 *  Thread Utils
 */
public final class PThreadUtils {

	/**
	 * Lazily created shared instance; getObject is not synchronized, so two threads may create
	 * separate instances.
	 */
	private static PThreadUtils object = null;

	/*
	 *  verhindert, dass eine andere Klasse ein Objekt hiervon erzeugt
	 */
	protected PThreadUtils()
	{
	}

	/**
	 * gibt ein Objekt dieser Klasse zurück
	 *
	 * @return PThreadUtils
	 */
	public static PThreadUtils getObject()
	{
		if (object == null)
			object = new PThreadUtils();
		return object;
	}

	/**
	 * returns a PThreadUtils.BlinkThread for a Component<br>
	 * 500 milli seconds defaults-interval<br>
	 * starts Thread with class.startBlink()<br>
	 * stops Thread with class.stopBlink()<br>
	 * @param jcomp a Component, e.g. JLabel
	 * @return BlinkThread
	 */
	public BlinkThread getBlinkThread(Component jcomp)
	{
		return(new BlinkThread(jcomp));
	}

	/**
	 * returns a PThreadUtils.BlinkThread for a Component<br>
	 * custom-interval<br>
	 * starts Thread with class.startBlink()<br>
	 * stops Thread with class.stopBlink()<br>
	 * @param jcomp javax.Components
	 * @param interval in msec.
	 * @return BlinkThread
	 */
	public BlinkThread getBlinkThread(Component jcomp, int interval)
	{
		return(new BlinkThread(jcomp, interval));
	}

	/**
	 * changes the state of a frame<br>
	 * runs on the event-queue of swing<br>
	 * @param frame
	 * @param frameState to set to frame, e.g. java.awt.Frame.ICONIFIED
	 * @param invokeAndWait  true --> SwingUtilities.invokeAndWait(...) when not on the event dispatch thread, else SwingUtilities.invokeLater(...)
	 */
	public void changeFrameState(Frame frame, int frameState, boolean invokeAndWait)
	{
		// Runs the change on the event dispatch thread, as Swing requires.
		ChangeFrameStateThread ChangeIconThread_ = new ChangeFrameStateThread(frame, frameState);
		// invokeAndWait called on the event dispatch thread would throw, so it is used only from
		// other threads.
		if(invokeAndWait && !SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(ChangeIconThread_);
				// If invokeAndWait fails, control falls to invokeLater, so the change may be
				// queued a second time.
				return;
			}
			catch(Throwable t)// InterruptedException, InvocationTargetExcpetion
			{
			}
		}
		SwingUtilities.invokeLater(ChangeIconThread_);
	}

	/**
	 * Sleeps the given number of seconds
     *
     * @param sek the sleeptime
	 */
	public static void timeoutSeconds(int sek)
	{
		try
		{
			// An interrupt ends the sleep early and is only traced when tracing is on; the
			// thread's interrupt flag is not set again.
			TimeUnit.SECONDS.sleep(sek);
		}
		catch(Throwable t)
		{
			if(pkg.trace)
				pkg.getTracer().write("PThreadUtils","timeout", t.toString());
		}
	}


	/**
	 *
	 * lets a component blink by swapping its foreground and background colors in a separate thread<br>
	 */
	public class BlinkThread implements Runnable
	{
		protected Component comp = null;
		protected Thread blinkThread = null;
		protected int interval = 500;

		/**
		 * Cleared and set from other threads without volatile, so a running thread may see
		 * stopBlink late.
		 */
		private boolean interrupted = false;
		private Color compForegound = null;
		private Color compBackground = null;

		public BlinkThread(Component comp)
		{
			this(comp, 500);
		}
		public BlinkThread(Component comp, int interval)
		{
			this.comp = comp;
			if(this.comp != null)
			{
				// Colors are taken at construction, and resetColors goes back to these rather than
				// to any colors set later.
				this.compForegound = this.comp.getForeground();
				this.compBackground = this.comp.getBackground();
			}
			this.interval = interval;
		}
		public void startBlink()
		{
			// The old thread is told to stop and waited for before the shared interrupted flag
			// is reset, so it cannot keep blinking next to the new one.
			if(blinkThread != null && blinkThread.isAlive())
			{
				interrupted = true;
				blinkThread.interrupt();
				try
				{
					blinkThread.join();
				}
				catch(InterruptedException ie)
				{
					Thread.currentThread().interrupt();
				}
				blinkThread = null;
			}
			interrupted = false;
			blinkThread = new Thread(this);
			blinkThread.start();
		}
		public void stopBlink()
		{
			if(blinkThread != null)
			{
				interrupted = true;
			}
		}
		public void resetColors()
		{
			if(comp != null)
			{
				comp.setForeground(compForegound);
				comp.setBackground(compBackground);
				comp.repaint();
			}
		}
		public void run()
		{
			// Each pass swaps foreground and background after one interval, so the full cycle
			// takes two intervals.
			while(!interrupted)
			{
				try
				{
					Thread.sleep(interval);
				}
				catch(InterruptedException ie)
				{
					interrupted = true;
					return;
				}
				try
				{
					// Colors are changed from this thread, not the event dispatch thread; a
					// failure such as a null component ends the loop.
					Color tempColor = comp.getForeground();
					comp.setForeground(comp.getBackground());
					comp.setBackground(tempColor);
				}
				catch(Exception e)
				{
					interrupted = true;
				}
			}
			// After the loop the colors return to those read at construction, so a stop always
			// ends on the original colors.
			resetColors();
		}
		protected void finalize() throws Throwable
	    {
			stopBlink();
			comp = null; compForegound = null; compBackground = null;
	    }

	}

	/**
	 *
	 * changes the iconized state of a jframe<br>
	 * runs on the event-queue of swing<br>
	 */
	public  class ChangeFrameStateThread implements Runnable
	{
		protected Frame frame = null;
		protected int frameState = Frame.NORMAL;
		public ChangeFrameStateThread(Frame frame, int frameState)
		{
			this.frame = frame;
			this.frameState = frameState;
		}
		public void run()
		{
			try
			{
				frame.setState(frameState);
			}catch(Throwable t)
				{}
		}
	    protected void finalize() throws Throwable
	    {
	    	this.frame = null;
		}

	}


	protected void finalize() throws Throwable
	{
		this.object = null;
	}
}
