import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: fits the background to the screen and shows the main menu.
 */
public final class Main extends MIDlet {
  /** The app's name; a constant, since not every host passes MIDlet-Name. */
  static final String name = "Справочник";
  static Main midlet;
  Display dsp;
  Canvas cnv;

  public Main() {
    // A static handle through which other classes and the tests reach the running MIDlet.
    midlet = this;
  }

  protected void startApp() {
    dsp = Display.getDisplay(this);
    // The main menu is full screen, so a first one gives the size the background is fitted to.
    cnv = new MenuCanvas2(null);
    Theme.screenWidth = cnv.getWidth();
    Theme.screenHeight = cnv.getHeight();
    Image background;
    try {
      background = Image.createImage("/bg.png");
    } catch (IOException e) {
      // A missing image falls back to a blank one-pixel image, so scaling still has a source.
      background = Image.createImage(1, 1);
    }
    // scale gives |w|+1 by |h|+1 pixels.
    background = ImageFilters.adjustBrightness(ImageFilters.scale(background,
        Theme.screenWidth - 1, Theme.screenHeight - 1));
    // Replaces the measuring canvas with one that carries the fitted background.
    cnv = new MenuCanvas2(background);
    dsp.setCurrent(cnv);
  }

  protected void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    // Tells the host the MIDlet has ended; the tests wait for this.
    notifyDestroyed();
  }
}
