package code.motion;

import android.app.Activity;

/**
 * Compares each NV21 preview frame with the one before it.
 */
public class MotionDetection {
	// A pixel counts as changed when its luma moves by more than this.
	private static final int PASO = 25;
	private final byte[] anterior;
	private boolean hayAnterior = false;

	public MotionDetection(int width, int height, Activity activity) {
		anterior = new byte[width * height];
	}

	/**
	 * Returns how many pixels of the luma plane changed since the previous frame; 0 for the first.
	 */
	public int getDetection(byte[] data) {
		int cambios = 0;
		if (hayAnterior) {
			for (int i = 0; i < anterior.length; i++) {
				if (Math.abs((data[i] & 0xFF) - (anterior[i] & 0xFF)) > PASO) cambios++;
			}
		}
		// The camera reuses its buffers, so the luma is copied.
		System.arraycopy(data, 0, anterior, 0, anterior.length);
		hayAnterior = true;
		return cambios;
	}
}
