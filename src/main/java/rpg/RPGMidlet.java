/*
 * Creates the game canvas in the constructor and starts it on its own thread at once; startApp
 * then makes that shared static canvas the current display.
 */
package rpg;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RPGMidlet extends MIDlet {
	static GameCanvas canvas;
	private Display display = Display.getDisplay(this);

	// 主类
	public RPGMidlet() {
		// 初始化主界面
		canvas = new GameCanvas(this);
		// 启动线程
		new Thread(canvas).start();

	}

	public final void pauseApp() {
	}

	// 激活主界面
	public final void startApp() {
		display.setCurrent(canvas);
	}

	// 摧毁主界面
	public final void destroyApp(boolean flag) {
	}
}
