package perform.tools;

public class SemaphoreClass {

	private Integer semaphore = new Integer(0);

	protected Boolean startSessionExternalReturnValue = null;

	private boolean isWaiting = false;

	public void doWait() {
		try {
			isWaiting = true;
			// wait is called while holding the monitor, until a return value is set. The listener
			// runs in the firing thread and may have set it and called doNotify before this call.
			synchronized(semaphore) {
				while(startSessionExternalReturnValue == null)
					semaphore.wait();
			}
			isWaiting = false;
		}
		catch(Throwable fEE) {
		}
	}

	public void doNotify() {
		try {
			synchronized(semaphore) {
				semaphore.notifyAll();
			}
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
