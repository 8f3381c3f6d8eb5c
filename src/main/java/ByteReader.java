import java.io.IOException;
import java.io.InputStream;

/**
 * Random access to the bytes of one stream, read whole into buffer. The cursor, buffer and length
 * are shared fields that the reader reads and moves directly.
 */
public final class ByteReader {
  /** The stream's bytes; never shorter than the buffer size, so a header check needs no bound. */
  static byte[] buffer;
  /** Absolute byte cursor. */
  static int position;
  /** The stream's real byte count. */
  static int length;
  private final InputStream in;

  /**
   * Reads the whole stream at once. When the buffer fills it doubles at once, so the next read
   * always has room. For example, size 4 with 6 bytes reads 4, grows to 8, then reads 2, leaving
   * length at 6. The fields are static, so each new reader replaces the last one's bytes for every
   * user.
   */
  ByteReader(int bufferSize, InputStream in) throws IOException {
    this.in = in;
    buffer = new byte[bufferSize];
    position = 0;
    length = 0;
    // A null stream leaves an empty text with length 0.
    if (in != null) {
      int n;
      while ((n = in.read(buffer, length, buffer.length - length)) > 0) {
        length += n;
        if (length == buffer.length) {
          byte[] grown = new byte[buffer.length * 2];
          System.arraycopy(buffer, 0, grown, 0, length);
          buffer = grown;
        }
      }
    }
  }

  int getPosition() {
    return position;
  }

  /** Bytes left from the cursor. */
  int available() {
    return length - position;
  }

  /** Looks for the bytes from the cursor on; when found, the cursor moves past them. */
  static boolean contains(byte[] bytes) {
    // The bound keeps a match inside the real bytes. An empty array matches at the cursor and
    // leaves it in place.
    for (int i = position; i + bytes.length <= length; i++) {
      int j = 0;
      while (j < bytes.length && buffer[i + j] == bytes[j]) {
        j++;
      }
      if (j == bytes.length) {
        position = i + j;
        return true;
      }
    }
    return false;
  }

  void close() throws IOException {
    if (in != null) {
      in.close();
    }
  }
}
