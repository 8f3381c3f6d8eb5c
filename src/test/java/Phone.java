import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet from Main in MicroEmulator's headless host, presses keys on the screen it shows
 * and records what that screen paints.
 */
final class Phone {
  /**
   * Navigation keys arrive as negative codes; 0, # and * arrive as their chars.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
      RIGHT_SOFT = -7, ZERO = 48, POUND = 35, STAR = 42;

  /**
   * Main.midlet stays set after an end, so the host's current MIDlet is compared too.
   */
  static boolean running() {
    return Main.midlet != null && MIDletBridge.getCurrentMIDlet() == Main.midlet;
  }

  static Displayable current() {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    // Null until the host has set up a display.
    return access == null || access.getDisplayAccess() == null ? null
        : access.getDisplayAccess().getCurrent();
  }

  /**
   * Starts the MIDlet when it is not running, on the host's default device or the one the
   * arguments give, such as a screen size, then backs out to its main menu.
   */
  static MenuCanvas2 home(String... device) throws Exception {
    if (!running()) {
      List<String> args = new ArrayList<>(Arrays.asList(device));
      // Lets the MIDlet run on the tests' own classes, so the statics read here are its statics.
      args.add("--usesystemclassloader");
      args.add("Main");
      Headless.main(args.toArray(new String[0]));
    }
    // 100 rounds of 50 ms give the host about 5 s to reach the main menu.
    for (int i = 0; i < 100; i++) {
      // One look per round: the main menu may show up between two looks, and the back key
      // meant for another screen would then end the MIDlet.
      Displayable d = current();
      if (running() && d instanceof MenuCanvas2) {
        return (MenuCanvas2) d;
      }
      if (running() && d != null) {
        press(d, RIGHT_SOFT);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no main menu");
  }

  /** Ends the MIDlet from its main menu and waits until the host has closed it. */
  static boolean exit() throws Exception {
    home();
    // Right soft on the main menu ends the MIDlet.
    key(RIGHT_SOFT);
    return awaitEnd();
  }

  /** Waits until the host has closed the MIDlet; true if it still runs. */
  static boolean awaitEnd() throws InterruptedException {
    for (int i = 0; i < 100 && running(); i++) {
      Thread.sleep(50);
    }
    return running();
  }

  /** Opens an entry of the catalogue's top level. */
  static MenuCanvas catalogue(String entry) throws Exception {
    home();
    // The first main menu item opens the catalogue.
    select(Main.name);
    key(FIRE);
    MenuCanvas menu = await(MenuCanvas.class);
    select(entry);
    return menu;
  }

  /** Moves the selection down until the entry is selected. */
  static void select(String entry) throws Exception {
    // The list wraps, so the loop is capped at 20 steps; an absent entry fails rather than loops
    // forever.
    for (int i = 0; i < 20 && !entry.equals(paint().selected()); i++) {
      key(DOWN);
    }
    assertTrue(entry + " not found", entry.equals(paint().selected()));
  }

  static void key(int code) throws Exception {
    // press treats any screen that is not a menu as a TextViewer.
    press(current(), code);
  }

  private static void press(final Displayable d, final int code) throws Exception {
    serially(() -> {
      if (d instanceof MenuCanvas2) {
        ((MenuCanvas2) d).keyPressed(code);
      } else if (d instanceof MenuCanvas) {
        ((MenuCanvas) d).keyPressed(code);
      } else {
        ((TextViewer) d).keyPressed(code);
      }
    });
  }

  /** Waits for setCurrent, which the host carries out later. */
  static <T> T await(Class<T> type) throws Exception {
    // About 5 s at most. A screen of another type then fails the cast, while a null screen passes
    // as null.
    for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
      Thread.sleep(50);
    }
    return type.cast(current());
  }

  /** Paints the current screen until it shows the text, and the same text twice (loaded whole). */
  static Shot awaitText(String text) throws Exception {
    Shot last = null;
    for (int i = 0; i < 100; i++) {
      Shot shot = paint();
      // Two equal shots in a row are required, so a text still loading does not pass on its first
      // lines.
      if (shot.color(text) != null && last != null && shot.rows().equals(last.rows())) {
        return shot;
      }
      last = shot;
      Thread.sleep(50);
    }
    throw new AssertionError("not shown: " + text);
  }

  static Shot paint() throws Exception {
    final Displayable d = current();
    // The shot is sized to the current screen, so a full-screen switch shows in its height.
    final Shot shot = new Shot(d.getWidth(), d.getHeight());
    serially(() -> {
      if (d instanceof MenuCanvas2) {
        ((MenuCanvas2) d).paint(shot);
      } else if (d instanceof MenuCanvas) {
        ((MenuCanvas) d).paint(shot);
      } else {
        ((TextViewer) d).paint(shot);
      }
    });
    return shot;
  }

  /** Runs on the host's event thread, as its key and paint events do. */
  private static void serially(Runnable r) throws Exception {
    // Carries a failure out of the event thread; rethrowing it here fails the test itself.
    final Throwable[] thrown = new Throwable[1];
    final CountDownLatch done = new CountDownLatch(1);
    Main.midlet.dsp.callSerially(() -> {
      try {
        r.run();
      } catch (Throwable t) {
        thrown[0] = t;
      } finally {
        done.countDown();
      }
    });
    // A blocked event thread fails after 5 s instead of hanging the test.
    if (!done.await(5, TimeUnit.SECONDS)) {
      fail("the host's event thread did not run");
    }
    if (thrown[0] != null) {
      throw new AssertionError(thrown[0]);
    }
  }

  /** A string drawn on the screen, with where and how. */
  static final class Text {
    final String s;
    final int x, y, color;
    final Font font;

    Text(String s, int x, int y, int color, Font font) {
      // Trimmed so padding spaces do not affect matches; the colour is masked to 24 bits to drop
      // alpha.
      this.s = s.trim();
      this.x = x;
      this.y = y;
      this.color = color & 0xffffff;
      this.font = font;
    }
  }

  /** Graphics that paints into an image and records the strings, images and lines drawn. */
  static final class Shot extends Graphics {
    final Image image;
    final List<Text> texts = new ArrayList<>();
    final List<Image> images = new ArrayList<>();
    final List<int[]> lines = new ArrayList<>();
    private final Graphics g;

    Shot(int width, int height) {
      image = Image.createImage(width, height);
      g = image.getGraphics();
    }

    int height() {
      return image.getHeight();
    }

    /** Texts drawn between the bars, in drawing order. */
    List<Text> body() {
      List<Text> body = new ArrayList<>();
      for (Text t : texts) {
        // The top bar edge is included and the bottom bar edge excluded, matching how the bars are
        // placed.
        if (t.y >= Theme.barHeight() && t.y < height() - Theme.barHeight()) {
          body.add(t);
        }
      }
      return body;
    }

    /** The body's text a line at a time, by y. */
    TreeMap<Integer, String> rows() {
      TreeMap<Integer, String> rows = new TreeMap<>();
      for (Text t : body()) {
        // Strings at the same y join with a space in drawing order, and the TreeMap orders rows
        // top to bottom.
        rows.merge(t.y, t.s, (a, b) -> a + " " + b);
      }
      return rows;
    }

    List<String> bodyStrings() {
      List<String> strings = new ArrayList<>();
      for (Text t : body()) {
        strings.add(t.s);
      }
      return strings;
    }

    String selected() {
      for (Text t : body()) {
        // The first body string in the selected colour.
        if (t.color == Theme.selectedTextColor) {
          return t.s;
        }
      }
      return null;
    }

    /** The top bar's title. */
    String title() {
      for (Text t : texts) {
        // The first string drawn above the bar height.
        if (t.y < Theme.barHeight()) {
          return t.s;
        }
      }
      return null;
    }

    /** The soft-key labels, left then right. */
    List<String> softKeys() {
      List<String> labels = new ArrayList<>();
      for (Text t : texts) {
        // The labels' recorded y is their bottom anchor, which lies inside the bottom bar.
        if (t.y >= height() - Theme.barHeight() && t.y < height()) {
          labels.add(t.s);
        }
      }
      return labels;
    }

    Text find(String s) {
      for (Text t : texts) {
        if (t.s.equals(s)) {
          return t;
        }
      }
      return null;
    }

    Integer color(String s) {
      Text t = find(s);
      return t == null ? null : t.color;
    }

    int pixel(int x, int y) {
      int[] rgb = new int[1];
      // getRGB gives ARGB; the alpha is masked off.
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
    }

    public void drawString(String s, int x, int y, int anchor) {
      // Records the anchor point moved by the translation; the anchor itself is not applied, so
      // rows are keyed by that y.
      texts.add(new Text(s, x + g.getTranslateX(), y + g.getTranslateY(), g.getColor(), g.getFont()));
      g.drawString(s, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
      images.add(img);
      g.drawImage(img, x, y, anchor);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
      // Only y is moved by the translation, so a line at the right edge keeps x = width - 1.
      lines.add(new int[] {x1, y1 + g.getTranslateY(), x2, y2 + g.getTranslateY()});
      g.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int w, int h) {
      g.drawRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
      g.fillRect(x, y, w, h);
    }

    public void setColor(int rgb) {
      g.setColor(rgb);
    }

    public void setColor(int r, int gr, int b) {
      g.setColor(r, gr, b);
    }

    public int getColor() {
      return g.getColor();
    }

    public void setFont(Font font) {
      g.setFont(font);
    }

    public Font getFont() {
      return g.getFont();
    }

    public void translate(int x, int y) {
      g.translate(x, y);
    }

    public int getClipX() {
      return g.getClipX();
    }

    public int getClipY() {
      return g.getClipY();
    }

    public int getClipWidth() {
      return g.getClipWidth();
    }

    public int getClipHeight() {
      return g.getClipHeight();
    }
  }
}
