/*
 * Drives the system menu (left soft key) and the main menu (right soft key) from a new game:
 * continuing, saving and quitting; then status pages, a heal skill, equipping, using an item and
 * the quest page. RpgGame.screenState shows the open menu page, with 0 for none.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import org.junit.Test;

public class MenuTest {
	@Test
	public void systemMenuContinuesSavesAndQuitsToTheTitle() throws Exception {
		newGame();
		press(LEFT_SOFT);
		assertEquals(1, RpgGame.screenState);
		press(SELECT);
		assertEquals(0, RpgGame.screenState);
		// The second system entry saves: menuSelection becomes -2, the menu closes and record 1
		// starts with 0.
		press(LEFT_SOFT, DOWN, SELECT);
		assertEquals(-2, RpgGame.menuSelection);
		assertEquals(0, RpgGame.screenState);
		assertEquals(0, savedRecord()[0]);
		press(LEFT_SOFT, DOWN, DOWN, SELECT);
		assertEquals(11, GameCanvas.screenState);
	}

	@Test
	public void mainMenuShowsStatusHealsUsesEquipsAndTellsTheQuest() throws Exception {
		newGame();
		press(UP, UP, RIGHT, RIGHT, UP, SELECT);
		// The chest and the elder are visited first, for the sword and the partner used below.
		talk();
		press(LEFT, LEFT, UP, SELECT);
		talk();
		// status and equipment pages of both heroes
		press(RIGHT_SOFT, SELECT, RIGHT, SELECT);
		assertEquals(3, RpgGame.menuSelection);
		press(LEFT, UP);
		assertEquals(0, RpgGame.menuSelection);
		// the partner's heal skill on the partner, paid from the partner's MP
		RpgGame.stats[12] = 50;
		press(RIGHT_SOFT, DOWN, SELECT, RIGHT, DOWN, SELECT, DOWN, SELECT);
		assertEquals(10, RpgGame.selectedEntry);
		// The heal restores a fifth of the max HP at index 11 (a max of 125 would give 25) and
		// costs 5 MP.
		assertEquals(50 + RpgGame.stats[11] * 4 / 20, RpgGame.stats[12]);
		assertEquals(RpgGame.stats[13] - 5, RpgGame.stats[14]);
		// equip the sword on the first hero, then use the consumable on the partner
		press(RIGHT_SOFT, DOWN, SELECT, SELECT, SELECT);
		assertEquals(1, RpgGame.equipped[0]);
		assertEquals(0, RpgGame.inventory[1]);
		assertEquals(4, RpgGame.screenState);
		short hp = RpgGame.stats[12];
		press(RIGHT, RIGHT, RIGHT, SELECT, DOWN, SELECT);
		// Item 20 heals 10 HP and is used up.
		assertEquals(hp + 10, RpgGame.stats[12]);
		assertEquals(0, RpgGame.inventory[20]);
		press(RIGHT_SOFT, DOWN, SELECT);
		assertEquals(8, RpgGame.screenState);
		press(SELECT, RIGHT_SOFT);
		assertEquals(0, RpgGame.screenState);
	}

	@Test
	public void equippingReturnsTheOldItemToTheInventory() throws Exception {
		newGame();
		RpgGame.inventory[1] = 1;
		RpgGame.inventory[2] = 1;
		// Equipping item 2 over item 1 puts item 1 back in the inventory.
		press(RIGHT_SOFT, DOWN, DOWN, SELECT, SELECT, SELECT, SELECT, SELECT);
		assertEquals(2, RpgGame.equipped[0]);
		assertEquals(1, RpgGame.inventory[1]);
		assertEquals(0, RpgGame.inventory[2]);
	}

	@Test
	public void aHealOfBothHeroesGivesEachSevenTwentieths() throws Exception {
		newGame();
		RpgGame.stage = 2;
		RpgGame.skillUnlocked[12] = 1;
		RpgGame.stats[2] = 50;
		RpgGame.stats[12] = 50;
		press(RIGHT_SOFT, DOWN, SELECT, RIGHT, DOWN, DOWN, SELECT, SELECT);
		// 125 * 7 / 20 is 43 after integer division, given to each hero for 5 of the partner's MP.
		assertEquals(50 + 125 * 7 / 20, RpgGame.stats[2]);
		assertEquals(50 + 125 * 7 / 20, RpgGame.stats[12]);
		assertEquals(95, RpgGame.stats[14]);
	}
}
