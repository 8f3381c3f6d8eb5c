/*
 * Hands byte arrays straight to the reader through TextViewer.openFrom and compares the painted
 * rows, joined by '|', with the expected text. Covers how the encoding is chosen, wrapping at
 * spaces, and ByteReader with ScriptIndex decoding UTF-8 forward and back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ReaderRulesTest {
  /** Opens the bytes in a reader as TextLoader hands a stream to it. */
  private static String read(byte[] bytes, String title) throws Exception {
    Phone.home();
    TextViewer viewer = new TextViewer(Image.createImage(1, 1));
    // Shows the reader first on a path with no resource, then openFrom supplies the real bytes.
    viewer.show("/absent.txt", Phone.current(), title);
    Phone.await(TextViewer.class);
    TextViewer.openFrom(viewer, new ByteArrayInputStream(bytes), null, false);
    // A decoded BOM is dropped so it cannot change the comparison.
    return String.join("|", Phone.paint().rows().values()).replace("\ufeff", "");
  }

  private static byte[] join(byte[] a, byte[] b) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(a, 0, a.length);
    out.write(b, 0, b.length);
    return out.toByteArray();
  }

  @Test
  public void encodingIsUtf8WithABomOrCyrillicOrAClassTitleElseWindows1251() throws Exception {
    byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
    // no vowel in "Щ", so only the BOM or the title can make it UTF-8
    assertEquals("Щ", read(join(bom, "Щ".getBytes("UTF-8")), "t"));
    // With a vowel in the text, UTF-8 is chosen without a BOM or a class title.
    assertEquals("Да", read("Да".getBytes("UTF-8"), "t"));
    assertEquals("Щ", read("Щ".getBytes("UTF-8"), "t.class"));
    // Bytes in windows-1251, Ё and ё among them, decode when no UTF-8 rule applies.
    assertEquals("Щит Ёж ёлка", read("Щит Ёж ёлка".getBytes("windows-1251"), "t"));
  }

  @Test
  public void wrapsLongLinesAtSpaces() throws Exception {
    String line = "Поезд уходил поздно вечером, на перроне пахло железом и дождём, проводница "
        + "проверяла билеты при свете фонаря.";
    String rows = read(line.getBytes("UTF-8"), "t");
    assertTrue(rows, rows.split("\\|").length > 2);
    // Joining the rows with spaces gives the line back, so every break fell at a space and no word
    // was lost.
    assertEquals(line, rows.replace("|", " "));
  }

  @Test
  public void utf8CharsAreReadForwardAndBack() throws Exception {
    // A 4-byte buffer is smaller than the 6 bytes (1+2+3), so the constructor must grow it while
    // reading.
    ByteReader bytes = new ByteReader(4, new ByteArrayInputStream("aЖ€".getBytes("UTF-8")));
    ScriptIndex chars = new ScriptIndex(bytes, "UTF-8");
    assertEquals(6, ByteReader.length);
    assertEquals("aЖ€\uffff", "" + chars.nextChar() + chars.nextChar() + chars.nextChar()
        + chars.nextChar());
    assertEquals(6, bytes.getPosition());
    assertEquals("€Жa\uffff", "" + chars.prevChar() + chars.prevChar() + chars.prevChar()
        + chars.prevChar());
    assertEquals(0, bytes.getPosition());
  }
}
