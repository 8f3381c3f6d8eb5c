import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the ".al" menu index files (UTF-8, one entry a line: title|file), and, as an instance,
 * decodes the chars of a ByteReader forward and back in UTF-8 or windows-1251.
 */
public final class ScriptIndex {
  private final boolean utf8;

  /**
   * Any name other than exactly "UTF-8" decodes as windows-1251.
   */
  ScriptIndex(ByteReader byteReader, String encoding) {
    utf8 = "UTF-8".equals(encoding);
  }

  static String[] readTitles(String file) {
    return readColumn(file, 0);
  }

  static String[] readFiles(String file) {
    return readColumn(file, 1);
  }

  /**
   * Column 0 is the text before the first bar and column 1 all after it, both trimmed. Lines with
   * no bar are skipped, and a missing resource gives an empty array.
   */
  private static String[] readColumn(String file, int column) {
    Vector entries = new Vector();
    InputStream in = ScriptIndex.class.getResourceAsStream(file);
    if (in != null) {
      try {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        do {
          c = reader.read();
          // End of input closes the last line too, so a file with no final newline keeps its last
          // entry.
          if (c == '\n' || c == -1) {
            String entry = line.toString();
            int bar = entry.indexOf('|');
            if (bar >= 0) {
              entries.addElement((column == 0 ? entry.substring(0, bar) : entry.substring(bar + 1)).trim());
            }
            line.setLength(0);
          } else {
            // A '\r' before the newline is kept here and dropped by trim.
            line.append((char) c);
          }
        } while (c != -1);
        reader.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    String[] values = new String[entries.size()];
    entries.copyInto(values);
    return values;
  }

  /** Decodes the char at the cursor and moves past it; '\uffff' outside the text. */
  char nextChar() throws IOException {
    if (ByteReader.position < 0 || ByteReader.position >= ByteReader.length) {
      return '\uffff';
    }
    int b = ByteReader.buffer[ByteReader.position++] & 0xff;
    if (!utf8) {
      // windows-1251: 0xC0-0xFF are А-я in order; Ё and ё stand apart.
      if (b >= 0xc0) {
        // 0xC0 + 0x350 = 0x410, which is А.
        return (char) (b + 0x350);
      }
      return b == 0xa8 ? '\u0401' : b == 0xb8 ? '\u0451' : (char) b;
    }
    // continuation bytes with no lead byte before them (the cursor was set inside a char) are skipped
    while (b >= 0x80 && b < 0xc0) {
      if (ByteReader.position >= ByteReader.length) {
        return '\uffff';
      }
      b = ByteReader.buffer[ByteReader.position++] & 0xff;
    }
    if (b < 0x80) {
      return (char) b;
    }
    // The lead byte gives the count of continuation bytes. For example, "Ж" is D0 96: 0xD0 & 0x1f
    // = 0x10, and (0x10 << 6) | 0x16 = 0x416.
    int extra = b < 0xe0 ? 1 : b < 0xf0 ? 2 : 3;
    int c = b & (0x3f >> extra);
    // Stops at a byte that is not a continuation and leaves it for the next call; a cut-short
    // sequence yields the bits read so far.
    while (extra-- > 0 && ByteReader.position < ByteReader.length
        && (ByteReader.buffer[ByteReader.position] & 0xc0) == 0x80) {
      c = (c << 6) | (ByteReader.buffer[ByteReader.position++] & 0x3f);
    }
    // chars past U+FFFD, and those that need two chars, are shown as the replacement char
    return c > 0xfffd ? '\ufffd' : (char) c;
  }

  /** Moves the cursor back over one char and returns it; '\uffff' outside the text. */
  char prevChar() throws IOException {
    if (ByteReader.position <= 0 || ByteReader.position > ByteReader.length) {
      return '\uffff';
    }
    int start = ByteReader.position - 1;
    // Steps back over at most three continuation bytes to the lead byte. In "aЖ€", from 6 it stops
    // at 3, where € starts.
    while (utf8 && start > 0 && ByteReader.position - start < 4
        && (ByteReader.buffer[start] & 0xc0) == 0x80) {
      start--;
    }
    ByteReader.position = start;
    char ch = nextChar();
    // nextChar moved past the char; resetting leaves the cursor before it, ready for the next step
    // back.
    ByteReader.position = start;
    return ch;
  }
}
