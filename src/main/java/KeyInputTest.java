import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class KeyInputTest extends StreamWriter {
	private static final int[] standardKeyCodes = new int[] { Canvas.UP,
			Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE,
			Canvas.GAME_A, Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D };
	private static final int[] keyRangeStarts = new int[] { -256, 57089, 63300,
			1769216 };
	private static final int[] keyRangeEnds = new int[] { 256, 57601, 63812,
			1769728 };

	private int[] keyCodes;
	private byte[] gameActions;
	private String[] keyNames;
	private byte[] standardKeyBytes;
	private int[] standardKeyResults;
	private boolean actionFailed;
	private boolean nameFailed;

	public final void runTest() {
		byte[] standardBytes;
		this.standardKeyBytes = standardBytes = new byte[standardKeyCodes.length];
		this.standardKeyResults = new int[standardKeyCodes.length];

		for (int index = 0; index < standardKeyCodes.length; ++index) {
			standardBytes[index] = (byte) standardKeyCodes[index];

			try {
				this.standardKeyResults[index] = Main.canvas
						.getKeyCode(standardKeyCodes[index]);
			} catch (Throwable e) {
			}
		}

		Vector codes = new Vector();
		Vector names = new Vector();
		Vector actions = new Vector();
		Hashtable nameCounts = new Hashtable();
		Integer countValue = null;

		for (int range = 0; range < keyRangeStarts.length; ++range) {
			int rangeStart = keyRangeStarts[range];
			int rangeEnd = keyRangeEnds[range];

			for (int keyCode = rangeStart; keyCode <= rangeEnd; ++keyCode) {
				String keyName = null;
				int gameAction = Integer.MIN_VALUE;

				int count;
				try {
					keyName = Main.canvas.getKeyName(keyCode);
					if (keyName != null) {
						countValue = (Integer) nameCounts.get(keyName);
						count = 0;
						if (countValue != null) {
							count = countValue.intValue();
						}

						nameCounts.put(keyName, new Integer(count + 1));
					}
				} catch (Throwable e) {
					this.nameFailed = true;
				}

				try {
					gameAction = Main.canvas.getGameAction(keyCode);
				} catch (Throwable e) {
					this.actionFailed = true;
				}

				if (keyName != null || gameAction > 0) {
					if (gameAction == Integer.MIN_VALUE) {
						gameAction = 0;
					}

					codes.addElement(new Integer(keyCode));
					names.addElement(keyName);
					actions.addElement(new Integer(gameAction));
				}
			}
		}

		int size = codes.size();
		int index = 0;

		// Drop keys whose name is shared by too many codes
		while (index < size) {
			countValue = null;
			if (names.elementAt(index) != null) {
				countValue = (Integer) nameCounts.get((String) names.elementAt(index));
			}
			int count = 0;
			if (countValue != null) {
				count = countValue.intValue();
			}

			if (count < KeyInputTest.maxNameCount) {
				++index;
			} else {
				codes.removeElementAt(index);
				names.removeElementAt(index);
				actions.removeElementAt(index);
				--size;
			}
		}

		if (size > 0) {
			int[] codeArray;
			this.keyCodes = codeArray = new int[size];
			this.keyNames = new String[size];
			this.gameActions = new byte[size];

			for (int i = 0; i < size; ++i) {
				codeArray[i] = ((Integer) codes.elementAt(i)).intValue();
				this.keyNames[i] = (String) names.elementAt(i);
				this.gameActions[i] = (byte) ((Integer) actions
						.elementAt(i)).intValue();
			}
		}

	}

	public final void writeResult(DataOutputStream stream) throws IOException {
		stream.writeUTF("com.j2metest.testresult.mini.KeyInput");
		writeInts(stream, this.keyCodes);
		writeBytes(stream, this.gameActions);
		writeStrings(stream, this.keyNames);
		writeBytes(stream, this.standardKeyBytes);
		writeInts(stream, this.standardKeyResults);
		stream.writeBoolean(this.actionFailed);
		stream.writeBoolean(this.nameFailed);
	}

	private static final int maxNameCount = (keyRangeStarts.length << 1) + 2;
}
