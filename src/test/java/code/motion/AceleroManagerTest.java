/*
 * Checks AceleroManager against Robolectric's sensor service. Without an accelerometer it reports
 * no movement. With one, it reports movement only after a reading that differs from the previous
 * one by more than its step, and only for under a second after that.
 */
package code.motion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AceleroManagerTest {

	@Test
	public void movingOnlyWithinASecondOfAJolt() {
		Context context = RuntimeEnvironment.getApplication();
		// No accelerometer has been added yet, so this manager has nothing to listen to.
		assertFalse(new AceleroManager(context).hayMovimiento());

		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AceleroManager manager = new AceleroManager(context);
		// The first two readings differ by at most 0.1 on each axis; the third raises z by 1.8.
		float[][] readings = { { 0.1f, 0, 9.8f }, { 0.2f, 0.1f, 9.7f }, { 0.2f, 0.1f, 11.5f } };
		for (float[] values : readings) {
			assertFalse(manager.hayMovimiento());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		assertTrue(manager.hayMovimiento());
		// Idling the main looper advances SystemClock.uptimeMillis: 500 ms on is still inside the
		// second, while 1100 ms is past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(manager.hayMovimiento());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(manager.hayMovimiento());
	}
}
