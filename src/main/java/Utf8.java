import java.io.UnsupportedEncodingException;

/**
 * Encodes strings, so the reader can look for their bytes in a stream.
 */
public final class Utf8 {
  /**
   * Takes the same encoding names as String.getBytes; an unsupported name throws.
   */
  static byte[] toBytes(String s, String enc) throws UnsupportedEncodingException {
    return s.getBytes(enc);
  }
}
