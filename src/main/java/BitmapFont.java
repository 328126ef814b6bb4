import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

	// Current color combined with each of the 16 alpha levels, indexed by 4-bit pixel value
	private static int[] palette = new int[0x20];

	// Alpha values indexed by 4-bit pixel value (only the first 16 are used)
	private static final int[] alphaRamp = new int[] {
		0xFF000000,    // fully opaque
		0xEE000000,
		0xDD000000,
		0xCC000000,
		0xBB000000,
		0xAA000000,
		0x99000000,
		0x88000000,
		0x77000000,
		0x66000000,
		0x55000000,
		0x44000000,
		0x33000000,
		0x22000000,
		0x11000000,
		0,             // fully transparent
		0, 0, 0, 0,
		0, 0, 0, 0,
		0, 0, 0, 0,
		0, 0, 0, 0
	};

	private static byte fontStyleBit1 = 0x01;
	private static byte fontStyleBit2 = 0x02;
	private static byte clearStyleBit1Mask = (byte) (0xFF ^ fontStyleBit1);
	private static byte clearStyleBit2Mask = (byte) (0xFF ^ fontStyleBit2);

	// Loaded font data
	private static byte[][] fontData;
	private static int[][][] pageTables;
	private static int[][] pageBases;

	// Current font state
	private static int currentFont = -1;
	private static int currentColor = 0;
	private static int savedColor = 0;
	private static byte[] fontBytes;
	private static byte pageMask;
	private static int currentPage;
	private static int pageBase;
	private static int[] pageTable;

	public static byte height;
	private static byte baseline;
	private static byte charSpacing;

	// Pixel buffer holding the last unpacked glyph
	private static int[] rowBuffer;
	private static int lastChar;

	// Set while drawWrapped runs; drawRange then leaves page and color state to the caller
	private static boolean flushBlockMode = false;

	public static final void allocateFonts(int i) {
		fontData = new byte[i][];
		pageTables = new int[i][][];
		pageBases = new int[i][];
	}

	public static final void loadFont(int n, DataInputStream stream) {
		try {
			int index = stream.readInt();
			byte[] data = NetUtil.readBytes(index);
			fontData[n] = data;

			int maxRowLen = 0;
			if (rowBuffer != null) {
				maxRowLen = rowBuffer.length;
			}

			// Parse page directory
			int[] bases = new int[4];
			pageBases[n] = bases;
			int[][] tables = new int[4][];
			pageTables[n] = tables;

			int i = 516; // after the 4-byte header, the y-offset table and the height table

			// Bit n of byte 0 marks page n as present. Each present page adds, in order 0 to 3, a
			// 256-byte width table followed by every glyph's pixels packed two per byte.
			for (int page = 0; page < 4; page++) {
				if ((data[0] & 1 << page) != 0) {
					int widthOffset = i;
					bases[page] = i;

					// Width table occupies the next 256 bytes
					int[] pageTable = new int[256];
					tables[page] = pageTable;

					i += 256;

					for (int c = 0; c < 256; c++) {
						byte h = data[c + 4 + 256];
						byte w = data[widthOffset + c];
						pageTable[c] = i;

						int pixelCount = w * h;
						// 4-bit packed data; round up to byte boundary
						i += pixelCount / 2 + (pixelCount & 1);

						// Unpacking writes two entries per byte, so a 3x5 glyph of 15 pixels fills
						// 16 entries. The buffer is sized one past the largest count and is never
						// shrunk by a later font.
						if (pixelCount >= maxRowLen) {
							maxRowLen = pixelCount + 1;
						}
					}
				}
			}

			// Allocate or resize the glyph pixel buffer
			if (rowBuffer == null || rowBuffer.length < maxRowLen) {
				rowBuffer = new int[maxRowLen];
			}

		} catch (Exception e) {
			// silently ignore
		}
	}

	public static final void selectFont(int n) {
		if (n == currentFont) {
			return;
		}

		// This must be set first because selectPage reads this font's tables.
		currentFont = n;
		fontBytes = fontData[n];
		pageMask = fontData[n][0];
		currentPage = -1; // no page yet, so that page 0 is selected when enabled

		// Find first enabled page
		byte i = 0;
		// This ends only once one of the low four bits of byte 0 is set, since selectPage wraps
		// the page number with & 3.
		while (true) {
			byte page = i;
			i++;
			if (selectPage(page)) break;
		}

		height = fontBytes[1];
		baseline = fontBytes[2];
		charSpacing = fontBytes[3];
		lastChar = 0;
	}

	public static void setColor(int n) {
		// The top byte is dropped, so the first argument char of code 0x86 has no effect.
		n &= 0xFFFFFF;
		// This is recorded even when the color is unchanged, so code 0x87 returns to the color in
		// effect before this call.
		savedColor = currentColor;

		if (n == currentColor) {
			return;
		}

		currentColor = n;

		// Rebuild palette from alpha ramp + base color
		int i = 0x10;
		while (--i >= 0) {
			palette[i] = n | alphaRamp[i];
		}

		// Cached glyph pixels carry the old color, so the cache is dropped.
		lastChar = 0;
	}

	/**
	 * Returns false and changes nothing when n is already current or that page is absent, so a
	 * style code for a missing page has no effect. currentPage keeps n as passed while the tables
	 * use n & 3.
	 */
	private static boolean selectPage(int n) {
		if (currentPage == n) {
			return false;
		}

		int page = n & 3;
		if ((pageMask & 1 << page) == 0) {
			return false;
		}

		currentPage = n;
		pageBase = pageBases[currentFont][page];
		pageTable = pageTables[currentFont][page];
		lastChar = 0;
		return true;
	}

	public static final int measureWidth(String s) {
		if (s == null) return 0;
		return measureRange(s, 0, s.length());
	}

	private static int measureRange(String s, int start, int end) {
		if (s == null) return 0;

		int width = 0;

		while (start < end) {
			int code;
			// Only the low byte of each char is used. Codes 128 to 159 take no width, and 0x86 and
			// 0x88 consume four argument chars after the code.
			if ((code = s.charAt(start) & 0xFF) >= 128 && code <= 159) {
				switch (code) {
				case 0x80: // + bit1 page
					selectPage(currentPage | fontStyleBit1); break;
				case 0x81: // - bit1 page
					selectPage(currentPage & clearStyleBit1Mask); break;
				case 0x82: // + bit2 page
					selectPage(currentPage | fontStyleBit2); break;
				case 0x83: // - bit2 page
					selectPage(currentPage & clearStyleBit2Mask); break;
				case 0x86: // set color (4 args)
				case 0x88: // ignored command (4 args)
					start += 5; continue;
				default:
					start++; continue;
				}
				start++; continue;
			}
			width += fontBytes[pageBase + code] + charSpacing;
			start++;
		}

		// Spacing follows every glyph, so the trailing one is removed. An empty range gives
		// -charSpacing.
		return width - charSpacing;
	}

	public static final int drawString(Graphics g, String text, int x, int y, int anchor) {
		if (text == null) return 0;
		return drawRange(g, text, 0, text.length(), x, y, anchor);
	}

	private static int drawRange(Graphics g, String text, int start, int end, int x, int y, int anchor) {
		if (text == null) return 0;

		// Page and color codes in the text are undone on return unless drawWrapped is running.
		int savedPage = currentPage;
		int savedCurrentColor = currentColor;
		int savedSavedColor = savedColor;

		// Save translate, reset to absolute
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		// With zero translation the clip rectangle and the drawRGB coordinates are both absolute.
		g.translate(-tx, -ty);

		x += tx;
		y += ty;

		int clipLeft = g.getClipX();
		int clipRight = clipLeft + g.getClipWidth();
		if (clipLeft < 0) clipLeft = 0;
		int clipTop = g.getClipY();
		int clipBottom = clipTop + g.getClipHeight();
		if (clipTop < 0) clipTop = 0;

		// Anchor adjustment
		if (anchor > 0) {
			int textW = measureRange(text, start, end);

			if ((anchor & Graphics.BOTTOM) > 0) {
				y -= height;
			} else if ((anchor & Graphics.VCENTER) > 0) {
				y -= height >>> 1;
			} else if ((anchor & Graphics.BASELINE) > 0) {
				y -= baseline;
			}

			if ((anchor & Graphics.RIGHT) > 0) {
				x -= textW;
			} else if ((anchor & Graphics.HCENTER) > 0) {
				x -= textW >>> 1;
			}
		}

		// Quick reject: if the string is entirely vertically off-screen,
		// return its measured width, but skip rasterization
		if (y + height <= clipTop || y >= clipBottom) {
			int quickW = measureRange(text, start, end);
			g.translate(tx, ty);
			if (!flushBlockMode) {
				selectPage(savedPage);
				if (currentColor != savedCurrentColor) {
					setColor(savedCurrentColor);
				}
				savedColor = savedSavedColor;
			}
			return quickW;
		}

		int startX = x;

		while (start < end) {
			int code;

			if ((code = text.charAt(start) & 0xFF) >= 128 && code <= 159) {
				switch (code) {

				case 0x80: // + bit1 page
					selectPage(currentPage | fontStyleBit1);
					break;

				case 0x81: // - bit1 page
					selectPage(currentPage & clearStyleBit1Mask);
					break;

				case 0x82: // + bit2 page
					selectPage(currentPage | fontStyleBit2);
					break;

				case 0x83: // - bit2 page
					selectPage(currentPage & clearStyleBit2Mask);
					break;

				case 0x86: // set color
				{
					// setColor masks off this top byte.
					int color = (text.charAt(++start) & 0xFF) << 24;
					color |= (text.charAt(++start) & 0xFF) << 16;
					color |= (text.charAt(++start) & 0xFF) << 8;
					color |= text.charAt(++start) & 0xFF;
					setColor(color);
				}
				break;

				case 0x87: // restore saved color
					setColor(savedColor);
					break;

				case 0x88: // ignored command, skip its 4 argument chars
					text.charAt(++start);
					text.charAt(++start);
					text.charAt(++start);
					text.charAt(++start);
					break;
				}
			} else {
				// Printable character glyph rasterization
				byte charW = fontBytes[pageBase + code];
				byte charH = fontBytes[code + 4 + 256];
				int glyphTop = y + fontBytes[code + 4];

				int pixelCount;
				// Glyphs with no pixels, or outside the clip's columns, still advance x.
				if ((pixelCount = charW * charH) > 0 && x + charW >= clipLeft && x < clipRight) {
					// Unpack new glyph if not already cached
					if (lastChar != code) {
						int count = 0;
						int srcIndex = pageTable[code];
						while (true) {
							int val = fontBytes[srcIndex] & 0xFF;
							rowBuffer[count++] = palette[val >> 4];      // high nibble -> left
							rowBuffer[count++] = palette[val & 0x0F];    // low nibble -> right
							if (count >= pixelCount) break;
							srcIndex++;
						}
						lastChar = code;
					}

					// Clip the glyph against the left and top edges
					int xOffset, yOffset;
					// Both offsets are zero or negative: the count of columns or rows cut off at
					// the clip's left or top edge.
					if (x > clipLeft) {
						xOffset = 0;
					} else {
						xOffset = x - clipLeft;
					}

					if (glyphTop > clipTop) {
						yOffset = 0;
					} else {
						yOffset = glyphTop - clipTop;
					}

					if (charW + xOffset > 0 && charH + yOffset > 0) {
						// The offset skips cut columns and whole cut rows, and scanlength stays
						// charW. For charW 6 and x two pixels left of the clip, this gives offset
						// 2 and width 4, drawn at clipLeft.
						g.drawRGB(rowBuffer, -xOffset - yOffset * charW, charW,
							x - xOffset, glyphTop - yOffset,
							charW + xOffset, charH + yOffset, true);
					}
				}
				x += charW + charSpacing;
			}
			start++;
		}

		// Calculate total width
		int totalWidth = x - startX - 1;

		// Restore transform and state
		g.translate(tx, ty);
		if (!flushBlockMode) {
			selectPage(savedPage);
			if (currentColor != savedCurrentColor) {
				setColor(savedCurrentColor);
			}
			savedColor = savedSavedColor;
		}

		return totalWidth;
	}

	// ========================================================================
	// Word-wrap renderer
	// ========================================================================

	public static int drawWrapped(Graphics g, String text, int x, int y, int maxWidth, int anchor) {
		// Page and color changes then carry from one line into the next, and state is restored
		// once at the end.
		flushBlockMode = true; // defer state restore

		int charW;
		int curWidth = 0;
		int lineStart = 0;
		int breakAt = 0;
		int lastBreak = 0;
		int startPage = currentPage;
		int savedPage = currentPage;
		int savedCurrentColor = currentColor;
		int savedSavedColor = savedColor;

		int startY = y;
		int len = text.length();

		lines: while (true) {
			// Scan forward to find line break
			while (true) {
				if (breakAt == len) {
					lastBreak = breakAt;
					break;
				}

				int code;
				if ((code = text.charAt(breakAt) & 0xFF) >= 128 && code <= 159) {
					switch (code) {
					case 0x80: // + bit1 page
						selectPage(currentPage | fontStyleBit1); break;
					case 0x81: // - bit1 page
						selectPage(currentPage & clearStyleBit1Mask); break;
					case 0x82: // + bit2 page
						selectPage(currentPage | fontStyleBit2); break;
					case 0x83: // - bit2 page
						selectPage(currentPage & clearStyleBit2Mask); break;
					case 0x86: // set color (5 chars)
					case 0x88: // ignored command (5 chars)
						breakAt += 5; continue;
					default:
						breakAt += 1; continue;
					}
					breakAt += 1; continue;
				}

				// Space is a valid break point
				if (code == 32) {
					lastBreak = breakAt;
				}

				charW = fontBytes[pageBase + code] + charSpacing;
				// Without this exit a line could hold no character and the loop would never
				// advance.
				if (charW > maxWidth) {
					// Single character wider than max width: -1, with the font state restored below
					y = startY - 1;
					break lines;
				}

				if ((curWidth += charW) > maxWidth) {
					break;
				}
				breakAt++;
			}

			// If we found a space, break there
			if (lastBreak > lineStart) {
				breakAt = lastBreak;
			}

			// Draw this line
			if (g != null) {
				selectPage(startPage);
				drawRange(g, text, lineStart, breakAt, x, y, anchor);
				startPage = currentPage;
			}

			curWidth = 0;
			y += height;

			if (breakAt == len) break;

			lineStart = breakAt;
			// Skip leading space on next line
			if (text.charAt(lineStart) == ' ') {
				lineStart++;
			}
			lastBreak = lineStart;
		}

		flushBlockMode = false;

		// Restore font state
		selectPage(savedPage);
		if (currentColor != savedCurrentColor) {
			setColor(savedCurrentColor);
		}
		savedColor = savedSavedColor;

		// This is the line count times height when every char fits.
		return y - startY;
	}
}
