/*
 * Loads one level from a stream and draws it as an isometric view; load must run before any
 * drawing. drawEvent paints the map through drawMap, unless the active script step is full-screen
 * text, and then overlays that step's dialogue, box or text. drawMap builds tiles and objects in
 * frameBuffer and reuses mapCache, shifted by the view change, when it can. It then paints the
 * hero and, clipped to the hero's box, redraws objects standing in front of it. Cache keys,
 * positions and the active event are RpgGame statics; spriteSheet is static and shared.
 */
package rpg;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	// 场景事件相关
	byte eventCount;
	/**
	 * Read from the stream for every event kind except 1 and 16, which keep 0. Kinds 7 and 8 use
	 * it as a text index, and kind 6 uses it to pick a speaker label.
	 */
	byte[] eventValue;
	/**
	 * Has entries only for the first textIndexCount events, so it can be shorter than eventKind.
	 */
	byte[] eventTextIndex;
	byte[] eventArg3;
	byte[] eventArg4;
	byte[] eventKind;

	// 地图缓存
	static Image mapCache = Image.createImage(GameCanvas.screenWidth,
			GameCanvas.screenHeight);

	// 触发器相关
	byte triggerCount;
	byte[] triggerFlag;
	byte[] triggerArgA;
	byte[] triggerArgB;
	byte[] triggerArgC;
	byte[] triggerKind;

	// 动画逻辑相关
	byte encounterCount;
	byte backgroundFrame;
	byte[] encounterEnemies;
	byte[] encounterFrames;

	// 事件脚本地图
	byte[][] eventMap;
	/**
	 * Per-list bytes read alongside eventMap, where eventMap[list][step] holds an event index that
	 * drawEvent reads at RpgGame.activeEvent and RpgGame.scriptStep.
	 */
	byte[][] listPrimary;

	byte listCount;

	byte[] listKind;

	byte level;
	byte objectCount;
	byte[] objectSprite;
	byte[] objectActive;
	byte[] objectX;
	byte[] objectY;

	String text;
	byte stringCount;

	/**
	 * stringStart and stringEnd hold inclusive character ranges into text, one pair per
	 * '|'-separated string.
	 */
	short[] stringEnd;
	short[] stringStart;

	byte height;
	byte width;
	/**
	 * Indexed [x][y] with values 0..15. value%8 is the sprite frame, 7 or 15 is never drawn, and
	 * only values below 7 are walkable; for example, 9 draws frame 1 but blocks movement.
	 */
	byte[][] tiles;
	/**
	 * Shared by every map instance and must be assigned before drawMap runs.
	 */
	static SpriteSheet spriteSheet;

	/**
	 * viewX and viewY name the tile that projects onto the base point 65,96, so changing them
	 * scrolls the whole map.
	 */
	byte viewX; // 视野范围 x
	byte viewY; // 视野范围 y
	// 帧缓存
	static Image frameBuffer = Image.createImage(GameCanvas.screenWidth,
			GameCanvas.screenHeight);

	/**
	 * Leaves every array null; load must fill them before any draw or isWalkable call.
	 */
	public TileMap() throws Exception {

	}

	// 载入地图
	final void load(DataInputStream dataInputStream, byte index)
			throws Exception {

		level = index; // 当前所在图层
		width = dataInputStream.readByte(); // 地图宽度
		height = dataInputStream.readByte(); // 地图高度
		// Tiles arrive two per byte, row by row with y outer, so an odd cell count rounds up; for
		// example, 3x3 needs 5 bytes.
		tiles = new byte[width][height]; // 地图数据

		// 根据地图数据压缩规则确定实际长度
		byte[] map = new byte[(width * height) % 2 == 1 ? (width * height) / 2 + 1
				: (width * height) / 2];

		// 读入地图数据
		dataInputStream.readFully(map);

		int offset = 0;
		// Starts on the high nibble, and offset moves on only after the low nibble is used. For
		// example, byte 0x3A gives tile 3 and then tile 10.
		int highNibble = 1;
		for (byte y = 0; y < height; ++y) {
			for (byte x = 0; x < width; ++x) {
				short packed = (short) (map[offset] & 0xFF);
				tiles[x][y] = highNibble != 0 ? (byte) (packed / 16)
						: (byte) (packed % 16);

				// 奇偶压缩方式选择：先取高4位，再取低4位
				if ((highNibble = (highNibble == 0) ? 1 : 0) != 0)
					++offset;
			}
		}

		// 记录当前地图有效数据
		objectCount = dataInputStream.readByte();
		// Each object is four bytes in the stream: x, y, sprite frame, and active flag, where a
		// value above 0 means drawn.
		this.objectX = new byte[objectCount];
		objectY = new byte[objectCount];
		objectSprite = new byte[objectCount];
		objectActive = new byte[objectCount];

		// 读入地图有效数据
		for (byte o = 0; o < objectCount; ++o) {

			objectX[o] = dataInputStream.readByte();
			objectY[o] = dataInputStream.readByte();
			objectSprite[o] = dataInputStream.readByte();
			objectActive[o] = dataInputStream.readByte();

		}

		// 读入地图触发器数据规模
		triggerCount = dataInputStream.readByte();
		// These three counts size the argument arrays on their own; only the first triArgA
		// triggers carry an A byte, and likewise for B and C.
		byte triArgA = dataInputStream.readByte();
		byte triArgB = dataInputStream.readByte();
		byte triArgC = dataInputStream.readByte();

		triggerKind = new byte[triggerCount];
		triggerFlag = new byte[triggerCount];
		triggerArgA = new byte[triArgA];
		triggerArgB = new byte[triArgB];
		triggerArgC = new byte[triArgC];

		// 读入地图触发器数据
		for (byte t = 0; t < triggerCount; ++t) {

			triggerKind[t] = dataInputStream.readByte();
			// Kind 1 triggers carry no flag byte, so their flag stays 0 and the stream stays
			// aligned.
			if (triggerKind[t] != 1)
				triggerFlag[t] = dataInputStream.readByte();
			if (t < triArgA)
				triggerArgA[t] = dataInputStream.readByte();
			if (t < triArgB)
				triggerArgB[t] = dataInputStream.readByte();
			if (t < triArgC)
				triggerArgC[t] = dataInputStream.readByte();

		}

		// 读入地图事件数据规模
		eventCount = dataInputStream.readByte();
		byte textIndexCount = dataInputStream.readByte();
		byte arg3Count = dataInputStream.readByte();
		byte arg4Count = dataInputStream.readByte();
		eventKind = new byte[eventCount];
		eventValue = new byte[eventCount];
		eventTextIndex = new byte[textIndexCount];
		eventArg3 = new byte[arg3Count];
		eventArg4 = new byte[arg4Count];

		// 读入地图事件数据
		for (byte e = 0; e < eventCount; ++e) {
			eventKind[e] = dataInputStream.readByte();
			// Kinds 1 and 16 carry no value byte in the stream.
			if (!(eventKind[e] == 1 || eventKind[e] == 16)) {

				eventValue[e] = dataInputStream.readByte();

			}
			if (e < textIndexCount) {

				eventTextIndex[e] = dataInputStream.readByte();

			}

			if (e < arg3Count) {

				eventArg3[e] = dataInputStream.readByte();

			}

			if (e < arg4Count) {

				eventArg4[e] = dataInputStream.readByte();

			}
		}

		// Each list is its kind byte, a length and that many primary bytes, then a length and that
		// many event indices.
		listCount = dataInputStream.readByte();
		listPrimary = new byte[listCount][];
		eventMap = new byte[listCount][];
		listKind = new byte[listCount];

		for (byte dat = 0; dat < listCount; ++dat) {
			listKind[dat] = dataInputStream.readByte();
			byte sizeA = dataInputStream.readByte();
			listPrimary[dat] = new byte[sizeA];
			for (byte l = 0; l < sizeA; ++l) {

				listPrimary[dat][l] = dataInputStream.readByte();

			}

			byte sizeB = dataInputStream.readByte();
			eventMap[dat] = new byte[sizeB];
			for (byte l = 0; l < sizeB; ++l) {

				eventMap[dat][l] = dataInputStream.readByte();

			}
		}

		int j;
		// 获取游戏文本
		stringCount = dataInputStream.readByte();
		// j is an unsigned big-endian byte count of the text, two bytes per character, and is
		// expected to be even.
		j = dataInputStream.readUnsignedByte() * 256
				+ dataInputStream.readUnsignedByte();

		stringStart = new short[stringCount + 1];
		stringEnd = new short[stringCount + 1];
		StringBuffer sb = new StringBuffer();

		byte[] b = new byte[j];
		// 读入游戏文本
		dataInputStream.readFully(b);

		for (int s = 0; s < j; s += 2) {
			// Rebuilds each big-endian UTF-16 unit. The final cast keeps only 16 bits, so a
			// negative high byte still yields the right unit; for example, bytes -1, 0 give
			// 0xFF00.
			sb.append((char) ((char) b[s] * 256 + (char) (b[s + 1] & 0xFF)));

		}

		byte c = 0;

		short i = -1;
		// Splits on '|' into inclusive ranges. For "ab|c", k=2 records entry 0 as 0..1, and the
		// tail then becomes entry 1 as 3..3. The arrays hold stringCount+1 entries, so the text
		// may hold at most stringCount separators.
		for (short k = 0; k < j / 2; ++k) {
			// 分隔符
			if (sb.charAt(k) == '|') {

				stringStart[c] = (short) (i + 1);
				stringEnd[c] = (short) (k - 1);
				++c;
				i = k;

			}
		}

		stringStart[c] = (short) (i + 1);
		stringEnd[c] = (short) (j / 2 - 1);
		text = new String(sb);

		System.gc();

		// 动画逻辑
		encounterCount = dataInputStream.readByte();
		if (encounterCount > 0) {

			// The count byte packs two values: its tens digit is backgroundFrame and its units
			// digit is the entry count. For example, 23 gives 2 frames and 3 entries. When the
			// count is 0 or less, both arrays are left untouched.
			backgroundFrame = (byte) (encounterCount / 10);
			encounterCount = (byte) (encounterCount % 10);

			encounterEnemies = new byte[encounterCount];
			encounterFrames = new byte[encounterCount];

			for (byte dat = 0; dat < encounterCount; ++dat) {

				encounterEnemies[dat] = dataInputStream.readByte();

			}

			for (byte dat = 0; dat < encounterCount; ++dat) {

				encounterFrames[dat] = dataInputStream.readByte();

			}

		}

	}

	// 绘制事件效果
	final void drawEvent(Graphics graphics) throws Exception {

		// Kind 8 covers the whole screen, so the map is not drawn under it.
		boolean success = true;

		// 全屏文字事件时不绘制地图
		if (RpgGame.activeEvent != -1
				&& eventKind[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]] == 8)
			success = false;

		if (success)
			drawMap(graphics); // 画地图

		// 事件
		if (RpgGame.activeEvent == -1)
			return;

		String str = null;

		int i = 0;

		// 画事件效果
		switch (eventKind[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]]) {

		case 6: // 显示对话框
			// Dialogue reads its text index from eventTextIndex rather than eventValue; values 1
			// and 2 only add a fixed speaker label in front.
			byte textId = eventTextIndex[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]];
			i = 0;
			str = text.substring(stringStart[textId], stringEnd[textId] + 1);
			if (eventValue[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]] == 1)
				str = "\u6768\u7ee7\u5468：" + str;
			if (eventValue[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]] == 2)
				str = "\u5b97\u745b：" + str;
			RpgGame.drawPanel(graphics, 1, 173, GameCanvas.screenWidth - 2,
					GameCanvas.screenHeight - 2, false);
			// eventFrame picks a 24-character page, shown as two 12-character lines. For example,
			// with a 30-character string, page 1 shows characters 24..29 on one line.
			str = str.substring(RpgGame.eventFrame * 24,
					RpgGame.eventFrame * 24 + 24 < str.length() ? RpgGame.eventFrame * 24 + 24
							: str.length());
			graphics.setColor(6697728);
			if (str.length() <= 12) {
				graphics.drawString(str, 16, 178, 20);
			} else {
				graphics.drawString(str.substring(0, 12), 16, 178, 20);
				graphics.drawString(str.substring(12, str.length()), 16, 192,
						20);
			}
			// On the first page, redraws the speaker label up to and including the full-width
			// colon in another colour. Without a colon, indexOf gives -1 and an empty string is
			// drawn.
			if (RpgGame.eventFrame == 0) {
				graphics.setColor(13369344);
				graphics.drawString(str.substring(0, str.indexOf("：") + 1),
						16, 178, 20);
				break;
			}
			break;
		case 7: // 弹窗提示
			// The message box and full-screen text take their text index from eventValue.
			textId = eventValue[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]];
			RpgGame.drawMessageBox(graphics,
					text.substring(stringStart[textId], stringEnd[textId] + 1));

			break;
		case 8: // 全屏文字
			textId = eventValue[eventMap[RpgGame.activeEvent][RpgGame.scriptStep]];
			str = text.substring(stringStart[textId], stringEnd[textId] + 1);
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.drawString(str, GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight / 2 - 6, Graphics.HCENTER
							| Graphics.TOP);
			break;

		}

	}

	final synchronized void drawMap(Graphics graphics) throws Exception {

		byte bY;
		byte bX;

		// While scriptX,scriptY differ from playerX,playerY, the base point moves half a tile by
		// direction: 1 gives 57,92, 7 gives 57,100, 3 gives 73,92, and 5 gives 73,100. Otherwise
		// it stays at 65,96.
		bX = (byte) ((RpgGame.scriptX != RpgGame.playerX
				|| RpgGame.scriptY != RpgGame.playerY) ? 65
				- ((RpgGame.moveDirection == 1) ? 8 : 0)
				- ((RpgGame.moveDirection == 7) ? 8 : 0)
				+ ((RpgGame.moveDirection == 3) ? 8 : 0)
				+ ((RpgGame.moveDirection == 5) ? 8 : 0) : 65);
		bY = (byte) ((RpgGame.scriptX != RpgGame.playerX
				|| RpgGame.scriptY != RpgGame.playerY) ? 96
				- ((RpgGame.moveDirection == 1) ? 4 : 0)
				+ ((RpgGame.moveDirection == 7) ? 4 : 0)
				- ((RpgGame.moveDirection == 3) ? 4 : 0)
				+ ((RpgGame.moveDirection == 5) ? 4 : 0) : 96);
		graphics.setColor(0); // 设置颜色为黑色
		graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// 地图重绘部分
		if (mapCache == null
				|| RpgGame.cachedMap != level
				|| (Math.abs(RpgGame.cachedViewX - viewX) + Math
						.abs(RpgGame.cachedViewY - viewY)) > 1) {
			// A full repaint happens when the level differs from the cached one or the view moved
			// more than one tile step in total. For example, moving by 1 in x and 1 in y gives 2
			// and forces a repaint.
			Graphics t = frameBuffer.getGraphics();
			t.setColor(0);
			t.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			// 重设地图
			for (byte x = 0; x < width; x = (byte) (x + 1)) {
				for (byte y = 0; y < height; y = (byte) (y + 1)) {
					// Isometric projection: each x step moves 16 right and 8 down, and each y step
					// moves 16 left and 8 down. Tile viewX+1,viewY lands at 81,104 from base
					// 65,96.
					if (tiles[x][y] % 8 != 7)
						spriteSheet.drawFrame(
								t,
								tiles[x][y] % 8,
								bX
										+ (((x - viewX) << 4) - ((y - viewY) << 4)),
								bY
										+ (((x - viewX) << 3) + ((y - viewY) << 3)));

				}
			}

			// Objects are drawn after all tiles and in index order, so a higher index paints over
			// a lower one.
			for (byte o = 0; o < objectCount; o = (byte) (o + 1)) {
				if (objectActive[o] > 0) {

					spriteSheet
							.drawFrame(
									t,
									objectSprite[o],
									bX
											+ (((objectX[o] - viewX) << 4) - ((objectY[o] - viewY) << 4)),
									bY
											+ (((objectX[o] - viewX) << 3) + ((objectY[o] - viewY) << 3)));
				}
			}

		} else {
			Graphics t = frameBuffer.getGraphics();
			t.setColor(0);
			t.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			int m = 0;
			int n = 0;
			// The shift of the cached image equals the projected view change. For example,
			// cachedViewX = viewX+1 with the same y gives m=16, n=8, and a half-tile step then
			// adds its own 8 and 4.
			m = (byte) (((RpgGame.cachedViewX - viewX) << 4) - ((RpgGame.cachedViewY - viewY) << 4));
			n = (byte) (((RpgGame.cachedViewX - viewX) << 3) + ((RpgGame.cachedViewY - viewY) << 3));
			if (RpgGame.scriptX != RpgGame.playerX
					|| RpgGame.scriptY != RpgGame.playerY) {
				m = (byte) (m
						- ((RpgGame.moveDirection == 1) ? 8 : 0)
						- ((RpgGame.moveDirection == 7) ? 8 : 0)
						+ ((RpgGame.moveDirection == 3) ? 8 : 0)
						+ ((RpgGame.moveDirection == 5) ? 8 : 0));
				n = (byte) (n - ((RpgGame.moveDirection == 1) ? 4 : 0)
						+ ((RpgGame.moveDirection == 7) ? 4 : 0)
						- ((RpgGame.moveDirection == 3) ? 4 : 0) + ((RpgGame.moveDirection == 5) ? 4
						: 0));
			}

			// 重设缓存背景
			t.setColor(0);
			t.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			t.drawImage(mapCache, m, n, 20);
			// Without any shift, the cached image is reused unchanged and no tiles are patched.
			if (m != 0 || n != 0) {
				// 只补画移动后新露出的边缘地块
				for (byte x = 0; x < width; x = (byte) (x + 1)) {
					for (byte y = 0; y < height; y = (byte) (y + 1)) {
						if (tiles[x][y] % 8 != 7) {
							short sx = (short) (bX + (((x - viewX) << 4) - ((y - viewY) << 4)));
							short sy = (short) (bY + (((x - viewX) << 3) + ((y - viewY) << 3)));

							// Each clause applies only when the view moved that way, and it limits
							// patching to two exposed bands. Lower x gives the left 16 or top 8
							// pixels, higher y gives left or bottom 16, higher x gives right 32 or
							// bottom, and lower y gives right or top.
							if ((RpgGame.cachedViewX <= viewX || sx < 16 || sy < 8)
									&& (RpgGame.cachedViewY >= viewY || sx < 16
											|| sy >= GameCanvas.screenHeight - 16)
									&& (RpgGame.cachedViewX >= viewX
											|| sx >= GameCanvas.screenWidth - 32 || sy >= GameCanvas.screenHeight - 16)
									&& (RpgGame.cachedViewY <= viewY || sx >= GameCanvas.screenWidth - 32 || sy < 8)) {

								spriteSheet.drawFrame(t,
										tiles[x][y] % 8, sx, sy);
							}
						}
					}
				}
			}

			// 一旦重绘了一个对象，其后的对象全部重绘
			boolean repaintRest = false;
			// Objects are patched only after a view change, using the same four cases but tested
			// on the sprite's box with isInside. Once one is redrawn, all later ones are redrawn
			// too, so they still paint over it in index order.
			if (RpgGame.cachedViewX != viewX
					|| RpgGame.cachedViewY != viewY
					|| RpgGame.cachedMap != level)
				for (byte o = 0; o < objectCount; o = (byte) (o + 1)) {
					if (objectActive[o] > 0) {
						short sm = (short) (bX + (((objectX[o] - viewX) << 4) - ((objectY[o] - viewY) << 4)));
						short sn = (short) (bY + (((objectX[o] - viewX) << 3) + ((objectY[o] - viewY) << 3)));
						if (repaintRest
								|| ((RpgGame.cachedViewX <= viewX || !spriteSheet
										.isInside(objectSprite[o], sm, sn, 16,
												8, GameCanvas.screenWidth - 1,
												GameCanvas.screenHeight - 1))
										&& (RpgGame.cachedViewY >= viewY || !spriteSheet
												.isInside(objectSprite[o], sm,
														sn, 16, 0,
														GameCanvas.screenWidth - 1,
														GameCanvas.screenHeight - 17))
										&& (RpgGame.cachedViewX >= viewX || !spriteSheet
												.isInside(objectSprite[o], sm,
														sn, 0, 0,
														GameCanvas.screenWidth - 33,
														GameCanvas.screenHeight - 17)) && (RpgGame.cachedViewY <= viewY || !spriteSheet
										.isInside(objectSprite[o], sm, sn, 0, 8,
												GameCanvas.screenWidth - 33,
												GameCanvas.screenHeight - 1)))) {
							spriteSheet.drawFrame(t, objectSprite[o],
									sm, sn);
							repaintRest = true;
						}
					}
				}
		}
		// The frame buffer now holds tiles and objects only; the hero and front objects go
		// straight onto graphics.
		graphics.drawImage(frameBuffer, 0, 0, 20);
		// The cache is only refreshed when there is no half-tile offset. That way it always holds
		// an unshifted view matching cachedMap, cachedViewX and cachedViewY.
		if (bX == 65
				&& bY == 96
				&& (RpgGame.cachedViewX != viewX
						|| RpgGame.cachedViewY != viewY || RpgGame.cachedMap != level)) {
			RpgGame.cachedMap = level;
			RpgGame.cachedViewX = viewX;
			RpgGame.cachedViewY = viewY;
			// Because the hero is drawn after this copy, mapCache never contains the hero.
			mapCache.getGraphics().drawImage(frameBuffer, 0, 0, 20);
		}

		// 画主角
		RpgGame.heroSheet.drawFrame(graphics, RpgGame.moveDirection,
				65 + ((RpgGame.playerX - viewX) << 4)
						- ((RpgGame.playerY - viewY) << 4),
				96 + ((RpgGame.playerX - viewX) << 3)
						+ ((RpgGame.playerY - viewY) << 3));

		// 设置画面裁切图片区域
		graphics.setClip(69, 78, 22, 30);
		// 重画挡在主角前面的对象
		for (byte o = 0; o < objectCount; ++o)
			if (objectActive[o] > 0
					&& ((RpgGame.playerX <= objectX[o] && RpgGame.playerY <= objectY[o]) || (RpgGame.scriptX <= objectX[o] && RpgGame.scriptY <= objectY[o]))
					&& (RpgGame.playerX != objectX[o] || RpgGame.playerY != objectY[o])
					&& (RpgGame.scriptX != objectX[o] || RpgGame.scriptY != objectY[o])
					&& spriteSheet.overlaps(
							objectSprite[o],
							bX
									+ ((objectX[o] - viewX) << 4)
									- ((objectY[o] - viewY) << 4),
							bY
									+ ((objectX[o] - viewX) << 3)
									+ ((objectY[o] - viewY) << 3),
							69
									+ ((RpgGame.playerX - viewX) << 4)
									- ((RpgGame.playerY - viewY) << 4),
							78
									+ ((RpgGame.playerX - viewX) << 3)
									+ ((RpgGame.playerY - viewY) << 3),
							90
									+ ((RpgGame.playerX - viewX) << 4)
									- ((RpgGame.playerY - viewY) << 4),
							107
									+ ((RpgGame.playerX - viewX) << 3)
									+ ((RpgGame.playerY - viewY) << 3)))
				spriteSheet.drawFrame(
						graphics,
						objectSprite[o],
						bX + ((objectX[o] - viewX) << 4) - ((objectY[o] - viewY) << 4),
						bY + ((objectX[o] - viewX) << 3) + ((objectY[o] - viewY) << 3));
		// 复位修复画面裁切图片区域
		graphics.setClip(0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight);

	}

	/*
	 * 功能：检查目标位置是否可通行 x,y：目标位置
	 */
	final boolean isWalkable(int x, int y) {

		// Anything outside the grid counts as blocked, including negative coordinates.
		if (x < 0 || y < 0 || x >= width || y >= height)
			return false;
		// Values 0..6 are open; 7, which is never drawn, and every value from 8 to 15 block
		// movement.
		if (tiles[x][y] < 7)
			return true;
		return false;
	}

}
