/**
 * Soft-key codes. MicroEmulator's soft keys are -6 (left) and -7 (right); some phones send -22
 * for the right one.
 */
public final class KeyCodes {
  static final int leftSoft = -6;
  static final int rightSoft = -7;
  static final int rightSoftAlt = -22;
  /**
   * SELECT and EXIT are the emulator's soft keys; the alternative right code stays separate.
   */
  static final int SELECT = leftSoft;
  static final int EXIT = rightSoft;
}
