/*
 * Checks the main menu: its items over the scaled background, the frame's title and soft keys,
 * selection wrapping, the help and about texts in the reader, and the two ways to end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {
  private MenuCanvas2 menu;

  @Before
  public void start() throws Exception {
    // The MIDlet outlives each test, so this backs out to the main menu and resets the selection
    // to the first item.
    menu = Phone.home();
    Phone.select(Main.name);
  }

  @Test
  public void startShowsTheItemsOverTheBackgroundInTheFrame() throws Exception {
    Phone.Shot shot = Phone.paint();
    assertEquals(Arrays.asList(Main.name, "Помощь", "О нас", "Выход"), shot.bodyStrings());
    assertEquals(Main.name, shot.title());
    assertEquals(Arrays.asList("Выбор", "Выход"), shot.softKeys());
    // the placeholder's colour, darkened by Theme.brightness, fills the screen to its corners
    int background = 0x283850;
    // Pixels just inside the top-left and bottom-right of the body show the background was scaled
    // to reach both corners.
    assertEquals(background, shot.pixel(2, Theme.barHeight() + 2));
    assertEquals(background, shot.pixel(menu.getWidth() - 1, shot.height() - Theme.barHeight() - 1));
  }

  @Test
  public void selectionMovesAndWrapsAtBothEnds() throws Exception {
    // LEFT and RIGHT move like UP and DOWN, and both ends wrap.
    int[] keys = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.RIGHT};
    String[] selected = {"Выход", Main.name, "Выход", Main.name, "Помощь"};
    for (int i = 0; i < keys.length; i++) {
      Phone.key(keys[i]);
      assertEquals(selected[i], Phone.paint().selected());
    }
  }

  @Test
  public void helpAndAboutOpenInTheReaderAndGoBack() throws Exception {
    String[][] items = {{"Помощь", "Каталог:"}, {"О нас", "Справочник:"}};
    // Help backs out with RIGHT_SOFT and about with ZERO, so both back keys are covered.
    int[] back = {Phone.RIGHT_SOFT, Phone.ZERO};
    for (int i = 0; i < items.length; i++) {
      Phone.select(items[i][0]);
      Phone.key(Phone.FIRE);
      Phone.await(TextViewer.class);
      assertEquals(Arrays.asList(items[i][0], "Назад"), Phone.awaitText(items[i][1]).softKeys());
      Phone.key(back[i]);
      assertSame(menu, Phone.await(MenuCanvas2.class));
    }
  }

  @Test
  public void exitItemAndRightSoftKeyEndTheMidlet() throws Exception {
    Phone.select("Выход");
    Phone.key(Phone.FIRE);
    assertFalse(Phone.awaitEnd());
    // exit starts a new MIDlet through home and ends it with the right soft key.
    assertFalse(Phone.exit());
  }
}
