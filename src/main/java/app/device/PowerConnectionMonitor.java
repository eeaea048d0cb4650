/*
 * Watches battery-changed broadcasts to track whether the device is unplugged and, while it is,
 * arms a five-minute delayed callback on a Handler. start registers the receiver and schedules.
 * Each broadcast posts its plugged state to the handler, where setOnBattery reschedules, which
 * restarts the countdown. stop cancels what is pending and unregisters.
 */
package app.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;

/**
 * Runs a callback once the device has been on battery power for five minutes.
 */
public final class PowerConnectionMonitor {

  private final Context callerContext;

  private final BroadcastReceiver receiver;

  private Handler handler;

  private Runnable callback;

  private boolean onBattery;

  private boolean registered = false;

  public PowerConnectionMonitor(Context appContext, Runnable timeoutRunnable) {
      callerContext = appContext;
      callback = timeoutRunnable;
      receiver = new PowerReceiver();
      handler = new Handler();
  }

  private void cancelPending() {
      // Passing null removes every callback and message on this handler, including posted battery
      // updates as well as the timeout.
      handler.removeCallbacksAndMessages(null);
  }

  private void setOnBattery(boolean battery) {
      onBattery = battery;
      // Updates that arrive after stop only record the state and arm no timer.
      if (registered) {
          scheduleCallback();
      }
  }

  private void registerReceiver() {
      if (! registered) {
          // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
          // state straight away.
          callerContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
          registered = true;
      }
  }

  private void unregisterReceiver() {
      if (registered) {
          callerContext.unregisterReceiver(receiver);
          registered = false;
      }
  }

  public void scheduleCallback() {
      cancelPending();
      // onBattery stays false until the first broadcast is handled, so start on its own arms
      // nothing until the state arrives.
      if (onBattery) {
        handler.postDelayed(callback, 5 * 60 * 1000L); // 5 minutes
      }
  }

  public void stop() {
      cancelPending();
      unregisterReceiver();
  }

  public void start() {
      registerReceiver();
      scheduleCallback();
  }

  private final class PowerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
              int state = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
              // EXTRA_PLUGGED is 0 when unplugged, and a missing extra yields -1, so both count as
              // running on battery.
              final boolean battery = state <= 0;
              // Posting keeps state changes and scheduling on the handler's thread.
              handler.post(new Runnable() { public void run() {
                  setOnBattery(battery);
              }});
          }
        }
    }
}
