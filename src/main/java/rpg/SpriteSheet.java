/*
 * Keeps a frame table read whole from a stream and turns each frame into an Image. It does this by
 * joining a constant header, a 4-byte block from the frame's record, a block shared by all frames,
 * the frame's own bytes and a constant trailer. Byte 0 of the table is the frame count n, and
 * frame f has a 12-byte record at 1+12f. The shared block's 2-byte length sits at 1+12n, and the
 * block itself follows. Frames are either decoded up front or loaded on demand through loadFrame
 * and unloadFrame. drawFrame builds a throwaway image for any frame that is not loaded.
 */
package rpg;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private byte lastFrame;
	private byte mode;
	private Image[] frames;

	/**
	 * Record for frame f at 1+12f: width, height (both read unsigned), a big-endian data offset, a
	 * big-endian data length, signed x and y draw offsets, then four bytes copied into the image.
	 */
	byte[] frameTable;
	private static final byte[] pngHeader = new byte[] { -119, 80, 78, 71, 13,
			10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 30, 0, 0, 0, 16,
			8, 3, 0, 0, 0 };
	private Image cachedImage;
	private byte[] frameData;
	private static final byte[] pngTrailer = new byte[] { 0, 0, 0, 0, 73, 69,
			78, 68, -82, 66, 96, -126 };

	// 载入资源包中的精灵
	public SpriteSheet(DataInputStream is, int drawMode) throws Exception {

		mode = (byte) drawMode;
		frameTable = readAll(is);
		lastFrame = -1;
		// An empty stream gives an empty table, so reading frameTable[0] here throws.
		frames = new Image[frameTable[0]];

		// Any drawMode other than 3 decodes every frame now and then stores mode 3. drawMode 3
		// leaves every slot null until loadFrame fills it.
		if (drawMode == 3)
			return;
		mode = 3;
		for (byte i = 0; i < frameTable[0]; ++i)
			loadFrame(i);

	}

	/**
	 * True only when the frame's box, placed at sx,sy plus its signed offsets, starts strictly
	 * right of x0 and below y0 and ends at or inside x1,y1. For example, with offset 0 and width
	 * 16 at sx 20, left 20 must exceed x0 and right 36 must not exceed x1.
	 */
	final boolean isInside(byte frame, int sx, int sy, int x0, int y0, int x1,
			int y1) {

		if (frame >= frameTable[0])
			return false;

		if ((sx + frameTable[12 * frame + 7]) <= x0
				|| (sy + frameTable[12 * frame + 8]) <= y0
				|| (sx + frameTable[12 * frame + 7] + (frameTable[12 * frame + 1] & 255)) > x1
				|| (sy + frameTable[12 * frame + 8] + (frameTable[12 * frame + 2] & 255)) > y1)
			return false;

		return true;
	}

	// 生成并缓存指定帧的图片
	final void loadFrame(byte index) throws Exception {

		byte buffer[] = buildPng(index);
		frames[index] = Image.createImage(buffer, 0, buffer.length);

	}

	final void unloadFrame(byte index) throws Exception {
		frames[index] = null;
	}

	private final byte[] buildPng(byte frame) throws Exception {

		// Both lengths are big-endian; the low byte is masked to unsigned, and the high byte stays
		// signed.
		int headLen = (frameTable[1 + 12 * frameTable[0]] << 8)
				+ (frameTable[2 + 12 * frameTable[0]] & 255);
		int drawLen = (frameTable[5 + 12 * frame] << 8)
				+ (frameTable[6 + 12 * frame] & 255);
		byte dat[] = new byte[pngHeader.length + 4 + headLen + drawLen
				+ pngTrailer.length];
		System.arraycopy(pngHeader, 0, dat, 0, pngHeader.length);

		System.arraycopy(frameTable, 9 + 12 * frame, dat, pngHeader.length, 4);
		System.arraycopy(frameTable, 3 + frameTable[0] * 12, dat, pngHeader.length
				+ 4, headLen);
		System.arraycopy(frameTable, (frameTable[3 + 12 * frame] << 8)
				+ (frameTable[4 + 12 * frame] & 255), dat, pngHeader.length
				+ 4 + headLen, drawLen);
		System.arraycopy(pngTrailer, 0, dat, pngHeader.length + 4 + headLen
				+ drawLen, pngTrailer.length);
		// Overwrites bytes 19 and 23 of the copied header with this frame's width and height
		// bytes.
		dat[19] = frameTable[1 + 12 * frame];
		dat[23] = frameTable[2 + 12 * frame];

		return dat;
	}

	/**
	 * True when the frame's box and the x0..x1, y0..y1 rectangle intersect; boxes that only touch
	 * at x0 or y0 do not count.
	 */
	final boolean overlaps(byte frame, int sx, int sy, int x0, int y0, int x1,
			int y1) {
		if (frame >= frameTable[0])
			return false;
		if ((sx + frameTable[7 + 12 * frame]) <= x1
				&& (sy + frameTable[8 + 12 * frame]) <= y1
				&& (sx + frameTable[7 + 12 * frame] + (frameTable[1 + 12 * frame] & 255)) > x0
				&& (sy + frameTable[8 + 12 * frame] + (frameTable[2 + 12 * frame] & 255)) > y0)
			return true;
		return false;
	}

	final boolean drawFrame(Graphics graphics, int frame, int x, int y)
			throws Exception {
		if (frame >= frameTable[0])
			return false;
		// Skips frames whose box lies entirely off screen; the result is false and nothing is
		// drawn.
		if ((x + frameTable[7 + 12 * frame]) > GameCanvas.screenWidth
				|| (y + frameTable[8 + 12 * frame]) > GameCanvas.screenHeight
				|| (x + frameTable[7 + 12 * frame] + (frameTable[1 + 12 * frame] & 255)) <= 0
				|| (y + frameTable[8 + 12 * frame] + (frameTable[2 + 12 * frame] & 255)) <= 0)
			return false;

		if (mode == 3 && frames[frame] != null) {
			graphics.drawImage(frames[frame], x + frameTable[7 + 12 * frame],
					y + frameTable[8 + 12 * frame], 20);
			return true;
		}
		graphics.setColor(255, 255, 255);
		// For frames not preloaded, mode 1 keeps the built bytes for reuse while the same frame
		// repeats, and mode 2 keeps the decoded Image. Any other mode rebuilds and discards both
		// on every call.
		if (lastFrame != frame || mode != 1 && mode != 2)
			frameData = buildPng((byte) frame);

		if (lastFrame != frame || mode != 2) {

			cachedImage = null;
			cachedImage = Image.createImage(frameData, 0, frameData.length);

		}
		graphics.drawImage(cachedImage, x + frameTable[7 + 12 * frame], y
				+ frameTable[8 + 12 * frame], 20);
		lastFrame = (byte) frame;
		if (mode != 1)
			frameData = null;
		if (mode != 2)
			cachedImage = null;
		return true;
	}

	// 读取输入流
	private static final byte[] readAll(DataInputStream inStream)
			throws IOException {

		// Grows the buffer by 1024 bytes each time it fills. It closes the stream and returns a
		// copy trimmed to the bytes actually read.
		int size = 1024;
		byte[] output = new byte[size];
		int offset = 0;

		byte[] buffer = null;

		while ((size = inStream.read(output, offset, output.length - offset)) != -1) {
			offset += size;
			if (offset == output.length) {
				buffer = new byte[1024 + output.length];
				System.arraycopy(output, 0, buffer, 0, offset);
				output = buffer;
			}
		}

		buffer = new byte[offset];
		System.arraycopy(output, 0, buffer, 0, offset);
		inStream.close();
		return buffer;

	}
}
