package rpg;

import static org.junit.Assert.assertSame;
import static rpg.Play.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void quitEndsTheMidlet() throws Exception {
		toTitle();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		assertSame(RPGMidlet.class, midlet.getClass());
		press(DOWN, DOWN);
		// notifyDestroyed hands the display back to MicroEmulator's launcher and ends the game loop
		RPGMidlet.canvas.keyPressed(SELECT);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
