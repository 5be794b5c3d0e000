/*
 * Checks battle arithmetic by writing RpgGame's static arrays directly and calling its battle
 * methods, with key presses used only for the MP check. Before each test, knownStats boots to the
 * title, makes GameCanvas.random's nextInt() return 0, resets the game and writes level-3 blocks
 * for the hero (side 0) and the enemy (side 2). After each test, realRandom puts a new Random
 * back. Each side owns ten shorts of stats starting at side * 10, and hit reads the HP slot of
 * that block before and after one action.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** battle rules on known stats, with every random roll at 0 */
public class BattleRulesTest {
	@Before
	public void knownStats() throws Exception {
		toTitle();
		// Only nextInt() is overridden, so only the rolls made through it are fixed; the doubling
		// noted in the first test comes from this 0.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return 0;
			}
		};
		// The reset runs before the fighter blocks are written, so the values written below are
		// the ones the tests start from.
		RpgGame.resetGameState();
		RpgGame.enemyId = 1;
		RpgGame.partnerJoined = 1;
		// Hero: attack 25, defence 20; enemy: attack 20, defence 20. Side 1, the partner, keeps
		// what the reset gave it until a test calls fighter(1, ...).
		fighter(0, 3, 25, 20, 1);
		fighter(2, 3, 20, 20, 1);
	}

	@After
	public void realRandom() {
		GameCanvas.random = new Random();
	}

	/**
	 * Block layout as written here: level, then max HP and HP at 1000, then max MP and MP at 100.
	 * Attack and defence come twice, at +5/+6 and again at +7/+8, and the skill tests change the
	 * second pair on its own. Agility is last.
	 */
	static void fighter(int side, int level, int attack, int defence, int agility) {
		short[] s = RpgGame.stats;
		s[side * 10] = (short) level;
		s[side * 10 + 1] = s[side * 10 + 2] = 1000;
		s[side * 10 + 3] = s[side * 10 + 4] = 100;
		s[side * 10 + 5] = (short) attack;
		s[side * 10 + 6] = (short) defence;
		s[side * 10 + 7] = (short) attack;
		s[side * 10 + 8] = (short) defence;
		s[side * 10 + 9] = (short) agility;
	}

	/**
	 * The result is positive for damage and negative for healing; the first plain attack takes the
	 * enemy from 1000 to 980 and returns 20.
	 */
	static int hit(int actor, int target, int action) {
		int before = RpgGame.stats[2 + target * 10];
		RpgGame.resolveBattleAction(actor, target, action);
		return before - RpgGame.stats[2 + target * 10];
	}

	@Test
	public void physicalDamageFollowsTheLevelGap() {
		// 25 against 20: 625 / 60 = 10, doubled by the critical roll of the plain attack
		assertEquals(20, hit(0, 2, 0));
		// skill 1 scales the same hit by 4 / 3 and costs 10 MP
		assertEquals(13, hit(0, 2, 1));
		// Index 4 is the hero's MP: 100 minus the 10 the skill costs.
		assertEquals(90, RpgGame.stats[4]);
		// 40 against 20 at level 3: 5 * 20 / 5 = 20, doubled
		RpgGame.stats[5] = 40;
		assertEquals(40, hit(0, 2, 0));
		// Enemy defence 251 against attack 40 still costs 1 HP.
		RpgGame.stats[26] = 251;
		assertEquals(1, hit(0, 2, 0));
		RpgGame.stats[26] = 20;
		// With defence back at 20 only the enemy id differs, and the same attack of 40 now does
		// 13.
		RpgGame.enemyId = 27;
		assertEquals(13, hit(0, 2, 0));
	}

	@Test
	public void skillDamageUsesPowerTimesTheMultiplier() {
		// power 30, multiplier 2 against 20: 30 * 40 * 2 / (20 * 5) = 24
		RpgGame.stats[7] = 30;
		assertEquals(24, hit(0, 2, 5));
		// Action 5 costs 20 MP: 100 down to 80.
		assertEquals(80, RpgGame.stats[4]);
		// power 10, multiplier 1 against 15: 10 * 10 / 45 = 2
		RpgGame.stats[7] = 10;
		// Index 28 is the enemy's second defence slot, the one the skill below is measured
		// against.
		RpgGame.stats[28] = 15;
		assertEquals(2, hit(0, 2, 4));
		// enemy skills above 22 also hit the other hero
		fighter(1, 3, 25, 20, 1);
		RpgGame.stats[27] = 30;
		// Actor 2 is the enemy and index 27 its power slot; action 23 lowers both the hero's HP at
		// 2 and the partner's at 12.
		RpgGame.resolveBattleAction(2, 0, 23);
		assertTrue(RpgGame.stats[2] < 1000);
		assertTrue(RpgGame.stats[12] < 1000);
	}

	@Test
	public void healsAndItemsStopAtTheMaximum() {
		fighter(1, 3, 25, 20, 1);
		RpgGame.stats[2] = 500;
		RpgGame.stats[12] = 100;
		// Heal 10 by the partner on itself adds 200 (100 to 300) and leaves the hero's 500
		// untouched.
		RpgGame.resolveBattleAction(1, 1, 10);
		assertEquals(300, RpgGame.stats[12]);
		assertEquals(500, RpgGame.stats[2]);
		// Heal 12 adds 350 to both heroes although the target is 0: 500 to 850 and 300 to 650.
		RpgGame.resolveBattleAction(1, 0, 12);
		assertEquals(850, RpgGame.stats[2]);
		assertEquals(650, RpgGame.stats[12]);
		RpgGame.inventory[23] = 2;
		// A negative action uses the item with that id: one of the two item 23s is spent, and HP
		// stops at the max of 1000.
		RpgGame.resolveBattleAction(0, 0, -23);
		assertEquals(1000, RpgGame.stats[2]);
		assertEquals(1, RpgGame.inventory[23]);
	}

	@Test
	public void theEnemyActsAfterTheLastHero() throws Exception {
		// Alone, the hero's round is followed by the enemy's: activeHero stays 0 and the hero has
		// been hit.
		RpgGame.partnerJoined = 0;
		RpgGame.activeHero = 0;
		RpgGame.battleRound((byte) 0, (byte) 2, (byte) 0);
		assertEquals(0, RpgGame.activeHero);
		assertTrue(RpgGame.stats[2] < 1000);
		RpgGame.partnerJoined = 1;
		fighter(1, 3, 25, 20, 1);
		RpgGame.stats[2] = 1000;
		// With the partner joined, the hero's round only passes the turn to side 1; the enemy acts
		// after the partner's round, and the turn returns to 0.
		RpgGame.battleRound((byte) 0, (byte) 2, (byte) 0);
		assertEquals(1, RpgGame.activeHero);
		assertEquals(1000, RpgGame.stats[2]);
		RpgGame.battleRound((byte) 1, (byte) 2, (byte) 0);
		assertEquals(0, RpgGame.activeHero);
		assertTrue(RpgGame.stats[2] < 1000);
	}

	@Test
	public void skillsBeyondTheHerosMpAreRefused() throws Exception {
		// newGame replaces the stats, so knownStats runs again before the battle starts.
		newGame();
		knownStats();
		RpgGame.startBattle((byte) 1, (byte) 2);
		RpgGame.stats[4] = 4;
		// LEFT then two SELECTs picks a skill. With 4 MP it is refused: menu state stays 1 and the
		// enemy keeps full HP (22 equals 21). With 5 MP it is cast and MP drops to 0.
		press(LEFT, SELECT, SELECT);
		assertEquals(1, RpgGame.menuState);
		assertEquals(RpgGame.stats[21], RpgGame.stats[22]);
		RpgGame.stats[4] = 5;
		press(SELECT);
		assertEquals(0, RpgGame.stats[4]);
		assertTrue(RpgGame.stats[22] < RpgGame.stats[21]);
	}

	@Test
	public void experienceRaisesOneLevelAtATime() {
		RpgGame.resetGameState();
		// Index 30 is the hero's experience and 31 the partner's; here two calls each return 1 and
		// a third returns 0.
		RpgGame.stats[30] = RpgGame.expThresholds[18];
		RpgGame.stats[31] = 0;
		assertEquals(1, RpgGame.countLevelUps());
		// 1597 * 125 * 13 / (2584 * 17 * 10) = 5 more max HP, and HP refilled
		assertEquals(17, RpgGame.stats[0]);
		assertEquals(130, RpgGame.stats[1]);
		assertEquals(130, RpgGame.stats[2]);
		assertEquals(1, RpgGame.skillUnlocked[2]);
		assertEquals(1, RpgGame.countLevelUps());
		assertEquals(0, RpgGame.countLevelUps());
		// the partner's unlocks follow the partner's own level: 11 opens skill 8, not yet 9
		RpgGame.stats[31] = RpgGame.expThresholds[11];
		assertEquals(2, RpgGame.countLevelUps());
		assertEquals(1, RpgGame.skillUnlocked[8]);
		assertEquals(0, RpgGame.skillUnlocked[9]);
		// At level 20, growCharacter leaves the level unchanged.
		RpgGame.stats[0] = 20;
		RpgGame.growCharacter((byte) 0);
		assertEquals(20, RpgGame.stats[0]);
	}

	@Test
	public void aWinPaysExperienceCoinsAndTheDrop() throws Exception {
		RpgGame.resetGameState();
		RpgGame.enemyId = 26;
		// Enemy 26 pays 47 experience to each hero, 20 coins (150 to 170) and one of item 3, and
		// three messages are queued.
		RpgGame.finishBattle(0);
		assertEquals(47, RpgGame.stats[30]);
		assertEquals(47, RpgGame.stats[31]);
		assertEquals(170, RpgGame.money);
		assertEquals(1, RpgGame.inventory[3]);
		assertEquals(3, RpgGame.messageCount);
		RpgGame.partnerJoined = 0;
		RpgGame.money = 9990;
		// Without the partner only the hero gains experience, and coins stop at 9999 instead of
		// 10010.
		RpgGame.finishBattle(0);
		assertEquals(47, RpgGame.stats[31]);
		assertEquals(9999, RpgGame.money);
	}

	@Test
	public void lossAndFlightGiveNothingAndRaiseTheFallen() throws Exception {
		RpgGame.resetGameState();
		RpgGame.stats[12] = 0;
		// Result 1 is a loss: the partner at 0 HP is raised to 1 and the field screen (1) returns.
		// Result 2, flight, pays no experience or coins.
		RpgGame.finishBattle(1);
		assertEquals(1, RpgGame.stats[12]);
		assertEquals(1, GameCanvas.screenState);
		RpgGame.finishBattle(2);
		assertEquals(2, RpgGame.battleResult);
		assertEquals(0, RpgGame.stats[30]);
		assertEquals(150, RpgGame.money);
	}
}
