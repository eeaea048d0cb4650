/*
 * Plays a short feedback sound from a raw resource through a new MediaPlayer on each call, and can
 * also vibrate. The constructor points the activity's volume keys at the music stream, which is
 * the stream the beep plays on. playFeedback checks the two flags, then calls playBeep and the
 * vibrator; each player releases itself when it finishes or fails.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a beep and optionally vibrates.
 */
public final class BeepPlayer {

  private static final String TAG = "b";

  private final Context appContext;

  /**
   * Whether to play the beep.
   */
  private boolean beepEnabled = true;

  private boolean vibrateEnabled = false;

  public BeepPlayer(Activity managedContext) {
    managedContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    appContext = managedContext.getApplicationContext();
  }

  /**
   * @return the {@link MediaPlayer} playing the beep, or null if it could not be prepared
   */
  public MediaPlayer playBeep() {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    // The player frees itself when the sound ends, so callers need not release the returned
    // instance.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) {
        mp.stop();
        mp.release();
    }});

    // Returning true marks the error as handled, so the completion listener does not also run and
    // release the player again.
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "Failed to beep " + what + ", " + extra);
        mp.stop();
        mp.release();
        return true;
    }});

    try {
        AssetFileDescriptor file = appContext.getResources().openRawResourceFd(BeepRawRes.BEEP_SOUND);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        } finally {
            // Closed in finally, so the descriptor is freed even when setDataSource throws.
            file.close();
        }
        mediaPlayer.setVolume(0.10f, 0.10f);
        mediaPlayer.prepare();
        mediaPlayer.start();
        return mediaPlayer;
    } catch (IOException ioe) {
        Log.w(TAG, ioe);
        mediaPlayer.release();
        return null;
    }
  }

  synchronized public void playFeedback() {
    if (beepEnabled) {
      playBeep();
    }
    if (vibrateEnabled) {
      Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(200L);
    }
  }

  public void setBeepEnabled(boolean enabled) {
      beepEnabled = enabled;
  }
}
