package code.motion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MotionDetectionTest {

	@Test
	public void countsTheLumaPixelsThatChangedSinceThePreviousFrame() {
		MotionDetection md = new MotionDetection(8, 4, null);
		byte[] frame = new byte[8 * 4 * 3 / 2];
		assertEquals(0, md.getDetection(frame));
		assertEquals(0, md.getDetection(frame));
		// The camera hands the same buffer again: a block of 6 pixels changes by more than the step.
		for (int i = 0; i < 6; i++) frame[i] = (byte) 200;
		frame[31] = 10;
		// The chroma after the luma plane does not count.
		frame[40] = (byte) 200;
		assertEquals(6, md.getDetection(frame));
		assertEquals(0, md.getDetection(frame));
	}
}
