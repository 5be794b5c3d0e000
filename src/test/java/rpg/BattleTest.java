package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import org.junit.Test;

public class BattleTest {
	@Test
	public void randomEncountersComeOnlyOnMapsWithEntriesAndCanBeFled() throws Exception {
		newGame();
		for (int i = 0; i < 12; i++)
			press(i % 2 == 0 ? RIGHT : LEFT);
		assertEquals(1, GameCanvas.screenState);
		toThePass();
		for (int i = 0; GameCanvas.screenState == 1; i++) {
			assertTrue(i < 200);
			press(RpgGame.playerX == 1 || RpgGame.playerX == 3 && RpgGame.moveDirection == 4 ? RIGHT : LEFT);
		}
		assertEquals(1, RpgGame.maps[1].backgroundFrame);
		assertEquals(RpgGame.enemyId == 1 ? 2 : 5, RpgGame.enemyFrame);
		press(RIGHT, SELECT);
		assertEquals(2, RpgGame.battleResult);
		assertEquals(1, GameCanvas.screenState);
	}

	@Test
	public void threeStarsForceABattleFoughtWithItemsSkillsAndAttacks() throws Exception {
		newGame();
		toThePass();
		press('*', '*', '*', RIGHT);
		assertEquals(2, GameCanvas.screenState);
		assertEquals(1, RpgGame.enemyId);
		assertEquals(2, RpgGame.enemyFrame);
		// item details open with right and return to the battle
		press(DOWN, SELECT, RIGHT);
		assertEquals(10, RpgGame.screenState);
		assertEquals(20, RpgGame.useItemId);
		press(SELECT);
		assertEquals(2, GameCanvas.screenState);
		// the item goes to the partner chosen as its target
		press(SELECT, RIGHT, SELECT);
		assertEquals(0, RpgGame.inventory[20]);
		assertEquals(1, RpgGame.activeHero);
		// the partner heals the first hero with a skill paid from MP
		short mp = RpgGame.stats[14];
		press(LEFT, SELECT, DOWN, SELECT);
		assertEquals(3, RpgGame.menuState);
		press(SELECT);
		assertEquals(mp - 5, RpgGame.stats[14]);
		assertEquals(0, RpgGame.activeHero);
		// with no consumable left, right on the empty item list opens no details
		press(DOWN, SELECT, RIGHT);
		assertEquals(2, GameCanvas.screenState);
		press(RIGHT_SOFT, UP, SELECT);
		assertEquals(4, RpgGame.menuState);
		assertEquals(0, RpgGame.battleResult);
		assertEquals(5, RpgGame.stats[30]);
		press(SELECT);
		assertEquals(1, GameCanvas.screenState);
	}

	@Test
	public void aLostBattleReturnsToTheFieldWithTheFallenHeroAtOneHp() throws Exception {
		continueAtChapterTen();
		press('*', '*', '*', RIGHT);
		assertEquals(30, RpgGame.enemyId);
		while (GameCanvas.screenState == 2)
			press(SELECT);
		assertEquals(1, RpgGame.battleResult);
		assertEquals(1, RpgGame.stats[2]);
	}
}
