/*
 * Robolectric tests for the device helpers: the beep player, intent decode hints, the light-sensor
 * torch switch and the power-connection timeout. Each test drives its helper through shadowed
 * platform services: the media player, camera, sensor manager and broadcasts. The main looper's
 * clock is moved forward with idleFor or idle, so posted and delayed work runs without real
 * waiting. The tests share only the application context; each builds its own helper and fakes.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idleFor(Duration duration) {
        // Moves the paused main looper's clock forward, running every task due within the
        // duration, including delayed callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void beepPlaysTheRawBeepAndReleasesItsPlayerWhenDone() {
        // Every media source reports a 150 ms duration, so the 300 ms idle below lets playback
        // finish and the completion callback run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeepPlayer beep = new BeepPlayer(activity);
        // BeepPlayer must route the activity's volume keys to the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

        MediaPlayer player = beep.playBeep();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        idleFor(Duration.ofMillis(300));
        // END is the state after release, so the player must release itself on completion.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void decodeHintsComeFromExtrasNamedLikeTheHint() {
        Intent intent = new Intent()
                .putExtra("TRY_HARDER", "any value")
                .putExtra("ALLOWED_LENGTHS", new int[] {8, 10})
                .putExtra("ALLOWED_EAN_EXTENSIONS", "5")
                .putExtra("CHARACTER_SET", "UTF-8")
                .putExtra("pure_barcode", true);
        // Exactly two of the five extras become hints, and TRY_HARDER maps to TRUE even though its
        // extra holds a string.
        Map<DecodeHintType, Object> hints = IntentHints.getHints(intent);
        assertEquals(2, hints.size());
        assertEquals(Boolean.TRUE, hints.get(DecodeHintType.TRY_HARDER));
        assertArrayEquals(new int[] {8, 10}, (int[]) hints.get(DecodeHintType.ALLOWED_LENGTHS));

        // An intent with no extras gives null, not an empty map.
        assertNull(IntentHints.getHints(new Intent()));
    }

    @Test
    public void darkRoomTurnsTheTorchOnAndBrightLightOff() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // One back-facing camera is registered before the manager opens it.
        ShadowCamera.addCameraInfo(0, back);
        CameraManager camera = new CameraManager(context);
        camera.open();
        Camera.Parameters parameters = camera.getCamera().getParameters();
        // The parameters are made to list OFF and TORCH as supported flash modes, so the torch can
        // be switched.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.getCamera().setParameters(parameters);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);

        CameraSettings settings = new CameraSettings();
        LightSensorListener off = new LightSensorListener(context, camera, settings);
        off.startListening();
        // With default settings startListening registers nothing; auto torch must be enabled in
        // the settings the listener is built with.
        assertFalse(shadowOf(sensors).hasListener(off));

        settings.setAutoTorchEnabled(true);
        LightSensorListener listener = new LightSensorListener(context, camera, settings);
        listener.startListening();
        assertTrue(shadowOf(sensors).hasListener(listener, light));
        float[] levels = {20f, 200f, 40f, 600f};
        // Expected torch state after each reading: 20 lux turns it on, 200 and 40 lux leave it on,
        // and only 600 lux turns it off.
        boolean[] torch = {true, true, true, false};
        for (int i = 0; i < levels.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {levels[i]}).build());
            // Idling after each event lets any work the listener posts to the main looper run
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("at " + levels[i] + " lux", torch[i], camera.isTorchOn());
        }
        listener.stopListening();
        // stopListening must unregister the listener from the sensor.
        assertFalse(shadowOf(sensors).hasListener(listener));
    }

    @Test
    public void batteryTimeoutRunsAfterFiveMinutesUnplugged() {
        AtomicInteger timeouts = new AtomicInteger();
        PowerConnectionMonitor monitor = new PowerConnectionMonitor(context, timeouts::incrementAndGet);
        monitor.start();

        // Plug state 0 means unplugged and starts a five-minute countdown: nothing happens at four
        // minutes, and one timeout fires at five.
        plugged(0);
        idleFor(Duration.ofMinutes(4));
        assertEquals(0, timeouts.get());
        idleFor(Duration.ofMinutes(1));
        assertEquals(1, timeouts.get());

        // Plugging in cancels the countdown; unplugging again restarts it from zero.
        plugged(0);
        idleFor(Duration.ofMinutes(3));
        plugged(BatteryManager.BATTERY_PLUGGED_AC);
        idleFor(Duration.ofMinutes(10));
        assertEquals(1, timeouts.get());
        plugged(0);
        idleFor(Duration.ofMinutes(5));
        assertEquals(2, timeouts.get());

        // The countdown started here must be cancelled by stop, and the unplugged broadcast after
        // stop must start none, so the count stays at 2.
        plugged(0);
        monitor.stop();
        plugged(0);
        idleFor(Duration.ofMinutes(10));
        assertEquals(2, timeouts.get());
    }

    private void plugged(int state) {
        // Sends a battery-changed broadcast with the given plug state, then idles the main looper
        // so registered receivers handle it before the test goes on.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
