/*
 * Entry point of the game. The constructor plays a short tone and keeps a static reference to the
 * MIDlet. It turns on online features only when the UNITYENTRYPOINT property is present and the
 * static platform check passed, and in that case it initialises the online service. startApp
 * builds and starts the canvas on its first call and shows it on every call; pauseApp and
 * destroyApp hand off to the canvas and the sound player.
 */
package com.ixtatec._24II;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameFlags;
import unnamed.OnlineService;
import unnamed.SoundPlayer;

public class _24II extends MIDlet {

	public static final boolean platformSupported;
	public static MIDlet midlet;
	public static GameCanvas canvas = null;

	public _24II()
	{
		System.out.println(" 24 Agent Down  Nokia6600 by Sam V1.0.1");
		// Short startup tone.
		try{Manager.playTone(69,10,1);}catch(Exception e){}

		midlet=this;

		try{
			String unity = midlet.getAppProperty("UNITYENTRYPOINT");
			// If reading the property throws, the catch below leaves online features off.
			GameFlags.unityEnabled = unity!=null && platformSupported;
		}catch(Exception e){
			GameFlags.unityEnabled = false;
		}
		System.out.println(" UNITY ENABLE  = "+GameFlags.unityEnabled);


		if (GameFlags.unityEnabled){
			OnlineService.init(this);
		}
	}
	public void startApp() {
		// The canvas is created only once, so resuming after a pause reuses the same canvas and
		// thread.
		if (canvas == null) {
			canvas = new GameCanvas(this);
			canvas.startThread();
			canvas.showNotify();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}
	public void destroyApp(boolean unconditional) {
		SoundPlayer.stopSound();
		exitGame();
	}
	public void pauseApp() {
		canvas.hideNotify();
	}
	public final void exitGame() {
		if (canvas != null) {
			GameCanvas.stopThread();
		}
		notifyDestroyed();
	}

	private static final String platformProp = "microedition.platform";
	static{
		String platform = null;
		try{
			platform = System.getProperty(platformProp);
		}catch(Exception e){}
		// Runs at class load, before any constructor reads it. The flag is true when the platform
		// property is missing or does not start with the excluded prefix.
		platformSupported = (platform==null||!platform.startsWith("Nokia6600/3"));
	}

}
