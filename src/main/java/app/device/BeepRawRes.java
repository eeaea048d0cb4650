package app.device;

import com.telvotia.app.yms.R;

/** Raw resource ids */
public final class BeepRawRes {
  /** The sound played by {@link BeepPlayer}. */
  public static final int BEEP_SOUND;

  static {
    // zxing-android-embedded's beep sound, merged into the app's raw resources.
    BEEP_SOUND = R.raw.zxing_beep;
  }
}
