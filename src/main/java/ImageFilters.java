/*
 * Produces new images from existing ones by reading every pixel into an ARGB int array with
 * getRGB, changing the array and building a fresh image with createRGBImage, so the source image
 * is never altered. adjustBrightness shifts colours by the shared Theme.brightness value, scale
 * resizes by nearest-neighbour sampling, and getChannel extracts one 8-bit channel from a packed
 * colour.
 */
import javax.microedition.lcdui.Image;

public final class ImageFilters {
  public static Image adjustBrightness(Image im) {
    int[] b = new int[im.getWidth() * im.getHeight()];

    im.getRGB(b, 0, im.getWidth(), 0, 0, im.getWidth(), im.getHeight());

    for (int i = 0; i < b.length; i++) {
      // The unsigned shift gives the alpha byte as 0..255 even when the top bit is set; alpha is
      // kept as it is, and only red, green and blue move.
      int a = b[i]>>>24;
      int r = (b[i] >> 16) & 0xff;
      // The offset may be negative, so each channel is clamped at both ends; for example 250 + 10
      // becomes 255 and 5 - 10 becomes 0.
      if ((r += Theme.brightness) > 255)
        r = 255;
      if (r < 0)
        r = 0;
      int g = (b[i] >> 8) & 0xff;
      if ((g += Theme.brightness) > 255)
        g = 255;
      if (g < 0)
        g = 0;
      int bl = b[i] & 0xff;
      if ((bl += Theme.brightness) > 255)
        bl = 255;
      if (bl < 0)
        bl = 0;

      b[i] = (a << 24) | (r << 16) | (g << 8) | bl;
    }

    return Image.createRGBImage(b, im.getWidth(), im.getHeight(), true);
  }

  public static Image scale(Image image, int width, int height) {
    // The output is always one pixel larger than the magnitude of each requested size, so asking
    // for 8 by 4 yields a 9 by 5 image.
    int destWidth = Math.abs(width)+1;
    int destHeight = Math.abs(height)+1;

    int[] srcRgbData = new int[image.getWidth() * image.getHeight()];
    image.getRGB(srcRgbData, 0, image.getWidth(), 0, 0, image.getWidth(),
        image.getHeight());

    int srcWidth = image.getWidth();
    int srcHeight = image.getHeight();

    int[] destRgbData = new int[destWidth * destHeight];
    for (int i = 0; i < destHeight; i++) {
      // Integer division maps each output row and column to a source pixel; for a 4 wide source
      // and 9 wide output, column 5 reads 5*4/9 = 2.
      int yIndex = i * srcHeight / destHeight;
      int destOffset = i * destWidth;
      int srcOffset = yIndex * srcWidth;

      for (int j = 0; j < destWidth; j++) {
        int xIndex = j * srcWidth / destWidth;
        destRgbData[destOffset + j] = srcRgbData[srcOffset + xIndex];
      }
    }

    return Image.createRGBImage(destRgbData, destWidth, destHeight, true);
  }
  
  public static int getChannel(int color, char character) {
    int channel = color;
    
    // Any character other than a, r, g or b matches no branch and returns the colour unchanged.
    if (character == 'a')
      channel = color >>> 24;
    if (character == 'r')
      channel = (color >> 16) & 0xff;
    if (character == 'g')
      channel = (color >> 8) & 0xff;
    if (character == 'b')
      channel = color & 0xff;
    
    return channel;
  }
}
