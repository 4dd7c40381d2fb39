/*
 * Keeps one shared instance that runs three listeners: phone call state through TelephonyManager,
 * the proximity sensor with an optional screen-off wake lock, and a compass azimuth built from
 * accelerometer and magnetometer readings. setContext has to be called before the start and set
 * methods do any work; until then they only store the listener and return. Every sensor event
 * reaches the single onSensorChanged, which handles proximity events first and then recomputes the
 * orientation. Azimuths are averaged over up to 50 recent samples and then gated by a degree
 * threshold and a minimum time between notifications.
 */
package com.rallalia.ZJBaseUtils.System;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rallalia.ZJBaseUtils.Permissions.PermissionsUtil;
import com.rallalia.ZJBaseUtils.Thread.UiThreadUtil;

import java.util.Arrays;

public final class ZJSensorManager implements SensorEventListener {
    /**
     * Created on first use inside the synchronized getInstance, so every caller shares one set of
     * listeners and sensors.
     */
    private static ZJSensorManager instance;
    /**
     * Stays null until setContext; every start and set method checks it and returns early while it
     * is null.
     */
    private Context context = null;
    /**
     * Fetched on first use and shared by proximity and orientation; neither stop method clears it.
     */
    private SensorManager sensorManager = null;

    /**
     * Non-null only while the proximity listener is registered; startProximity returns early while
     * it is set, and stopProximity clears it so the sensor can be registered again.
     */
    private Sensor proximitySensor = null;
    private SensorProximityListener proximityListener = null;
    /**
     * Read and written only inside runnables posted to the main thread, so acquire and release run
     * in the order they were posted.
     */
    private PowerManager.WakeLock wakeLock = null;

    private SensorCallListener callListener = null;
    /**
     * Created at most once; after that, setCallListener only swaps callListener, which this
     * listener reads on every state change.
     */
    private PhoneStateListener phoneStateListener = null;

    /**
     * Non-null while orientation is registered; updateOrientation needs both this sensor and the
     * accelerometer.
     */
    private Sensor magneticSensor = null;
    private Sensor accelerometer = null;

    /**
     * Both arrays hold zeros until the first event of each type arrives, and then hold copies of
     * the latest readings.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];
    /**
     * Last averaged azimuth passed to the listener, in degrees; it starts at 0.
     */
    private double lastAzimuth = 0;
    private double degreeThreshold = 1.0;
    private SensorOrientionListener orientationListener = null;
    /**
     * Maximum notifications per second; 1000 / sampleRate gives the minimum gap in ms, so 10 gives
     * 100 ms and 4 gives 250 ms.
     */
    private int sampleRate = 10; // 10 times per second
    // 记录最近若干次角度，用于消抖度处理
    private double[] azimuthHistory = new double[50];
    /**
     * Counts samples since the last reset; the sample goes into slot historyIndex % 50, so past 50
     * the oldest slot is overwritten.
     */
    private int historyIndex = 0;
    // 通知相关
    private long lastNotifyTime = 0;

    public interface SensorOrientionListener
    {
        void onOrientationChanged(double orient);
    }

    public static synchronized ZJSensorManager getInstance() {
        if (instance == null) {
            instance = new ZJSensorManager();
        }
        return instance;
    }

    private ZJSensorManager() {
    }

    public interface SensorProximityListener
    {
        void onProximityChanged(Boolean nearBy);
    }

    public interface SensorCallListener
    {
        void onCallStateChanged(int state);
    }

    /**
     * The listener is stored before any check, so a call made before setContext or before
     * READ_PHONE_STATE is granted keeps it but registers nothing. A later call, once both are in
     * place, registers it.
     */
    public void setCallListener(SensorCallListener listener) { // 监听方法。一般在开始时调用，然后不会释放
        callListener = listener;
        if (context == null) {
            return;
        }
        if (phoneStateListener == null) {
            if(!PermissionsUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            if (tm == null)
                return;
            phoneStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    // Only the idle, ringing and off-hook states are forwarded. Any other value is
                    // dropped.
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE -> {
                            if (callListener != null) {
                                callListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE);
                            }
                        }
                        case TelephonyManager.CALL_STATE_RINGING -> {
                            if (callListener != null) {
                                callListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING);
                            }
                        }
                        case TelephonyManager.CALL_STATE_OFFHOOK -> {
                            if (callListener != null) {
                                callListener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
                            }
                        }
                        default -> {
                        }
                    }
                    super.onCallStateChanged(state, phoneNumber);
                }
            };
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * The listener is replaced on every call, but the sensor is registered only once; if proximity
     * is already running, turnOnScreen is ignored.
     */
    public void startProximity(boolean turnOnScreen, SensorProximityListener listener) { // 监听方法
        proximityListener = listener;
        if (proximitySensor != null || context == null) {
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Service.SENSOR_SERVICE);
        }
        if (sensorManager == null) {
            return;
        }
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            return;
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (turnOnScreen) {
            // Wake lock creation is posted to the main thread, so wakeLock is set some time after
            // this method returns. It is checked there, after any release posted before it.
            UiThreadUtil.post(new Runnable() {
                @SuppressLint("InvalidWakeLockTag")
                @Override
                public void run() {
                    if (wakeLock != null) {
                        return;
                    }
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // While this lock is held, the screen turns off when something is near the
                    // proximity sensor.
                    wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "zj_wake_lock");
                    if (wakeLock == null) {
                        return;
                    }
                    wakeLock.acquire();
                }
            });
        }
    }

    /**
     * The release is posted to the main thread, so it runs after any acquire posted earlier by
     * startProximity. The listener and sensor are cleared straight away on the calling thread.
     */
    public void stopProximity() {
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (wakeLock == null) {
                    return;
                }
                wakeLock.release();
                wakeLock = null;
            }
        });
        proximityListener = null;
        if (proximitySensor == null)
            return;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        proximitySensor = null;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Returns while orientation is already running. A degree or rate of 0 or less keeps the
     * previous value (1.0 and 10 at first). If the device has no magnetic sensor, magneticSensor
     * stays null, so a later call tries again.
     */
    public void startOrientation(double degree, int rate, SensorOrientionListener listener) {
        if (context == null || magneticSensor != null) {
            return;
        }
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Service.SENSOR_SERVICE);
        }
        if (sensorManager == null) {
            return;
        }
        if (degree > 0) {
            degreeThreshold = degree;
        }
        if (rate > 0) {
            sampleRate = rate;
        }
        orientationListener = listener;
        if (magneticSensor == null) {
            magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (magneticSensor != null) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Near means a reading below the sensor's maximum range; with a maximum of 5.0, a reading
        // of 0 gives true and a reading of 5.0 gives false.
        if (sensorEvent.sensor == proximitySensor) {
            float distance = sensorEvent.values[0];
            float maxRange = proximitySensor.getMaximumRange();
            if (proximityListener != null) {
                proximityListener.onProximityChanged(distance < maxRange);
            }
        }
        // Matched by type rather than by the stored sensor objects; the values are cloned, so the
        // stored readings cannot change when the event array does.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = sensorEvent.values.clone();
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = sensorEvent.values.clone();
        }
        // Runs for every event, proximity events included; it returns at once unless both
        // orientation sensors are set.
        updateOrientation();
    }

    public void updateOrientation() {
        if (magneticSensor == null || accelerometer == null) {
            return;
        }
        float[] values = new float[3];
        float[] R = new float[9];
        // getOrientation puts the azimuth in values[0] as radians in the range -π to π; it is
        // converted to degrees and shifted into 0–360, so -90 becomes 270.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);
        SensorManager.getOrientation(R, values);
        double azimuth = Math.toDegrees(values[0]);
        if (azimuth < 0) {
            azimuth += 360;
        }
        // A jump of 180° or more from the previous sample, such as crossing 359°→1°, would corrupt
        // the average. The history is cleared and restarted instead. The check is skipped for the
        // first sample.
        if (historyIndex > 0 && Math.abs(azimuth - azimuthHistory[(historyIndex - 1) % azimuthHistory.length]) >= 180) {
            historyIndex = 0;
            Arrays.fill(azimuthHistory, 0);
        }
        // Each sample is stored before the average is taken.
        azimuthHistory[historyIndex % azimuthHistory.length] = azimuth;
        historyIndex++;
        // The first three samples after a start or a reset only fill the history.
        if (historyIndex <= 3) {
            return; // 不超过3个数不工作
        }
        double total = 0;
        // Sums the first min(historyIndex, 50) slots; once the index has passed 50, every slot
        // holds a real sample. For example, at historyIndex 4 the average covers 4 values, and at
        // 60 it covers all 50.
        for (int i = 0; i < azimuthHistory.length && i < historyIndex; i++) {
            total += azimuthHistory[i];
        }
        double orient = total / (historyIndex < azimuthHistory.length ? historyIndex : azimuthHistory.length);
        // Notifies only when the average has moved by at least degreeThreshold and the minimum gap
        // has passed. With a threshold of 1.0, a last value of 90.0 and a new average of 90.6,
        // nothing is sent.
        if (Math.abs(orient - lastAzimuth) < degreeThreshold || (System.currentTimeMillis() - lastNotifyTime < (1000 / sampleRate))) {
            return; // 减少采样的消抖
        }
        lastNotifyTime = System.currentTimeMillis();
        if (orientationListener != null) {
            orientationListener.onOrientationChanged(orient);
        }
        // Updated only when a notification is sent, so small drifts add up until together they
        // pass the threshold.
        lastAzimuth = orient;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Clearing both sensors lets startOrientation register again. The history, lastAzimuth and the
     * stored readings are kept across a stop and a restart.
     */
    public void stopOrientation() {
        orientationListener = null;
        if (sensorManager == null) {
            return;
        }
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        if (magneticSensor != null) {
            sensorManager.unregisterListener(this, magneticSensor);
        }
        accelerometer = null;
        magneticSensor = null;

    }
}
