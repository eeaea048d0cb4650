package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.CameraSettings;

/**
 * Uses the ambient light sensor to report low and high light levels.
 */
public final class LightSensorListener implements SensorEventListener {

    /** Notified of low and high ambient light */
    private CameraManager ambientListener;

    private Context appContext;

    private Handler handler;

    private Sensor lightSensor;

    /** Enable/disable light sensor behaviour */
    private CameraSettings settings;

    /**
     * @param context           the context used to reach the sensor service
     * @param lightListener     notified of low and high ambient light
     * @param sensorSettings    decides whether the light sensor is used
     */
    public LightSensorListener(Context context, CameraManager lightListener, CameraSettings sensorSettings) {
        appContext = context;
        ambientListener = lightListener;
        settings = sensorSettings;
        // The Handler takes the looper of the thread that builds this object, so the constructing
        // thread must have a looper.
        handler = new Handler();
    }

    /**
     * Posts to that looper so the listener is always called there, never straight from the sensor
     * callback.
     */
    private void dispatchLightState(final boolean on) {
        handler.post(new Runnable() { public void run() {
            ambientListener.setTorch(on);
        }});
    }

    public void startListening() {
        // Registers only when the settings allow it; otherwise lightSensor stays null and
        // stopListening does nothing.
        if (settings.isAutoTorchEnabled()) {
            SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stopListening() {
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
            // Removes this listener from every sensor it is registered for.
            sensorManager.unregisterListener(this);
            lightSensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // do nothing
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float ambientLightLevel = sensorEvent.values[0];
        if (ambientListener != null) {
            // Levels above 45 and below 450 lux send nothing, so the last state holds and readings
            // near one threshold cannot flip it back and forth.
            if (ambientLightLevel <= 45.0f) {
                dispatchLightState(true); // low ambient light
            } else if (ambientLightLevel >= 450.0f) {
                dispatchLightState(false); // bright ambient light
            }
        }
    }
}
