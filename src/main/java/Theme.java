import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fonts, colours and the title and soft-key bars that every screen shares.
 */
public final class Theme {
  static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  private static Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

  static int gradientTop = 0x4060c0;
  static int gradientBottom = 0x102060;
  static int colorStart = 0x60a0ff;
  static int colorEnd = 0x2040a0;
  static int selectedTextColor = 0xffffff;
  static int menuTextColor = 0xe0e0e0;
  static int textColor = 0xe0e0e0;
  static int readerTextColor = 0xf0f0f0;
  private static int barColor = 0x202830;
  private static int barTextColor = 0xffffff;

  /** Added to each colour channel of the background. */
  static int brightness = -40;
  static int screenWidth;
  static int screenHeight;

  /**
   * Small bold font height plus 3 pixels. The tests use it to split the screen into top bar, body
   * and bottom bar.
   */
  static int barHeight() {
    return barFont.getHeight() + 3;
  }

  /**
   * Draws the same as drawMenuBars.
   */
  static void drawFrame(Graphics g, String title, String left, String right) {
    drawMenuBars(g, title, left, right);
  }

  static void drawMenuBars(Graphics g, String title, String left, String right) {
    // The clip is the screen being painted, whatever its full-screen mode.
    int width = g.getClipX() + g.getClipWidth();
    int height = g.getClipY() + g.getClipHeight();
    int bar = barHeight();
    g.setColor(barColor);
    g.fillRect(0, 0, width, bar);
    // The bottom bar takes the last bar-height rows of the painted area.
    g.fillRect(0, height - bar, width, bar);
    g.setFont(barFont);
    g.setColor(barTextColor);
    // The title is centred and one pixel below the top.
    g.drawString(title, width / 2, 1, Graphics.HCENTER | Graphics.TOP);
    // Anchored bottom-left, 2 pixels in and 1 above the bottom, so its recorded y falls inside the
    // bottom bar.
    g.drawString(left, 2, height - 1, Graphics.LEFT | Graphics.BOTTOM);
    // A long left label runs under the right one, which stays readable on its own patch of bar.
    int rightWidth = barFont.stringWidth(right) + 4;
    g.setColor(barColor);
    // The patch covers the label plus 2 pixels on each side.
    g.fillRect(width - rightWidth, height - bar, rightWidth, bar);
    g.setColor(barTextColor);
    g.drawString(right, width - 2, height - 1, Graphics.RIGHT | Graphics.BOTTOM);
  }

  static void drawReaderBars(Graphics g, String left, String right) {
    // Reader screens always show the app's name as the title.
    drawMenuBars(g, Main.name, left, right);
  }
}
