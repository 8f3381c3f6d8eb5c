/*
 * Opens catalogue texts in the reader and checks what it paints: wrapping within the screen width,
 * scrolling by line, page and end, the scroll bar, font cycling, colour markup, hiding images and
 * the empty reader for an entry with no text. The scroll bar is found among the recorded lines and
 * the rows are keyed by y, so movement is measured in pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeMap;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ReaderTest {
  static Phone.Shot open(String entry, String shown) throws Exception {
    Phone.catalogue(entry);
    Phone.key(Phone.FIRE);
    Phone.await(TextViewer.class);
    // A null shown paints at once, since an entry without text never shows any.
    return shown == null ? Phone.paint() : Phone.awaitText(shown);
  }

  /** The scroll bar: its top and bottom y. */
  static int[] scrollBar(Phone.Shot shot) {
    for (int[] line : shot.lines) {
      // The scroll bar is the vertical line at the screen's last column.
      if (line[0] == shot.image.getWidth() - 1 && line[2] == line[0]) {
        return new int[] {line[1], line[3]};
      }
    }
    throw new AssertionError("no scroll bar");
  }

  @Test
  public void opensUtf8AndWindows1251TextsWrappedToTheScreen() throws Exception {
    for (String[] text : new String[][] {{"Рассказ о дороге", "Поезд"},
        {"Заметки путешественника", "Собирайтесь"}}) {
      Phone.Shot shot = open(text[0], text[1]);
      assertEquals(Arrays.asList(text[0], "Назад"), shot.softKeys());
      assertTrue(shot.rows().size() > 5);
      for (Phone.Text t : shot.body()) {
        assertTrue(t.s, t.x + t.font.stringWidth(t.s) <= shot.image.getWidth());
      }
    }
  }

  @Test
  public void keysScrollByLineAndPageAndJumpToTheEnds() throws Exception {
    Phone.Shot first = open("Рассказ о дороге", "Поезд");
    // Line pitch is the font height plus one, the step the test expects for one line.
    int step = first.find("Поезд").font.getHeight() + 1;
    int[] bar = scrollBar(first);
    assertEquals(Theme.barHeight(), bar[0]);

    Phone.key(Phone.DOWN);
    TreeMap<Integer, String> down = Phone.paint().rows();
    // After DOWN each row but the first sits one step higher, e.g. a row at y=40 is expected at 40
    // - step.
    for (Integer y : first.rows().keySet()) {
      if (y > first.rows().firstKey()) {
        assertEquals(first.rows().get(y), down.get(y - step));
      }
    }
    Phone.key(Phone.UP);
    assertEquals(first.rows(), Phone.paint().rows());

    Phone.key(Phone.RIGHT);
    // RIGHT pages down: the bar's new top is the old bar's bottom.
    assertEquals(bar[1], scrollBar(Phone.paint())[0]);
    Phone.key(Phone.LEFT);
    assertEquals(first.rows(), Phone.paint().rows());

    // '7' jumps to the end, with the bar touching the bottom bar; '1' jumps back to the first
    // shot.
    Phone.key('7');
    Phone.Shot end = Phone.paint();
    assertEquals(end.height() - Theme.barHeight(), scrollBar(end)[1]);
    Phone.key('1');
    Phone.Shot start = Phone.paint();
    assertEquals(first.rows(), start.rows());
    assertEquals(bar[0], scrollBar(start)[0]);
  }

  @Test
  public void onATallerScreenTheLastLineEndsAboveTheBottomBar() throws Exception {
    // Ends the default device's MIDlet so a 240 by 320 one can start, and finally ends that one so
    // later tests restart on the default device.
    Phone.exit();
    try {
      Phone.home("--resizableDevice", "240", "320");
      Phone.Shot shot = open("Рассказ о дороге", "Поезд");
      assertEquals(320, shot.height());
      Phone.Text last = shot.body().get(shot.body().size() - 1);
      assertTrue(last.s + " at " + last.y,
          last.y + last.font.getHeight() <= shot.height() - Theme.barHeight());
    } finally {
      Phone.exit();
    }
  }

  @Test
  public void threeAndNineCycleSixFontsFromTheSameStart() throws Exception {
    open("Рассказ о дороге", "Поезд");
    // Two lines are scrolled first, so the check covers a font change that keeps the same first
    // word rather than going back to the top.
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN);
    // '3' steps forward through six style and size pairs; six presses wrap back to the start.
    int[][] forward = {{Font.STYLE_BOLD, Font.SIZE_SMALL}, {Font.STYLE_PLAIN, Font.SIZE_MEDIUM},
        {Font.STYLE_BOLD, Font.SIZE_MEDIUM}, {Font.STYLE_PLAIN, Font.SIZE_LARGE},
        {Font.STYLE_BOLD, Font.SIZE_LARGE}, {Font.STYLE_PLAIN, Font.SIZE_SMALL}};
    for (int[] font : forward) {
      Phone.key('3');
      assertFirstWordIn("Поезд", font);
    }
    // '9' steps one back, from plain small to bold large.
    Phone.key('9');
    assertFirstWordIn("Поезд", forward[4]);
  }

  private static void assertFirstWordIn(String word, int[] font) throws Exception {
    Phone.Text first = Phone.paint().body().get(0);
    assertEquals(word, first.s);
    assertEquals(font[0], first.font.getStyle());
    assertEquals(font[1], first.font.getSize());
  }

  @Test
  public void markupColoursWordsAndStarHidesImages() throws Exception {
    Phone.Shot shot = open("Картинки и цвета", "красного");
    // Unmarked words keep the reader's colour, and the colour ends after the marked word.
    assertEquals(Theme.readerTextColor, (int) shot.color("Слово"));
    assertEquals(0xff0000, (int) shot.color("красного"));
    assertEquals(Theme.readerTextColor, (int) shot.color("снова"));
    assertEquals(0x00ff00, (int) shot.color("Зелёная"));
    assertEquals(0xffd700, (int) shot.color("Золотая"));
    assertEquals(null, shot.find("#red"));
    assertEquals(1, pictures(shot));
    // STAR hides the picture, and a second press shows it again.
    Phone.key(Phone.STAR);
    assertEquals(0, pictures(Phone.paint()));
    Phone.key(Phone.STAR);
    assertEquals(1, pictures(Phone.paint()));
  }

  private static int pictures(Phone.Shot shot) {
    // Pictures are counted as drawn images sized 32 by 24.
    int n = 0;
    for (javax.microedition.lcdui.Image img : shot.images) {
      if (img.getWidth() == 32 && img.getHeight() == 24) {
        n++;
      }
    }
    return n;
  }

  @Test
  public void missingTextOpensAnEmptyReaderThatGoesBack() throws Exception {
    Phone.Shot shot = open("Раздел без текста", null);
    assertEquals(Arrays.asList("Раздел без текста", "Назад"), shot.softKeys());
    // The empty reader still shows the entry's title and Назад, and RIGHT_SOFT leaves it.
    assertTrue(shot.body().isEmpty());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.await(MenuCanvas.class);
  }
}
