package app.device;

/** Raw resource ids */
public final class BeepRawRes {
  /** The sound played by {@link BeepPlayer}. */
  public static final int BEEP_SOUND;

  static {
    // The id must match the app's generated raw resource.
    BEEP_SOUND = 2131755030;
  }
}
