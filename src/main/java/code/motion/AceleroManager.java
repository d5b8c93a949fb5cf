package code.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer and tells whether the phone has moved in about the last second.
 */
public class AceleroManager implements SensorEventListener {
	// Change of acceleration, in m/s2 on any axis, that counts as movement.
	private static final float PASO = 0.5f;
	private static final long DURACION = 1000;
	private float[] ultimo;
	private long ultimoMovimiento = -1;

	public AceleroManager(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor acelerometro = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (acelerometro != null) {
			sm.registerListener(this, acelerometro, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public boolean hayMovimiento() {
		return ultimoMovimiento >= 0 && SystemClock.uptimeMillis() - ultimoMovimiento < DURACION;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (ultimo != null) {
			for (int i = 0; i < 3; i++) {
				if (Math.abs(event.values[i] - ultimo[i]) > PASO) ultimoMovimiento = SystemClock.uptimeMillis();
			}
		}
		ultimo = event.values.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
