package rpg;

import static org.junit.Assert.*;
import static rpg.Play.*;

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
		waitFor(() -> RpgGame.activeEvent == 0);
		assertEquals(6, RpgGame.maps[0].eventKind[RpgGame.maps[0].eventMap[0][RpgGame.scriptStep]]);
	}

	@Test
	public void walkingTurnsAndStopsAtBlockingTilesAndTheEdge() throws Exception {
		newGame();
		press(LEFT);
		assertEquals(4, RpgGame.playerX);
		assertEquals(0, RpgGame.moveDirection);
		press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(7, RpgGame.playerX);
		assertEquals(4, RpgGame.moveDirection);
		assertEquals(7, RpgGame.maps[0].viewX);
		press(UP);
		assertEquals(5, RpgGame.playerY);
		assertEquals(2, RpgGame.moveDirection);
		press(DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(9, RpgGame.playerY);
		assertEquals(6, RpgGame.moveDirection);
		assertEquals(9, RpgGame.maps[0].viewY);
	}

	@Test
	public void theActionKeyOnAnEmptyTileStartsNothing() throws Exception {
		newGame();
		press(RIGHT, SELECT);
		assertEquals(6, RpgGame.actX);
		assertEquals(-1, RpgGame.activeEvent);
	}

	@Test
	public void aChapterThatFailsToLoadShowsTheErrorScreen() throws Exception {
		toTitle();
		RecordStore store = RecordStore.openRecordStore("xzcSave", true);
		byte[] record = new byte[167];
		record[0] = 11;
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		press(DOWN, SELECT);
		assertEquals(15, GameCanvas.screenState);
		assertEquals(-2, RpgGame.loadProgress);
		press(RIGHT_SOFT);
		assertEquals(-1, RpgGame.loadProgress);
		press(RIGHT_SOFT);
		assertEquals(11, GameCanvas.screenState);
	}

	@Test
	public void chapterTenEndsAtTheTitle() throws Exception {
		continueAtChapterTen();
		assertEquals(10, RpgGame.saveSlot);
		while (GameCanvas.screenState != 11) {
			press(RpgGame.playerX < 2 ? RIGHT : LEFT);
			if (GameCanvas.screenState == 2)
				press(RIGHT, SELECT);
		}
		assertEquals(110, savedRecord()[0]);
	}
}
