package com.jalrorel.game.tg;

/**
 * Mirror of the MIDP Displayable class.
 */
public abstract class Displayable {	
	protected String strTitle 						= null;
	protected Ticker tickerDisp						= null;
	protected CommandListener commandListener		= null;
	protected int iWidth							= 0;
	protected int iHeight							= 0;
	protected boolean stateShow						= false;
	/**
	 * This static holds one value shared by all Displayables.
	 */
	private static Object oGetPropertyResult 		= null;
	public static Object CHG						= null;

	/**
	 * Returns Displayables title
	 * @return title
	 */
	public String getTitle() {
		return strTitle;
	}
	
	/**
	 * Set new title
	 * @param s New title
	 */
	public void setTitle(String s) {
		strTitle = s;
	}
	
	/**
	 * Returns Displayables Ticker
	 * @return Ticker 
	 */
	public Ticker getTicker() {
		return tickerDisp;
	}
	
	/**
	 * Sets new Ticker
	 * @param ticker The ticker to show
	 */
	public void setTicker(Ticker ticker) {
		tickerDisp = ticker;
	}
	
	public boolean isShown() {
		// This always reports false. The shown state is tracked in stateShow instead.
		return false;
	}
	
	/**
	 * Commands are only null-checked, never stored, and removeCommand does nothing.
	 */
	public void addCommand(Command cmd) {
		if (cmd == null) {
			throw new NullPointerException(); 
		}
	}
	
	public void removeCommand(Command cmd) {
	}
	
	/**
	 * Sets CommandListener
	 * @param l
	 */
	public void setCommandListener(CommandListener l) {
		commandListener = l;
	}
	
	/**
	 * Returns Displayables width
	 * @return width
	 */
	public int getWidth() {
		return iWidth;
	}
	
	/**
	 * Returns Displayables height
	 * @return height
	 */
	public int getHeight() {
		return iHeight;
	}
	
	/**
	 * Invoked on surface UI size change
	 * @param w width
	 * @param h height
	 */
	protected void sizeChanged(int w, int h) {
		iWidth = w;
		iHeight = h;
	}
	
	// android specific part
	
	/**
	 * Called upon change of IsShown state
	 * @param bShow state
	 */
	protected void setStateCurrent(boolean bShow) {
		// Callbacks fire only on a real change, so repeating the same state is ignored.
		if (bShow != stateShow) {
			stateShow = bShow;
			
			if (bShow) {
				onSetCurrent();
			}
			else {
				onUnsetCurrent();
			}
		}
	}
	
	/**
	 * Called when Displayable becomes IsShown
	 */
	protected void onSetCurrent() {
	}
	
	/**
	 * Called when Displayable become in background
	 */
	protected void onUnsetCurrent() {
	}

	/**
	 * Stores result unless it is CHG, then returns the shared stored value.
	 */
	public Object dfnc_getPropertyResult(Object result)
	{
		dfnc_setPropertyResult(result);
		return oGetPropertyResult;
	}
	
	public Object dfnc_setPropertyResult(Object result)
	{
		Object oWorker = null;
		// This is an identity comparison, so passing CHG reads without writing. When CHG is null,
		// a null result also takes this branch.
		if (result == Displayable.CHG)
		{
			oWorker = oGetPropertyResult;
		}
		else
		{
			oGetPropertyResult = result;
			// The return is CHG unless CHG is null, in which case it is the value just stored.
			oWorker = (Displayable.CHG == null ? oGetPropertyResult : Displayable.CHG);
		}
		
		return oWorker;
	}
	
	public void dfnc_setXorer(Exception dfncXorerObject)
	{
		dfncXorerObject.printStackTrace();
	}
}
