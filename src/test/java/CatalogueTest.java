/*
 * Drives the catalogue's menus through Phone, pressing keys on whatever screen is current and
 * checking the painted shot's body strings, highlighted row, top-bar title and soft-key labels.
 * All tests share one running MIDlet, so each begins with Phone.catalogue, which backs out to the
 * main menu, opens the catalogue and selects the named top-level entry. Screen changes finish
 * later on the host's thread, so every switch is followed by Phone.await before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CatalogueTest {
  @Test
  public void listMovesWrapsAndScrolls() throws Exception {
    // The top level lists six entries, and UP on the first wraps to the last, DOWN on the last
    // back to the first.
    Phone.catalogue("Города России");
    assertEquals(Arrays.asList("Города России", "Рассказ о дороге", "Заметки путешественника",
        "Картинки и цвета", "Рассказ о дороге с длинным названием", "Раздел без текста"),
        Phone.paint().bodyStrings());
    Phone.key(Phone.UP);
    assertEquals("Раздел без текста", Phone.paint().selected());
    Phone.key(Phone.DOWN);
    assertEquals("Города России", Phone.paint().selected());

    // sixteen cities are more than a screen: wrapping to the last scrolls the first away
    Phone.key(Phone.FIRE);
    // FIRE opens the cities with the first selected, so UP wraps to the last city.
    Phone.key(Phone.UP);
    Phone.Shot shot = Phone.paint();
    assertEquals("Калининград", shot.selected());
    // The first city is no longer drawn, which proves the list scrolled rather than just moving
    // the highlight.
    assertNull(shot.find("Москва"));
    assertTrue(shot.find("Калининград").y < shot.height() - Theme.barHeight());
    Phone.key(Phone.DOWN);
    // Wrapping down again puts the first city back at the top of the body.
    assertEquals("Москва", Phone.paint().bodyStrings().get(0));
  }

  @Test
  public void wideTitleSlidesSidewaysAndBack() throws Exception {
    String title = "Рассказ о дороге с длинным названием";
    Phone.catalogue(title);
    Phone.Shot shot = Phone.paint();
    // the title turns back once its right end meets the screen's edge
    int overflow = shot.image.getWidth() - shot.find(title).font.stringWidth(title);
    int least = 0;
    int x = 0;
    for (int i = 0; i < 200 && (least > overflow || x < 0); i++) {
      Thread.sleep(50);
      x = Phone.paint().find(title).x;
      least = Math.min(least, x);
    }
    // The slide may pass the edge by at most two pixels and must then come back to 0.
    assertTrue("slid to " + least, overflow < 0 && least <= overflow && least >= overflow - 2);
    assertEquals(0, x);
  }

  @Test
  public void subMenuOpensAndBackRestoresTheParentRow() throws Exception {
    Phone.catalogue("Города России");
    // LEFT_SOFT opens the selected entry's submenu, titled with the entry; each RIGHT_SOFT goes up
    // one level, the last one to the main menu.
    Phone.key(Phone.LEFT_SOFT);
    assertMenu("Москва", "Города России");
    Phone.key(Phone.RIGHT_SOFT);
    assertMenu("Города России", Main.name);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.await(MenuCanvas2.class);
  }

  @Test
  public void backingOutOfTheThirdLevelRebuildsTheParent() throws Exception {
    Phone.catalogue("Города России");
    Phone.key(Phone.FIRE);
    // the eighth row opens a third level, past the top level's six entries
    Phone.select("Золотое кольцо");
    Phone.key(Phone.FIRE);
    assertMenu("Владимир", "Золотое кольцо");
    // ZERO backs out like RIGHT_SOFT, and each parent comes back with the row that opened the
    // child still selected.
    Phone.key(Phone.ZERO);
    assertMenu("Золотое кольцо", "Города России");
    Phone.key(Phone.ZERO);
    assertMenu("Города России", Main.name);
  }

  @Test
  public void backToTheMainMenuEndsTheCataloguesSlideThread() throws Exception {
    // Three rounds, so threads from earlier catalogues would pile up if any outlived its menu.
    for (int i = 0; i < 3; i++) {
      Phone.catalogue("Города России");
      Phone.key(Phone.RIGHT_SOFT);
      Phone.await(MenuCanvas2.class);
    }
    // past one tick of the slide, no catalogue left behind still runs it
    Thread.sleep(300);
    int running = 0;
    // Each thread still inside MenuCanvas.run adds at least one to the count.
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
      for (StackTraceElement call : stack) {
        if (call.getClassName().equals("MenuCanvas") && call.getMethodName().equals("run")) {
          running++;
        }
      }
    }
    assertEquals(0, running);
  }

  private static void assertMenu(String selected, String title) throws Exception {
    // Selection and title come from one paint, so both describe the same frame.
    Phone.Shot shot = Phone.paint();
    assertEquals(selected, shot.selected());
    assertEquals(title, shot.title());
  }

  @Test
  public void textEntryOpensInTheReaderAndBackReturns() throws Exception {
    // The menu object is kept, so the back key must return to that very instance with its
    // selection intact.
    MenuCanvas menu = Phone.catalogue("Рассказ о дороге");
    Phone.key(Phone.FIRE);
    Phone.await(TextViewer.class);
    assertEquals(Arrays.asList("Рассказ о дороге", "Назад"), Phone.awaitText("Поезд").softKeys());
    Phone.key(Phone.RIGHT_SOFT);
    assertSame(menu, Phone.await(MenuCanvas.class));
    assertEquals("Рассказ о дороге", Phone.paint().selected());
  }

  @Test
  public void poundSwitchesFullScreenForTheCatalogueAndTheMainMenu() throws Exception {
    // full is the full-screen height; POUND leaves full screen on the catalogue and the main menu
    // alike, and a second POUND restores both.
    MenuCanvas menu = Phone.catalogue("Города России");
    int full = menu.getHeight();
    Phone.key(Phone.POUND);
    assertTrue(menu.getHeight() < full);
    assertEquals(menu.getHeight(), Main.midlet.cnv.getHeight());
    Phone.Shot shot = Phone.paint();
    assertEquals(Arrays.asList("Выбор", "Назад"), shot.softKeys());
    assertEquals(Main.name, shot.title());
    Phone.key(Phone.POUND);
    assertEquals(full, menu.getHeight());
    assertEquals(full, Main.midlet.cnv.getHeight());
    assertEquals(Arrays.asList("Выбор", "Назад"), Phone.paint().softKeys());
  }
}
