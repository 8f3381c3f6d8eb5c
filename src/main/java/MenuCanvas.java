/*
 * Shows a scrollable, centered list of menu entries read from ".al" index files, keeping one row
 * of titles and files per nesting level and, in itemSelections, the entry that opened each deeper
 * level so the back key can restore it. Choosing an entry whose file ends in ".al" loads it as the
 * next level, and any other file opens in a TextViewer that returns to this canvas. A background
 * thread started by the constructor slides the highlighted title sideways when it is wider than
 * the screen, and keyPressed restarts that slide on every key. Leaving the top level stops the
 * thread and switches to a MenuCanvas2.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {
	/**
	 * Y of the row being drawn, relative to the top of the list area; paint resets it and adds
	 * lineHeight per row.
	 */
	private int drawY = 0;
	/**
	 * Pixel offset of the highlighted row from the first drawn row; paint highlights the row whose
	 * drawY equals it, and the key handlers keep it equal to (selectedIndex - firstItem) ×
	 * lineHeight.
	 */
	private int scrollOffset = 0;
	/**
	 * Index of the entry drawn at the top of the list area.
	 */
	private int firstItem = 0;
	private int selectedIndex = 0;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Height of each bar above and below the list; paint shifts the list down by it, and the key
	 * handlers subtract it twice to get the list area.
	 */
	private int footerGap;
	private int lineHeight;
	private Font regularFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Static, so the '#' key's choice carries over to later instances, though the constructor sets
	 * it back to true.
	 */
	private static boolean fullScreen = true;
	private String currentFile;
	/**
	 * The first index is the menu depth, so levels 0 to 9 fit; loadMenu replaces a level's row
	 * with the arrays it reads, and itemTitles and itemFiles share entry indexes.
	 */
	private String[][] itemFiles = new String[10][50];
	private String[][] itemTitles = new String[10][50];
	/**
	 * For each level, the entry index that was opened to go one level deeper.
	 */
	private int[] itemSelections = new int[10];
	private int depth = 0;
	/**
	 * Bold width of the highlighted title, stored by paint for run.
	 */
	private int textWidth = 0;
	private Image background;
	private int scrollX = 0;
	private boolean textScrolling = false;
	private boolean scrollForward = true;
	/**
	 * run loops while this is non-null, so setting it to null ends the thread.
	 */
	private volatile Thread animThread;

	public MenuCanvas(Image background) {
		fullScreen = true;
		this.background = background;
		this.animThread = new Thread(this);
		setFullScreenMode(true);
		this.currentFile = "main.al";
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		this.lineHeight = this.regularFont.getHeight() + 2;
		this.footerGap = this.boldFont.getHeight() + 3;
		this.animThread.start();
		loadMenu();
	}

	public final void run() {
		while (this.animThread != null) {
			// Moves scrollX 2 pixels every 100 ms between 0 and -(textWidth - screenWidth),
			// reversing at each end, so a title that is too wide is shown from its start to its
			// end and back. Example: textWidth 200 on a 176-pixel screen gives 12 steps to -24,
			// then 12 steps back.
			if (this.scrollForward) {
				if (this.scrollX > -(this.textWidth - this.screenWidth)) {
					this.scrollX -= 2;
				} else {
					this.scrollForward = !this.scrollForward;
				}
			} else if (this.scrollX < 0) {
				this.scrollX += 2;
			} else {
				this.scrollForward = !this.scrollForward;
			}
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}
			repaint();
		}
	}

	public final void paint(Graphics g) {
		setFullScreenMode(fullScreen);
		g.drawImage(this.background, this.screenWidth / 2, this.screenHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		g.setFont(this.regularFont);
		// Shifts the origin below the top bar so row y values start at 0; the later translate
		// undoes it before the bars are drawn.
		g.translate(0, this.footerGap);
		this.drawY = 0;
		for (int i = this.firstItem; i < this.itemTitles[this.depth].length; i++) {
			if (this.drawY == this.scrollOffset) {
				// gradient highlight behind the selected item
				int sr = ImageFilters.getChannel(Theme.gradientTop, 'r');
				int fr = ImageFilters.getChannel(Theme.gradientBottom, 'r');
				int sg = ImageFilters.getChannel(Theme.gradientTop, 'g');
				int fg = ImageFilters.getChannel(Theme.gradientBottom, 'g');
				int sb = ImageFilters.getChannel(Theme.gradientTop, 'b');
				int fb = ImageFilters.getChannel(Theme.gradientBottom, 'b');
				// Measured from selectedIndex while the text below uses i; the two match on this
				// row because scrollOffset is kept at (selectedIndex - firstItem) × lineHeight.
				int boldWidth = this.boldFont.stringWidth(this.itemTitles[this.depth][this.selectedIndex]);
				int stripeWidth = boldWidth + 1;
				// One pass per pixel row j of the highlight; each k pass repaints the full-width
				// gray line and then a centered colored band that widens by 2 pixels per row, so
				// the final k, endX - 1, sets the width that is seen.
				for (int j = 0; j < this.lineHeight; j++) {
					int extend = this.lineHeight / 2;
					int endX = stripeWidth + extend;
					for (int k = stripeWidth; k < endX; k++) {
						// rr works out to about sr + j × (fr - sr) / (lineHeight - 1), running
						// from the top color at j = 0 to the bottom color on the last row.
						// Example: lineHeight 14, sr 0, fr 130: j = 0 gives r = -130 and rr = 0,
						// and j = 13 gives r = 0 and rr = 130.
						int r = sr + ((j - this.lineHeight + 1) * (fr - sr)) / (this.lineHeight - 1);
						int rr = r + (fr - sr);
						int gg = sg + ((j - this.lineHeight + 1) * (fg - sg)) / (this.lineHeight - 1);
						int ggg = gg + (fg - sg);
						int b = sb + ((j - this.lineHeight + 1) * (fb - sb)) / (this.lineHeight - 1);
						int bb = b + (fb - sb);
						// The gray line uses the mean of the band color's three channels.
						int gray = (rr + ggg + bb) / 3;
						g.setColor(gray, gray, gray);
						g.drawLine(0, this.drawY + 1 + j, this.screenWidth, this.drawY + 1 + j);
						g.setColor(rr, ggg, bb);
						g.drawLine((this.screenWidth / 2) - (k / 2) - j, this.drawY + 1 + j,
								(this.screenWidth / 2) + (k / 2) + j, this.drawY + 1 + j);
					}
				}
				g.setColor(Theme.selectedTextColor);
				g.setFont(this.boldFont);
				this.textWidth = this.boldFont.stringWidth(this.itemTitles[this.depth][i]);
				// Titles that fit are centered; wider ones are drawn from scrollX, which run
				// slides, and textScrolling records which case applied.
				if (this.textWidth < this.screenWidth) {
					this.textScrolling = false;
					g.drawString(this.itemTitles[this.depth][i], this.screenWidth / 2, this.drawY + 1,
							Graphics.HCENTER | Graphics.TOP);
				} else {
					this.textScrolling = true;
					g.drawString(this.itemTitles[this.depth][i], this.scrollX, this.drawY + 1,
							Graphics.LEFT | Graphics.TOP);
				}
				this.drawY += this.lineHeight;
			} else {
				g.setColor(Theme.menuTextColor);
				g.setFont(this.regularFont);
				g.drawString(this.itemTitles[this.depth][i], this.screenWidth / 2, this.drawY + 1,
						Graphics.HCENTER | Graphics.TOP);
				this.drawY += this.lineHeight;
			}
		}
		g.translate(0, -this.footerGap);
		if (this.currentFile.equals("main.al")) {
			// At the top level the title bar shows Main.name.
			Theme.drawMenuBars(g, Main.name, "Выбор", "Назад");
		} else {
			// Below the top level the title bar shows the title of the entry that was opened to reach
			// this menu.
			String title = this.itemTitles[this.depth - 1][this.itemSelections[this.depth - 1]];
			Theme.drawMenuBars(g, title, "Выбор", "Назад");
		}
	}

	/**
	 * Loads only files ending in ".al", ignoring case; titles and files for the current depth come
	 * from the same file, so their indexes line up for openItem.
	 */
	private void loadMenu() {
		if (this.currentFile.toLowerCase().endsWith(".al")) {
			this.itemTitles[this.depth] = ScriptIndex.readTitles(this.currentFile);
			this.itemFiles[this.depth] = ScriptIndex.readFiles(this.currentFile);
		}
	}

	private void openItem(int i) {
		// The choice is saved at the current depth before depth grows, and currentFile and depth
		// are both set before loadMenu because it reads them.
		if (this.itemFiles[this.depth][i].toLowerCase().endsWith(".al")) {
			this.currentFile = this.itemFiles[this.depth][i];
			this.itemSelections[this.depth] = i;
			this.depth++;
			loadMenu();
			this.selectedIndex = 0;
			this.scrollOffset = 0;
			this.firstItem = 0;
		} else {
			// The viewer gets this canvas as its return screen, so its back key comes back here
			// with the menu state unchanged.
			TextViewer openViewer = new TextViewer(this.background);
			String path = this.itemFiles[this.depth][i];
			String title = this.itemTitles[this.depth][i];
			openViewer.show(path, this, title);
			Main.midlet.dsp.setCurrent(openViewer);
		}
	}

	public final void keyPressed(int keyCode) {
		// Any key restarts the title slide from the left edge.
		this.scrollX = 0;
		this.scrollForward = true;
		int action = getGameAction(keyCode);
		// The soft-key checks run before the game-action switch, and both can act on the same key
		// press.
		if (keyCode == KeyCodes.leftSoft) {
			openItem(this.selectedIndex);
		}
		if (keyCode == KeyCodes.rightSoft || keyCode == KeyCodes.rightSoftAlt || keyCode == Canvas.KEY_NUM0) {
			if (this.currentFile.equals("main.al") || this.depth == 0) {
				// This canvas is left behind, so its slide thread ends.
				this.animThread = null;
				Main.midlet.dsp.setCurrent(new MenuCanvas2(this.background));
			} else {
				this.depth--;
				if (this.depth > 0) {
					// Rebuilds the parent's file name from the entry chosen at the level above it,
					// because the file name itself is not stored per level.
					this.currentFile = this.itemFiles[this.depth - 1][this.itemSelections[this.depth - 1]];
				}
				if (this.depth == 0) {
					this.currentFile = "main.al";
				}
				// Restores the parent list with the opened entry highlighted; since firstItem goes
				// back to 0, the highlight sits at itemSelections × lineHeight.
				this.scrollOffset = this.itemSelections[this.depth] * this.lineHeight;
				this.selectedIndex = this.itemSelections[this.depth];
				this.firstItem = 0;
			}
		}
		switch (action) {
			case Canvas.UP:
			case Canvas.LEFT:
				if (this.itemTitles[this.depth].length > 0) {
					if (this.selectedIndex == 0) {
						// wrap around to the last item
						this.selectedIndex = this.itemTitles[this.depth].length - 1;
						int count = this.itemTitles[this.depth].length;
						// Rows that fit between the two bars. Example: height 220, footerGap 16
						// and lineHeight 14 give (220 - 32) / 14 = 13 rows, so with 20 entries
						// firstItem becomes 20 - 13 + 1 = 8 and scrollOffset (19 - 8) × 14 = 154,
						// the 12th visible row.
						int visibleRows = (this.screenHeight - (2 * this.footerGap)) / this.lineHeight;
						if (count > visibleRows) {
							this.firstItem = (this.itemTitles[this.depth].length
									- ((this.screenHeight - (2 * this.footerGap)) / this.lineHeight)) + 1;
							this.scrollOffset = ((this.itemTitles[this.depth].length - 1) - this.firstItem)
									* this.lineHeight;
						} else {
							this.scrollOffset = (this.itemTitles[this.depth].length - 1) * this.lineHeight;
						}
					} else if (this.scrollOffset == 0 & this.selectedIndex > 0) {
						this.firstItem--;
						this.selectedIndex--;
					} else if (this.scrollOffset > 0) {
						this.scrollOffset -= this.lineHeight;
						this.selectedIndex--;
					}
				}
				break;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				if (this.itemTitles[this.depth].length > 0) {
					if (this.selectedIndex == this.itemTitles[this.depth].length - 1) {
						// wrap around to the first item
						this.scrollOffset = 0;
						this.selectedIndex = 0;
						this.firstItem = 0;
					} else {
						int visibleRows = (this.screenHeight - (2 * this.footerGap)) / this.lineHeight;
						// Past visibleRows - 3 the highlight moves down only until scrollOffset
						// reaches bottomLimit, two rows above the bottom of the list area, and
						// after that the list scrolls instead. With the numbers above, bottomLimit
						// is 188 - 28 = 160, so the highlight stops at offset 168, the 13th row.
						if (this.selectedIndex > (visibleRows - 3)) {
							int bottomLimit = (this.screenHeight - (2 * this.footerGap)) - (2 * this.lineHeight);
							if (this.scrollOffset >= bottomLimit) {
								this.firstItem++;
								this.selectedIndex++;
							} else {
								this.selectedIndex++;
								this.scrollOffset += this.lineHeight;
							}
						} else {
							this.scrollOffset += this.lineHeight;
							this.selectedIndex++;
						}
					}
				}
				break;
			case Canvas.FIRE:
				openItem(this.selectedIndex);
				break;
		}
		switch (keyCode) {
			case Canvas.KEY_POUND:
				// Toggles full screen here and on Main.midlet.cnv, then refreshes the sizes kept
				// here and in Theme, because the canvas size changes with the mode.
				fullScreen = !fullScreen;
				setFullScreenMode(fullScreen);
				Main.midlet.cnv.setFullScreenMode(fullScreen);
				this.screenWidth = Theme.screenWidth = getWidth();
				this.screenHeight = Theme.screenHeight = getHeight();
				break;
		}
		repaint();
	}

	public final void keyRepeated(int keys) {
		// Held keys repeat every action of keyPressed, including opening an entry and going back.
		keyPressed(keys);
	}
}
