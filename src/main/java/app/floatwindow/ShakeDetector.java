/*
 * Watches the accelerometer and, after seven strong readings, rebuilds the manager's floating
 * window if it was suppressed. The constructor registers the listener at once. Readings are
 * processed at most once per 50 ms, each compared with the previous one, and counted when the
 * scaled change is large enough. The callback must be FloatWindowManager's SensorCallback. Its
 * outer manager gets new window parameters, a close window, a root layout and an icon, and the
 * icon is revealed later by a ShowEntranceTask.
 */
package app.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.SdkHelper;
import ui.splash.SplashImageHolder;

public class ShakeDetector implements SensorEventListener {
    public Context context;
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Time of the last processed reading. Starting at 0 lets the first reading through.
     */
    public long lastUpdate;
    /**
     * Counts strong readings and resets only on reaching 7, so the seven need not be consecutive.
     */
    public int shakeCount = 0;
    /**
     * The previous reading starts at 0 on every axis.
     */
    public float lastX;
    public float lastY;
    public float lastZ;
    public ShakeListener callback;

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long timeDelta = now - lastUpdate;
        // Readings within 50 ms of the last processed one are dropped and do not update the
        // baseline.
        if (timeDelta < 50L) {
            return;
        }

        lastUpdate = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        double acceleration = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // speed is the change magnitude × 200, so the 3000 threshold means a change of 15. For
        // example, deltas (10, 10, 5) give sqrt(225) = 15, which counts.
        double speed = acceleration / 50 * 10000.0;

        // Because of &&, shakeCount grows only on readings that pass the threshold.
        if (speed >= 3000 && ++shakeCount == 7) {
            if (callback != null) {
                // the listener is the manager's shake callback; show the float window again on its owner
                FloatWindowManager mgr = ((FloatWindowManager.SensorCallback) callback).outer;
                // Nothing is rebuilt unless the manager is suppressed, but the count resets either
                // way.
                if (mgr.suppressed) {
                    mgr.edgeSide = 1;
                    mgr.windowManager = (WindowManager) mgr.context.getSystemService(Context.WINDOW_SERVICE);
                    mgr.display = mgr.windowManager.getDefaultDisplay();

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    mgr.windowParams = params;
                    params.gravity = Gravity.LEFT;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

                    mgr.createCloseWindow();
                    // Pending tasks and animations are cleared before the new root view is built
                    // and added.
                    mgr.removeScheduledTasks();
                    mgr.cancelAnimations();
                    // Clearing the flag makes later shakes leave the rebuilt window alone.
                    mgr.suppressed = false;

                    mgr.rootLayout = new RelativeLayout(mgr.context);
                    mgr.rootLayout.setId(SdkHelper.getViewIdentifier(mgr.context, "bd_float_ball"));
                    SplashImageHolder.imageView = new ImageView(mgr.context);
                    mgr.rootLayout.setOnTouchListener(mgr.touchListener);
                    mgr.rootLayout.setOnLongClickListener(mgr.longClickListener);
                    mgr.setIdleIcon();
                    // The icon is added hidden; ShowEntranceTask, posted 800 ms later, takes over
                    // from there.
                    SplashImageHolder.imageView.setVisibility(View.INVISIBLE);
                    mgr.rootLayout.addView(SplashImageHolder.imageView, mgr.iconParams);

                    mgr.windowManager.addView(mgr.rootLayout, mgr.windowParams);

                    if (SplashImageHolder.imageView != null) {
                        FloatWindowManager.ShowEntranceTask task = mgr.new ShowEntranceTask();
                        mgr.handler.postDelayed(task, 800L);
                    }
                }
            }

            shakeCount = 0;
        }
    }

    public ShakeDetector(Context context, ShakeListener callback) {
        this.context = context;
        this.callback = callback;
        registerSensor();
    }

    /**
     * Without a sensor service or an accelerometer, nothing is registered and shakes are never
     * reported.
     */
    public final void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
