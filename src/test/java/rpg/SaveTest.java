/*
 * Round-trips a manual and an automatic save through the emulator's in-memory record store. State
 * is copied after saving; the game is then quit to the title and continued, and the restored
 * fields are compared with the copies.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import org.junit.Test;

public class SaveTest {
	@Test
	public void aManualSaveComesBackWithEverySavedField() throws Exception {
		newGame();
		toThePass();
		// Three stars and a step force a battle, which is won before the save.
		press('*', '*', '*', RIGHT);
		winBattle();
		press(LEFT_SOFT, DOWN, SELECT);
		assertEquals(0, savedRecord()[0]);
		short[] stats = RpgGame.stats.clone();
		byte[] inventory = RpgGame.inventory.clone(), equipped = RpgGame.equipped.clone(), skills = RpgGame.skillUnlocked.clone();
		boolean[] flags = RpgGame.flags.clone();
		byte[][] listKinds = { RpgGame.maps[0].listKind.clone(), RpgGame.maps[1].listKind.clone() };
		short money = RpgGame.money;
		press(LEFT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(11, GameCanvas.screenState);
		press(DOWN, SELECT);
		assertEquals(1, RpgGame.mapIndex);
		assertEquals(4, RpgGame.playerX);
		assertEquals(4, RpgGame.playerY);
		assertEquals(2, RpgGame.stage);
		assertEquals(money, RpgGame.money);
		for (int i = 0; i < 32; i++)
			if (i < 20 || i >= 30)
				assertEquals("stat " + i, stats[i], RpgGame.stats[i]);
		assertArrayEquals(inventory, RpgGame.inventory);
		assertArrayEquals(equipped, RpgGame.equipped);
		assertArrayEquals(skills, RpgGame.skillUnlocked);
		assertArrayEquals(flags, RpgGame.flags);
		assertArrayEquals(listKinds[0], RpgGame.maps[0].listKind);
		assertArrayEquals(listKinds[1], RpgGame.maps[1].listKind);
		// The map changes made by the chest and the elder also come back from the save.
		assertEquals(1, RpgGame.maps[0].tiles[8][6]);
		assertEquals(0, RpgGame.maps[0].objectActive[2]);
		assertEquals(10, RpgGame.maps[0].objectSprite[1]);
	}

	@Test
	public void anAutomaticSaveContinuesAtTheNextChapter() throws Exception {
		newGame();
		RpgGame.flags[3] = true;
		toTitle();
		// Flag 3 is set before this save and cleared after it, so finding it set again shows it
		// came from the record. Continuing then starts chapter 1 at map 0, x 0.
		RpgGame.saveGame((byte) 101);
		RpgGame.flags[3] = false;
		press(DOWN, SELECT);
		assertEquals(1, RpgGame.currentChapter);
		assertEquals(0, RpgGame.mapIndex);
		assertEquals(0, RpgGame.playerX);
		assertTrue(RpgGame.flags[3]);
	}
}
