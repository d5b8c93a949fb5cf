/*
 * Registers two cameras and an accelerometer, brings MainActivity up to visible and invokes its
 * surface callbacks by hand. It then turns each readable image into an NV21 frame at the camera's
 * preview size and sends it to the preview callback. Finally it drains the main looper and renders
 * the window.
 */
package code.motion;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the host's and the devices' part for MainActivity, feeds the camera the images
 * of -Dframes=DIR in name order, saves target/screen.png and prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// Facing values 0 and 1 are Camera.CameraInfo's back and front constants.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surfaceView1);
		// The holder's callbacks are invoked as a newly created surface would invoke them, before
		// the camera field is read.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// mCamera is private to MainActivity, so reflection is needed; its preview size sets the
		// size of every frame.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Without -Dframes the current directory is used; sorting Files compares their paths,
		// which gives name order.
		File[] images = new File(System.getProperty("frames", ".")).listFiles();
		Arrays.sort(images);
		for (File image : images) {
			BufferedImage picture = ImageIO.read(image);
			// ImageIO returns null for files it can't decode, so anything that isn't an image is
			// skipped.
			if (picture == null) continue;
			// A frame every 400 ms, as a slow camera gives them.
			Thread.sleep(400);
			shadowOf(camera).invokePreviewCallback(nv21(picture, size.width, size.height));
		}
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Value on screen: " + ((TextView) activity.findViewById(R.id.textView3)).getText());
		String[] photos = new File(Environment.getExternalStorageDirectory(), "MDimgs").list();
		System.out.println("Photos saved: " + photos.length + " " + Arrays.toString(photos));
	}

	/** The image scaled to w x h, as an NV21 frame (full-range YCbCr, as JPEG uses). */
	private static byte[] nv21(BufferedImage picture, int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(picture, 0, 0, w, h, null);
		// NV21 holds a w*h luma plane followed by w*h/2 bytes of interleaved V and U at half
		// resolution each way; 320x240 gives 76800 + 38400 = 115200 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
				// The byte cast keeps the low 8 bits, so luma above 127 is stored negative and
				// reads back as 128..255 once masked with 0xFF.
				frame[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
				if (x % 2 == 0 && y % 2 == 0) {
					// Chroma comes from the top-left pixel of each 2x2 block, and an even x
					// already points at that pair's V byte; for w 320, x 2, y 2 this gives 76800 +
					// 320 + 2 = 77122, with U right after it.
					int vu = w * h + y / 2 * w + x;
					frame[vu] = (byte) Math.round(128 + 0.5 * r - 0.4187 * g - 0.0813 * b);
					frame[vu + 1] = (byte) Math.round(128 - 0.1687 * r - 0.3313 * g + 0.5 * b);
				}
			}
		}
		return frame;
	}
}
