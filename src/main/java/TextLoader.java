import java.io.InputStream;

/**
 * Opens a text resource off the key handler's thread and hands it to the reader; a path with no
 * resource gives the reader a null stream.
 */
public final class TextLoader implements Runnable {
  private final TextViewer viewer;
  private final String path;

  TextLoader(TextViewer viewer, String path) {
    this.viewer = viewer;
    this.path = path;
  }

  /**
   * Runs on its own thread. A missing path gives a null stream, which the reader shows as an empty
   * text.
   */
  public void run() {
    InputStream in = getClass().getResourceAsStream(path);
    TextViewer.openFrom(viewer, in, null, false);
  }
}
