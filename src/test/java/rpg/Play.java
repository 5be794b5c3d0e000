package rpg;

import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Boots RPGMidlet once per JVM in MicroEmulator's headless launcher, then drives it through
 * GameCanvas.keyPressed as the phone's keys would.
 */
final class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static boolean sawSplash;
	private static boolean booted;

	static synchronized void boot() throws Exception {
		if (booted)
			return;
		booted = true;
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "rpg.RPGMidlet" });
		waitFor(() -> RPGMidlet.canvas != null && GameCanvas.screenState == 12);
		sawSplash = true;
		// the title menu is painted once before any key
		waitFor(() -> GameCanvas.tickCounter == 120);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** presses a key and returns once the game loop has handled it */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			waitFor(() -> GameCanvas.lastKey == -1000);
			RPGMidlet.canvas.keyPressed(key);
			waitFor(() -> GameCanvas.lastKey == -1000);
		}
	}

	/** the title menu with the first entry chosen and no save store */
	static void toTitle() throws Exception {
		boot();
		waitFor(() -> GameCanvas.lastKey == -1000);
		if (GameCanvas.hasRecordStore("xzcSave"))
			RecordStore.deleteRecordStore("xzcSave");
		RpgGame.justEntered = false;
		RpgGame.titleChoice = 0;
		GameCanvas.screenState = 11;
	}

	/** record 1 of the save store */
	static byte[] savedRecord() throws Exception {
		RecordStore store = RecordStore.openRecordStore("xzcSave", false);
		try {
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	/** a new game from the title, past the arrival event */
	static void newGame() throws Exception {
		toTitle();
		press(SELECT);
		waitFor(() -> RpgGame.activeEvent >= 0);
		talk();
	}

	/** continues from an automatic save made leaving chapter 9, so chapter 10 is loaded */
	static void continueAtChapterTen() throws Exception {
		newGame();
		toTitle();
		RpgGame.saveGame((byte) 110);
		press(DOWN, SELECT);
	}

	/** confirms dialogue, message boxes and full-screen texts while an event runs on the field */
	static void talk() throws Exception {
		while (GameCanvas.screenState == 1 && RpgGame.screenState == 0 && RpgGame.activeEvent >= 0)
			press(SELECT);
	}

	/** from the start of a new game past the chest and the elder into the pass, map 1 */
	static void toThePass() throws Exception {
		press(UP, UP, RIGHT, RIGHT, UP, SELECT);
		talk();
		press(LEFT, LEFT, UP, SELECT);
		talk();
		press(DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		talk();
	}

	/** attacks until the battle is won and its panel confirmed */
	static void winBattle() throws Exception {
		while (GameCanvas.screenState == 2 && RpgGame.menuState != 4)
			press(SELECT);
		press(SELECT);
	}
}
