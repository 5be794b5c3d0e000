/*
 * Plays the field through key presses: a new game's first map and arrival event, walking limits,
 * acting on an empty tile, a save that fails to load and the end of chapter ten. One test calls
 * SpriteSheet.overlaps directly on a built frame table.
 */
package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FieldTest {
	@Test
	public void newGameLoadsChapterZeroAndRunsTheArrivalEvent() throws Exception {
		toTitle();
		press(SELECT);
		assertEquals(-1, RpgGame.loadStage);
		assertEquals(1, GameCanvas.screenState);
		assertEquals(2, RpgGame.mapCount);
		assertEquals(4, RpgGame.playerX);
		assertEquals(6, RpgGame.playerY);
		// The arrival event is polled for rather than asserted right after the key.
		waitFor(() -> RpgGame.activeEvent == 0);
		assertEquals(6, RpgGame.maps[0].eventKind[RpgGame.maps[0].eventMap[0][RpgGame.scriptStep]]);
	}

	@Test
	public void walkingTurnsAndStopsAtBlockingTilesAndTheEdge() throws Exception {
		newGame();
		// Directions seen here are 0 left, 2 up, 4 right and 6 down; a blocked step still turns
		// the hero.
		press(LEFT);
		assertEquals(4, RpgGame.playerX);
		assertEquals(0, RpgGame.moveDirection);
		// Four presses move only three tiles, from 4 to 7, and the view follows.
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(7, RpgGame.playerX);
		assertEquals(4, RpgGame.moveDirection);
		assertEquals(7, RpgGame.maps[0].viewX);
		press(UP);
		assertEquals(5, RpgGame.playerY);
		assertEquals(2, RpgGame.moveDirection);
		// Five presses from 5 reach only 9.
		press(DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(9, RpgGame.playerY);
		assertEquals(6, RpgGame.moveDirection);
		assertEquals(9, RpgGame.maps[0].viewY);
	}

	@Test
	public void anObjectFrameWiderThan127PixelsStillOverlapsTheHero() throws Exception {
		byte[] table = new byte[15];
		table[0] = 1;
		// (byte) 200 is negative as a Java byte, yet the assertion below expects the overlap to
		// hold as for a frame wider than 127 pixels.
		table[1] = (byte) 200;
		table[2] = 10;
		SpriteSheet sheet = new SpriteSheet(new DataInputStream(new ByteArrayInputStream(table)), 3);
		assertTrue(sheet.overlaps((byte) 0, 0, 0, 150, 0, 160, 5));
	}

	@Test
	public void theActionKeyOnAnEmptyTileStartsNothing() throws Exception {
		newGame();
		// One step right puts the hero at 5, facing the tile at 6, which holds no event.
		press(RIGHT, SELECT);
		assertEquals(6, RpgGame.actX);
		assertEquals(-1, RpgGame.activeEvent);
	}

	@Test
	public void aChapterThatFailsToLoadShowsTheErrorScreen() throws Exception {
		toTitle();
		RecordStore store = RecordStore.openRecordStore("xzcSave", true);
		byte[] record = new byte[167];
		// The record's first byte is 11 and the rest are zero; continuing from it fails to load.
		record[0] = 11;
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		press(DOWN, SELECT);
		assertEquals(15, GameCanvas.screenState);
		// the key is released inside loadSavedGame, just before the title sets -2
		waitFor(() -> RpgGame.loadProgress == -2);
		// The first right soft key clears the error (-2 to -1); the second returns to the title.
		press(RIGHT_SOFT);
		assertEquals(-1, RpgGame.loadProgress);
		press(RIGHT_SOFT);
		assertEquals(11, GameCanvas.screenState);
	}

	@Test
	public void chapterTenEndsAtTheTitle() throws Exception {
		continueAtChapterTen();
		assertEquals(10, RpgGame.currentChapter);
		while (GameCanvas.screenState != 11) {
			// Paces the map until the title appears, fleeing any battle with RIGHT then SELECT;
			// the automatic save made on the way starts with 110.
			press(RpgGame.playerX < 2 ? RIGHT : LEFT);
			if (GameCanvas.screenState == 2)
				press(RIGHT, SELECT);
		}
		assertEquals(110, savedRecord()[0]);
	}
}
