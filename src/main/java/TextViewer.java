/*
 * Displays a text stream one screen at a time, with lines wrapped to the width of the view. A
 * ByteReader holds the bytes, with its position, length and buffer kept as static fields shared by
 * every reader, and a ScriptIndex decodes characters from it in both directions. lines holds the
 * visible lines and lineOffsets the byte position where each begins, plus one entry for the end of
 * the last, and topOffset and bottomOffset mirror the two ends. show starts a TextLoader thread,
 * and openFrom leads to openStream, which picks an encoding, reads the first page and makes the
 * viewer current; scrolling and paging then move the shared position and refill lines.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextViewer extends Canvas {
	/**
	 * Set by openStream; null before that and after the back key, which layout and the line
	 * readers check.
	 */
	private ByteReader byteReader = null;
	private ScriptIndex charReader = null;
	private static int bufferSize = 2048;
	private String encoding = null;
	/**
	 * Byte position of the first visible line; layout rereads the page from here after a size
	 * change.
	 */
	private int topOffset;
	/**
	 * Byte position just past the last visible line; scrollDown and pageDown do nothing once it
	 * reaches ByteReader.length.
	 */
	private int bottomOffset;
	/**
	 * Ranges from 1 to fontCount, is changed by the 3 and 9 keys and is mapped to a font by
	 * applyFont.
	 */
	private int fontIndex = 1;
	private String title;
	private int visibleLines;
	private int viewWidth;
	private int viewHeight;
	private Font font;
	private int fontHeight;
	private int paddingTop;
	private int paddingBottom;
	private CharMetrics charMetrics;
	/**
	 * An entry is null past the end of the text, and paint skips those rows.
	 */
	private String[] lines;
	/**
	 * Has visibleLines + 1 entries: entry i is where line i starts, and the last is where the page
	 * ends.
	 */
	private int[] lineOffsets;
	private boolean wrapText = true;
	private Image background;
	/**
	 * layout does nothing unless this is set, so relayout and the constructor set it first.
	 */
	private boolean needsLayout;
	private int scrollColor = 0x80;
	private int fontCount = 6;
	/**
	 * Toggled by '*'; when false, "img" words draw nothing.
	 */
	private boolean showImages = true;

	/**
	 * Screen to return to on the back key; cleared once used.
	 */
	private Displayable returnScreen;

	public TextViewer(Image background) {
		setFullScreenMode(true);
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();
		this.background = background;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.fontHeight = this.font.getHeight();
		this.charMetrics = CharMetrics.forFont(this.font);
		this.visibleLines = (this.viewHeight - 2 * Theme.barHeight()) / this.font.getHeight() - 1;
		this.lines = new String[this.visibleLines];
		this.lineOffsets = new int[this.visibleLines + 1];
		this.byteReader = null;
		this.charReader = null;
		this.needsLayout = true;
		layout(false);
	}

	/**
	 * Used after a font change: rebuilds the metrics and forces layout, which sizes the arrays
	 * again and rereads the page from topOffset.
	 */
	private void relayout() {
		this.fontHeight = this.font.getHeight();
		this.charMetrics = CharMetrics.forFont(this.font);
		this.visibleLines = (this.viewHeight - 2 * Theme.barHeight()) / this.font.getHeight() - 1;
		this.lines = new String[this.visibleLines];
		this.lineOffsets = new int[this.visibleLines + 1];
		this.needsLayout = true;
		layout(false);
	}

	private void layout(boolean strict) {
		if (this.needsLayout) {
			this.needsLayout = false;
			if (!this.needsLayout) {
				this.paddingTop = Theme.barHeight();
				this.paddingBottom = Theme.barHeight();
			} else {
				this.paddingBottom = 0;
				this.paddingTop = 0;
			}
			// paint puts the lines fontHeight + 1 apart.
			this.visibleLines = (this.viewHeight - this.paddingTop - this.paddingBottom - 2)
					/ (this.font.getHeight() + 1) - 1;
			// Example: view height 220, bars of 20 and font height 14 give (220 - 40 - 2) / 15 - 1
			// = 10 lines. The arrays are rebuilt empty, so the page is reread from topOffset when
			// a stream is open.
			this.lines = new String[this.visibleLines];
			this.lineOffsets = new int[this.visibleLines + 1];
			if (this.byteReader != null) {
				try {
					ByteReader.position = this.topOffset;
					readPage(this.wrapText);
				} catch (Exception e) {
				}
			}
			repaint();
		}
	}

	/**
	 * Clears the page and wraps the stream in a new ByteReader and decoder, returning false after
	 * printing the stack trace if anything here throws. Without a given encoding it picks UTF-8
	 * for a byte order mark, for any Cyrillic vowel found encoded as UTF-8, or for a title ending
	 * in "class", and windows-1251 otherwise.
	 */
	private boolean openStream(InputStream in, String enc, boolean dummy) {
		for (int i = 0; i < this.visibleLines; i++) {
			this.lineOffsets[i] = 0;
			this.lines[i] = null;
		}
		this.lineOffsets[this.visibleLines] = 0;
		if (this.byteReader != null) {
			this.byteReader = null;
		}
		try {
			this.byteReader = new ByteReader(bufferSize, in);
			if (enc == null) {
				this.encoding = "windows-1251";
				int offset = 0;
				// UTF-8 byte order mark
				if (ByteReader.buffer[0] == -17 && ByteReader.buffer[1] == -69 && ByteReader.buffer[2] == -65) {
					this.encoding = "UTF-8";
					offset = 3;
				} else if (this.hasCyrillic() | this.title.endsWith("class")) {
					this.encoding = "UTF-8";
				}
				enc = this.encoding;
			}
			this.encoding = enc;
			this.charReader = new ScriptIndex(this.byteReader, enc);
			// With no stream nothing is read, but the viewer is still made current.
			if (in != null) {
				this.readPage(this.wrapText);
				this.repaint();
			}
			Main.midlet.dsp.setCurrent(this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// looks for UTF-8 encoded Cyrillic vowels in the buffered data
	private boolean hasCyrillic() {
		// Searches the whole buffered stream from the start.
		if (this.byteReader.available() <= 0)
			return false;
		// Each vowel's UTF-8 bytes are searched for in the buffered data, and the shared position
		// is set back to 0 after every search; one match is enough to return true.
		String vowels = "АЕИЙОУЭЮЯаеийоуэюя";
		int count = 0;
		for (int idx = 0; idx < vowels.length(); idx++) {
			try {
				if (ByteReader.contains(Utf8.toBytes("" + vowels.charAt(idx), "UTF-8")))
					count++;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ByteReader.position = 0;
		}
		return count != 0;
	}

	public final void show(String filePath, Displayable returnTo, String title) {
		this.returnScreen = returnTo;
		// Set before the loader thread starts; openStream reads it when choosing an encoding.
		this.title = title;
		new Thread(new TextLoader(this, filePath)).start();
	}

	private String readLineForward(boolean wrap) {
		String line = "";
		int maxWidth = this.viewWidth - 7;
		int lastSpace = -1;
		int sticky = 0;
		int totalWidth = 0;
		try {
			if (this.byteReader != null && this.byteReader.available() > 0) {
				char ch;
				do {
					if ((ch = this.charReader.nextChar()) != '\uffff' && ch != '\r') {
						line = new StringBuffer().append(line).append(ch).toString();
						totalWidth += this.charMetrics.charWidth(ch);
					}
					if (ch == '\uffff' || ch == '\n') {
						wrap = false;
						break;
					}
					if (ch == ' ') {
						lastSpace = 0;
					} else if (lastSpace >= 0) {
						lastSpace++;
					}
				} while (totalWidth < maxWidth);
				if (wrap && lastSpace >= 0) {
					sticky = lastSpace;
				} else if (totalWidth > maxWidth && ch != ' ') {
					sticky = 1;
				}
				// push the cut-off characters back to the reader
				if (sticky > 0) {
					line = line.substring(0, line.length() - sticky);
					// Single-byte encodings can step the shared position back one byte per
					// character; UTF-8 characters may take several bytes, so they are stepped back
					// with prevChar.
					if (this.encoding.compareTo("UTF-8") != 0) {
						ByteReader.position = this.byteReader.getPosition() - sticky;
						return line;
					}
					for (int i = 0; i < sticky; i++) {
						this.charReader.prevChar();
					}
				}
				return line;
			}
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Mirror of readLineForward that prepends characters read backwards from the current position.
	 * A newline read first is the one ending this line and is kept; reading stops at the next one,
	 * and the surplus at the front is read again forwards: that newline with sticky 1, or, when
	 * wrapping, everything up to and including the last space, which is why lastSpace counts from
	 * 1. Returns null at position 0 or on IOException.
	 */
	private String readLineBackward(boolean wrap) {
		String line = "";
		int maxWidth = this.viewWidth - 7;
		int lastSpace = -1;
		int sticky = 0;
		int totalWidth = 0;
		try {
			if (this.byteReader != null && this.byteReader.getPosition() > 0) {
				char ch;
				do {
					if ((ch = this.charReader.prevChar()) != '\uffff' && ch != '\r') {
						line = new StringBuffer().append(ch).append(line).toString();
						totalWidth += this.charMetrics.charWidth(ch);
					}
					if (ch == '\uffff' || ch == '\n' && line.length() > 1) {
						wrap = false;
						break;
					}
					if (ch == ' ') {
						lastSpace = 1;
					} else if (ch == '\n') {
						lastSpace = 0;
					} else if (lastSpace >= 0) {
						lastSpace++;
					}
				} while (totalWidth < maxWidth);
				// line.length() > lastSpace keeps at least one character when the cut would empty
				// the line.
				if (wrap && lastSpace >= 0 && line.length() > lastSpace) {
					sticky = lastSpace;
				} else if (totalWidth > maxWidth && ch != ' ' || ch == '\n' && line.length() > 1) {
					sticky = 1;
				}
				// give the surplus characters back to the reader
				if (sticky > 0) {
					line = line.substring(sticky, line.length());
					if (this.encoding.compareTo("UTF-8") != 0) {
						ByteReader.position = this.byteReader.getPosition() + sticky;
						return line;
					}
					for (int i = 0; i < sticky; i++) {
						this.charReader.nextChar();
					}
				}
				return line;
			}
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads visibleLines lines forward from the shared position, recording each start before its
	 * read, and leaves the position at bottomOffset, which scrollDown and pageDown depend on.
	 */
	private void readPage(boolean wrap) {
		for (int i = 0; i < this.visibleLines; i++) {
			this.lineOffsets[i] = this.byteReader.getPosition();
			this.lines[i] = readLineForward(wrap);
		}
		this.lineOffsets[this.visibleLines] = this.byteReader.getPosition();
		this.topOffset = this.lineOffsets[0];
		this.bottomOffset = this.lineOffsets[this.visibleLines];
	}

	/**
	 * Shifts the lines down a row and drops the last one, whose start becomes the new
	 * bottomOffset, then reads one line backwards ending at the old top. The position is put back
	 * at bottomOffset afterwards so forward reads continue below the page.
	 */
	private void scrollUp() {
		if (this.topOffset > 0) {
			ByteReader.position = this.topOffset;
			this.bottomOffset = this.lineOffsets[this.visibleLines] = this.lineOffsets[this.visibleLines - 1];
			for (int i = this.visibleLines - 1; i > 0; i--) {
				this.lines[i] = this.lines[i - 1];
				this.lineOffsets[i] = this.lineOffsets[i - 1];
			}
			this.lines[0] = readLineBackward(this.wrapText);
			this.topOffset = this.lineOffsets[0] = this.byteReader.getPosition();
			ByteReader.position = this.bottomOffset;
		}
	}

	private void scrollDown() {
		if (this.bottomOffset < ByteReader.length) {
			// Expects the shared position at bottomOffset, as readPage and scrollUp leave it, so
			// the new last line is read from there.
			this.topOffset = this.lineOffsets[1];
			for (int i = 0; i < this.visibleLines - 1; i++) {
				this.lines[i] = this.lines[i + 1];
				this.lineOffsets[i] = this.lineOffsets[i + 1];
			}
			this.lineOffsets[this.visibleLines - 1] = this.lineOffsets[this.visibleLines];
			this.lines[this.visibleLines - 1] = readLineForward(this.wrapText);
			this.bottomOffset = this.lineOffsets[this.visibleLines] = this.byteReader.getPosition();
		}
	}

	/**
	 * Walks back visibleLines lines with wrapping off, then reads a page forward with the current
	 * setting, so the new top is wherever the backward walk stopped.
	 */
	private void pageUp() {
		try {
			ByteReader.position = this.topOffset;
			for (int i = 0; i < this.visibleLines; i++)
				readLineBackward(false);
			readPage(this.wrapText);
		} catch (Exception e) {
		}
	}

	private void pageDown() {
		try {
			// readPage starts at the current position, which is bottomOffset after readPage or a
			// scroll.
			if (this.bottomOffset < ByteReader.length)
				readPage(this.wrapText);
		} catch (Exception e) {
		}
	}

	protected final void paint(Graphics g) {
		g.drawImage(this.background, this.viewWidth / 2, this.viewHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(Theme.readerTextColor);
		g.setFont(this.font);
		for (int idx = 0; idx < this.visibleLines; idx++) {
			if (this.lines[idx] != null) {
				try {
					String current = this.lines[idx];
					int lineY = this.paddingTop + 2 + idx * (this.fontHeight + 1);
					int x = 0;
					char[] chars = current.toCharArray();
					Vector v = new Vector();
					String buf = "";
					// Splits the line on spaces, so runs of spaces collapse and each word is drawn
					// one space width after the one before it.
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] == ' ') {
							if (buf.length() > 0) {
								v.addElement(buf);
								buf = "";
							}
						} else {
							buf = new StringBuffer().append(buf).append(String.valueOf(chars[i])).toString();
						}
					}
					if (buf.length() > 0) {
						v.addElement(buf);
					}
					String[] words = new String[v.size()];
					v.copyInto(words);
					for (int i = 0; i < words.length; i++) {
						String word = words[i].toLowerCase();
						// Words starting with "img" in any case draw the image named by the rest
						// of the word, in its original case, centered at the top of the line and
						// framed by a rectangle; loadImage runs on every paint.
						if (word.startsWith("img")) {
							if (this.showImages) {
								Image img = loadImage(words[i].substring(3).trim());
								g.drawImage(img, this.viewWidth / 2, lineY, Graphics.HCENTER | Graphics.TOP);
								g.drawRect(this.viewWidth / 2 - img.getWidth() / 2, lineY, img.getWidth(),
										img.getHeight());
							}
						} else if (word.startsWith("#")) {
							// A "#" word sets the color for every following word and line in this
							// paint until another one changes it; a named color whose code also
							// has six letters fails the hex parse, which is ignored.
							String colorCode = word.substring(1).toLowerCase();
							if (colorCode.equals("yellow")) {
								g.setColor(255, 255, 0);
							} else if (colorCode.equals("def")) {
								g.setColor(Theme.readerTextColor);
							} else if (colorCode.equals("pink")) {
								g.setColor(255, 192, 203);
							} else if (colorCode.equals("orange")) {
								g.setColor(255, 165, 0);
							} else if (colorCode.equals("gold")) {
								g.setColor(255, 215, 0);
							} else if (colorCode.equals("lime")) {
								g.setColor(0, 255, 0);
							} else if (colorCode.equals("red")) {
								g.setColor(255, 0, 0);
							} else if (colorCode.equals("green")) {
								g.setColor(0, 128, 0);
							} else if (colorCode.equals("blue")) {
								g.setColor(0, 0, 255);
							} else if (colorCode.equals("black")) {
								g.setColor(0, 0, 0);
							} else if (colorCode.equals("white")) {
								g.setColor(255, 255, 255);
							} else if (colorCode.equals("purple")) {
								g.setColor(128, 0, 128);
							} else if (colorCode.equals("maroon")) {
								g.setColor(128, 0, 0);
							} else if (colorCode.equals("0")) {
								g.setColor(0, 0, 0);
							}
							// six hex digits give an RGB value
							if (colorCode.length() == 6) {
								try {
									int rgb = Integer.parseInt(colorCode, 16);
									g.setColor(rgb);
								} catch (NumberFormatException nfe) {
								}
							}
						} else {
							int wordWidth = this.font.stringWidth(new StringBuffer().append(words[i]).append(" ").toString());
							g.drawString(words[i], x + 2, lineY, Graphics.LEFT | Graphics.TOP);
							x += wordWidth;
						}
					}
				} catch (Exception e) {
					// Any exception while splitting or drawing falls back to drawing the raw line
					// at the left margin.
					g.drawString(this.lines[idx], 2, this.paddingTop + 2 + idx * (this.fontHeight + 1),
							Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		g.setColor(this.scrollColor);
		int scrollHeight = this.viewHeight - this.paddingTop - this.paddingBottom;
		int yTop = 0, yBottom = 0;
		try {
			// The bar shows the visible byte range in proportion to the whole. Example: length
			// 10000, topOffset 2500, scrollHeight 180 and paddingTop 20 give yTop = 20 + 450000 /
			// 10000 = 65. A length of 0 throws ArithmeticException.
			yTop = this.paddingTop + (scrollHeight * this.topOffset) / ByteReader.length;
			yBottom = this.paddingTop + (scrollHeight * this.bottomOffset) / ByteReader.length;
			if (yBottom > this.viewHeight - this.paddingBottom) {
				yBottom = this.viewHeight - this.paddingBottom;
			}
		} catch (Exception ex) {
			// no scroll bar when the text length is unknown
			Theme.drawReaderBars(g, this.title, "Назад");
			return;
		}
		g.drawLine(this.viewWidth - 1, yTop, this.viewWidth - 1, yBottom);
		Theme.drawReaderBars(g, this.title, "Назад");
	}

	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// Digit keys are handled first and still reach the movement checks below: 1 goes to the
		// start, 3 and 9 cycle the six fonts with wraparound, and 7 reads the page that begins 3
		// bytes before the end.
		if (keyCode == Canvas.KEY_NUM1) {
			ByteReader.position = 0;
			this.topOffset = 0;
			readPage(this.wrapText);
		} else if (keyCode == Canvas.KEY_NUM3) {
			this.fontIndex++;
			if (this.fontIndex > this.fontCount) {
				this.fontIndex = 1;
			}
			applyFont();
		} else if (keyCode == Canvas.KEY_NUM9) {
			this.fontIndex--;
			if (this.fontIndex <= 0) {
				this.fontIndex = this.fontCount;
			}
			applyFont();
		} else if (keyCode == Canvas.KEY_NUM7) {
			ByteReader.position = ByteReader.length - 3;
			readPage(this.wrapText);
		}
		if (action == Canvas.UP) {
			scrollUp();
		} else if (action == Canvas.DOWN) {
			scrollDown();
		} else if (action == Canvas.RIGHT) {
			pageDown();
		} else if (action == Canvas.LEFT) {
			pageUp();
		} else if (keyCode == Canvas.KEY_STAR) {
			this.showImages = !this.showImages;
		} else if (keyCode == KeyCodes.rightSoft || keyCode == KeyCodes.rightSoftAlt
				|| keyCode == Canvas.KEY_NUM0) {
			// Back closes and drops the reader, then returns to returnScreen and forgets it, or
			// opens a new MenuCanvas when none was given.
			if (this.byteReader != null) {
				try {
					this.byteReader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				this.byteReader = null;
			}
			if (this.returnScreen != null) {
				Main.midlet.dsp.setCurrent(this.returnScreen);
				this.returnScreen = null;
			} else {
				Main.midlet.dsp.setCurrent(new MenuCanvas(this.background));
			}
		}
		repaint();
	}

	/**
	 * Only the four movement actions repeat while a key is held.
	 */
	protected final void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == Canvas.UP) {
			scrollUp();
		} else if (action == Canvas.DOWN) {
			scrollDown();
		} else if (action == Canvas.RIGHT) {
			pageDown();
		} else if (action == Canvas.LEFT) {
			pageUp();
		}
		repaint();
	}

	private static Image loadImage(String name) {
		// Returned when loading fails, so paint can still take its width and height.
		Image img = Image.createImage(1, 1);
		try {
			img = Image.createImage(name);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return img;
	}

	/**
	 * Each case also calls relayout, which sizes the page for the new font height and rereads it
	 * from topOffset; values outside 1 to 6 change nothing.
	 */
	private void applyFont() {
		switch (this.fontIndex) {
			case 1:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				relayout();
				break;
			case 2:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				relayout();
				break;
			case 3:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				relayout();
				break;
			case 4:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				relayout();
				break;
			case 5:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				relayout();
				break;
			case 6:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
				relayout();
				break;
		}
	}

	/**
	 * Passes null as the encoding, so openStream always detects it.
	 */
	static boolean openFrom(TextViewer viewer, InputStream in, String enc, boolean flag) {
		return viewer.openStream(in, null, false);
	}
}
