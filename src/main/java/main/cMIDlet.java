/*
 * MIDlet entry point. The constructor publishes instance and running and creates the CardGame, and
 * startApp runs initGame on each start. exit clears those statics before calling notifyDestroyed.
 */
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet
{
	public static cMIDlet instance;
	public static boolean running;
	private static CardGame gameEngine;
	
	//
	// Constructors
	//
	public cMIDlet()
	{
		instance = this;
		running = true;
		gameEngine = new CardGame();
	}
	
	//
	// Methods
	//
	protected void startApp()
	{
		gameEngine.initGame();
	}
	
	protected void pauseApp() {}
	
	protected void destroyApp(boolean unconditional)
	{
		exit();
	}
	
	public final void exit()
	{
		instance = null;
		running = false;
		notifyDestroyed();
	}
	
}
