package perform.tools;

public class SemaphoreClass {

	private Integer semaphore = new Integer(0);

	protected Boolean startSessionExternalReturnValue = null;

	private boolean isWaiting = false;

	public void doWait() {
		try {
			isWaiting = true;
			// wait is called without holding the monitor, so it throws and the throw is swallowed,
			// returning at once.
			semaphore.wait();
			isWaiting = false;
		}
		catch(Throwable fEE) {
		}
	}

	public void doNotify() {
		try {
			semaphore.notifyAll();
		}
		catch(Throwable fEE) {
		}
	}

	public void setStartSessionExternalReturnValue(boolean bReturnValue) {
		this.startSessionExternalReturnValue = new Boolean(bReturnValue);
	}

	/**
	 * Reading the value also clears it, so a second read returns null.
	 */
	public Boolean getStartSessionExternalReturnValue() {
		Boolean cReturnValue = startSessionExternalReturnValue;
		startSessionExternalReturnValue = null;
		return cReturnValue;
	}

	@Override
	protected void finalize() throws Throwable {
		startSessionExternalReturnValue = null;
		if(isWaiting) doNotify();
	}
}
