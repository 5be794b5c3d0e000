/*
 * Follows scripted events on the first two maps by key presses: the elder's dialogue and its
 * effects, a chest that gives once, and the pass, with its arrival event, a fixed battle and the
 * step that ends the chapter. The current step's kind is read as
 * eventKind[eventMap[activeEvent][scriptStep]] on the current map.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import org.junit.Test;

public class ScriptTest {
	@Test
	public void elderOpensTheGateAndAFlagChangesWhatHeSays() throws Exception {
		newGame();
		assertEquals(1, RpgGame.stage);
		press(UP, UP, UP, SELECT);
		assertEquals(6, RpgGame.maps[0].eventKind[RpgGame.maps[0].eventMap[RpgGame.activeEvent][RpgGame.scriptStep]]);
		// At this step of kind 6, SELECT moves eventFrame from 0 to 1.
		assertEquals(0, RpgGame.eventFrame);
		press(SELECT);
		assertEquals(1, RpgGame.eventFrame);
		talk();
		// The elder's script sets flag 10 and moves to stage 2. It brings the partner in at the
		// hero's level, with that level's experience threshold, and sets the tile at (8, 6) to 1
		// while hiding object 2.
		assertTrue(RpgGame.flags[10]);
		assertEquals(2, RpgGame.stage);
		assertEquals(RpgGame.stats[0], RpgGame.stats[10]);
		assertEquals(RpgGame.expThresholds[RpgGame.stats[10]], RpgGame.stats[31]);
		assertEquals(128, RpgGame.stats[5]);
		assertEquals(1, RpgGame.skillUnlocked[5]);
		assertEquals("\u524d\u5f80\u4e1c\u8fb9\u5173\u5361", RpgGame.questName);
		assertEquals(1, RpgGame.maps[0].tiles[8][6]);
		assertEquals(0, RpgGame.maps[0].objectActive[2]);
		press(SELECT);
		// Talking to him again runs event 2, which then ends.
		assertEquals(2, RpgGame.activeEvent);
		talk();
		assertEquals(-1, RpgGame.activeEvent);
	}

	@Test
	public void chestGivesOnceAndChangesItsSprite() throws Exception {
		newGame();
		press(UP, UP, RIGHT, RIGHT, UP, SELECT);
		assertEquals(7, RpgGame.maps[0].eventKind[RpgGame.maps[0].eventMap[RpgGame.activeEvent][RpgGame.scriptStep]]);
		talk();
		// The chest gives item 1 and 50 coins, changes its sprite to 10 and sets its list entry to
		// -1, and a second SELECT then starts nothing.
		assertEquals(1, RpgGame.inventory[1]);
		assertEquals(200, RpgGame.money);
		assertEquals(10, RpgGame.maps[0].objectSprite[1]);
		assertEquals(-1, RpgGame.maps[0].listKind[3]);
		press(SELECT);
		assertEquals(-1, RpgGame.activeEvent);
		assertEquals(1, RpgGame.inventory[1]);
	}

	@Test
	public void thePassLeadsThroughABattleToTheChapterEnd() throws Exception {
		newGame();
		press(UP, UP, UP, SELECT);
		talk();
		press(DOWN, DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		// the teleport to map 1 runs its arrival event: a scripted walk, a facing and a dialogue
		assertEquals(1, RpgGame.mapIndex);
		// After the scripted walk, map 1 leaves the hero at x 3, facing right.
		assertEquals(3, RpgGame.playerX);
		assertEquals(4, RpgGame.moveDirection);
		talk();
		// and back: the village's arrival event ran once, so nothing starts there
		press(LEFT, LEFT, LEFT);
		assertEquals(0, RpgGame.mapIndex);
		assertEquals(8, RpgGame.playerX);
		assertEquals(-1, RpgGame.activeEvent);
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(1, RpgGame.mapIndex);
		assertEquals(3, RpgGame.playerX);
		press(RIGHT, RIGHT, SELECT);
		talk();
		assertEquals(2, GameCanvas.screenState);
		assertEquals(5, RpgGame.enemyId);
		winBattle();
		// the event on the enemy just beaten moves the guard out of the way
		talk();
		assertEquals(0, RpgGame.maps[1].objectActive[0]);
		// no random battle on the three steps to the exit
		RpgGame.encounterCounter = -5;
		press(RIGHT, RIGHT, RIGHT);
		assertEquals(8, RpgGame.maps[1].eventKind[RpgGame.maps[1].eventMap[RpgGame.activeEvent][RpgGame.scriptStep]]);
		press(SELECT);
		waitFor(() -> RpgGame.currentChapter == 1 && GameCanvas.screenState == 1);
		// Ending the chapter saves with first byte 101 and loads chapter 1, which has one map.
		assertEquals(101, savedRecord()[0]);
		assertEquals(0, RpgGame.playerX);
		assertEquals(1, RpgGame.mapCount);
	}
}
