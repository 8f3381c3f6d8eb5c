import javax.microedition.lcdui.Font;

/**
 * Character widths of one font, as the reader measures them while it wraps lines.
 */
public final class CharMetrics {
  private final Font font;

  private CharMetrics(Font font) {
    this.font = font;
  }

  /**
   * Each call wraps the font anew; widths come straight from the font, uncached.
   */
  static CharMetrics forFont(Font font) {
    return new CharMetrics(font);
  }

  int charWidth(char ch) {
    return font.charWidth(ch);
  }
}
