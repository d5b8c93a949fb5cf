// Stand-in for the host's missing part: Robolectric's YuvImage.compressToJpeg writes nothing, so
// this shadow encodes the NV21 frame as a JPEG with the JDK's javax.imageio. robolectric.properties
// puts it in force in every Robolectric run.
package code.motion;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
	@RealObject
	private YuvImage real;

	@Implementation
	protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
		byte[] yuv = real.getYuvData();
		int w = real.getWidth(), h = real.getHeight();
		BufferedImage img = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = rect.top; y < rect.bottom; y++) {
			for (int x = rect.left; x < rect.right; x++) {
				int vu = w * h + (y / 2) * w + (x & ~1);
				float l = yuv[y * w + x] & 0xFF, v = (yuv[vu] & 0xFF) - 128, u = (yuv[vu + 1] & 0xFF) - 128;
				img.setRGB(x - rect.left, y - rect.top, channel(l + 1.402f * v) << 16
						| channel(l - 0.344f * u - 0.714f * v) << 8 | channel(l + 1.772f * u));
			}
		}
		try {
			return ImageIO.write(img, "jpg", stream);
		} catch (IOException e) {
			return false;
		}
	}

	private static int channel(float c) {
		return Math.max(0, Math.min(255, Math.round(c)));
	}
}
