/*
 * Draws a full-screen main menu of four fixed labels over a centred background image and routes
 * key presses to the chosen screen. paint lays the labels out as a block centred vertically, and
 * draws the selected one over a colour gradient band in the title font. keyPressed moves a
 * wrapping selection, closes the application, or opens the screen for the selected label, then
 * repaints. keyRepeated forwards to keyPressed so that a held key keeps moving the selection.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas2 extends Canvas {
  private int width;
  private int height;
  /**
   * Always kept within 0..menuItems.length-1 by the wrapping in keyPressed.
   */
  private int selectedIndex = 0;
  private String[] menuItems;
  private Image background;
  /**
   * Running y offset of the current label within the menu block, rebuilt on every paint.
   */
  private int scrollOffset;
  private int itemHeight;
  private int menuHeight;

  public MenuCanvas2(Image background) {
    setFullScreenMode(true);

    width = getWidth();
    height = getHeight();

    this.background = background;

    menuItems = new String[] { Main.name, "Помощь",
        "О нас", "Выход"};

    itemHeight = Theme.menuFont.getHeight();
    // The block height comes from the menu font, so its top edge is height/2 - menuHeight/2; a 320
    // pixel screen with four 20 pixel items starts the block at y 120.
    menuHeight = itemHeight * menuItems.length;

  }

  public final void paint(Graphics g) {
    // background
    
  g.drawImage (background, width/2, height/2, Graphics.HCENTER | Graphics.VCENTER);
	    
    scrollOffset = 0;
    for (int i = 0; i < menuItems.length; i++) {
      // The offset grows by itemHeight for each label, so this test holds exactly when i equals
      // selectedIndex.
      if (scrollOffset == selectedIndex * itemHeight) {
        int r0 = ImageFilters.getChannel(Theme.colorStart, 'r');
        int r1 = ImageFilters.getChannel(Theme.colorEnd, 'r');
        int g0 = ImageFilters.getChannel(Theme.colorStart, 'g');
        int g1 = ImageFilters.getChannel(Theme.colorEnd, 'g');
        int b0 = ImageFilters.getChannel(Theme.colorStart, 'b');
        int b1 = ImageFilters.getChannel(Theme.colorEnd, 'b');

        // The band starts one pixel wider than the selected label measured in the title font.
        int endLineScale = Theme.titleFont.stringWidth(menuItems[selectedIndex]) + 1;

        for (int l = 0; l < itemHeight; l++) {
          for (int k = endLineScale; k < endLineScale + itemHeight / 2; k++) {
            // This is linear from r0 at the top row to r1 at the bottom row: l = 0 gives r0 -
            // (r1-r0) + (r1-r0) = r0, and l = itemHeight-1 gives r1.
            int r = r0 + (l - itemHeight + 1) * (r1 - r0) / (itemHeight - 1)
                + (r1 - r0);
            int gr = g0 + (l - itemHeight + 1) * (g1 - g0) / (itemHeight - 1)
                + (g1 - g0);
            int b = b0 + (l - itemHeight + 1) * (b1 - b0) / (itemHeight - 1)
                + (b1 - b0);

            // Each row first draws a full-width grey line, the average of that row's gradient
            // colour.
            int grey = (r + gr + b) / 3;
            g.setColor(grey, grey, grey);

            g.drawLine(0, height / 2 - menuHeight / 2 + scrollOffset + 1 + l, width,
                height / 2 - menuHeight / 2 + scrollOffset + 1 + l);
            
            g.setColor(r, gr, b);
            // The coloured line is centred and widens by one pixel on each side per row, giving a
            // trapezoid; the last k pass draws the widest line.
            g.drawLine(width / 2 - k / 2 - l, height / 2 - menuHeight / 2
                + scrollOffset + 1 + l, width / 2 + k / 2 + l, height / 2
                - menuHeight / 2 + scrollOffset + 1 + l);
          }
        }
        g.setColor(Theme.selectedTextColor);
        g.setFont(Theme.titleFont);
        // The selected label is drawn one pixel lower than the others, which lines it up with the
        // band, whose rows also start one pixel down.
        g.drawString(menuItems[i], width / 2, height / 2 - menuHeight / 2
            + scrollOffset + 1, Graphics.HCENTER | Graphics.TOP);
        scrollOffset += itemHeight;
      }
      else {
        g.setFont(Theme.menuFont);
        g.setColor(Theme.textColor);
        g.drawString(menuItems[i], width / 2, height / 2 - menuHeight / 2
            + scrollOffset, Graphics.HCENTER | Graphics.TOP);
        scrollOffset += itemHeight;
      }

    }
    
    Theme.drawFrame (g, Main.name, "Выбор", "Выход");
  }

  public final void keyPressed(int keyCode) {
    // Mapping to game actions lets both arrow keys and their device equivalents move the
    // selection.
    int keyCommand = getGameAction (keyCode);
    
    if (keyCommand == Canvas.UP || keyCommand == Canvas.LEFT) {
      selectedIndex--;
      // Moving up from the first item wraps to the last, and moving down from the last wraps to
      // the first.
      if (selectedIndex < 0)
        selectedIndex = menuItems.length - 1;
    }

    if (keyCommand == Canvas.DOWN || keyCommand == Canvas.RIGHT) {
      selectedIndex++;
      if (selectedIndex > menuItems.length - 1)
        selectedIndex = 0;
    }

    // exit
      if (keyCode == KeyCodes.EXIT) {
          // The exit key is compared as a raw key code rather than as a game action.
          Main.midlet.destroyApp (true);
      }
      
      // select
      if (keyCode == KeyCodes.SELECT || keyCommand == Canvas.FIRE) {
          // The branches go by the position of each label in menuItems, so reordering that array
          // changes which screen each label opens.
          if (selectedIndex == 0) {
              Main.midlet.dsp.setCurrent (new MenuCanvas (background));
          }
          
          // show help
          if (selectedIndex == 1) {
              TextViewer viewer = new TextViewer (background);
              // The text viewer gets this canvas and the selected label along with the resource
              // path.
              viewer.show ("/txt/help.txt", this, menuItems [selectedIndex]);
          }
          
          // show about
          if (selectedIndex == 2) {
              TextViewer viewer = new TextViewer (background);
              viewer.show ("/txt/about.txt", this, menuItems [selectedIndex]);
          }

          // exit
          if (selectedIndex == 3) {
              Main.midlet.destroyApp (true);
          }

      }

    // A repaint follows every key, whether or not the selection changed.
    repaint();
  }

  public final void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }
}
