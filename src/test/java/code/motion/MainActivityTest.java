/*
 * Drives MainActivity under Robolectric. Each test registers cameras, builds the activity and
 * invokes its surface callbacks. It then feeds made-up NV21 frames to the preview callback, events
 * to the accelerometer listeners, and clicks to menus and dialog buttons. Afterwards it checks the
 * views, the "prf" preferences, the tones played and the files in MDimgs. The frame helper makes
 * the count of changed luma pixels exact.
 */
package code.motion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavo.chartview.ChartView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity, driven as the host and the devices drive it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	// The smallest preview size of the camera stand-in, the one the app picks.
	private static final int W = 320, H = 240;

	/**
	 * This is the preferences file that ImagenesActivity opens; the tests seed and read the keys
	 * U, BB, C and T in it.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prf", Context.MODE_PRIVATE);
	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);

	/**
	 * Cameras have to be registered before setup, which runs the activity from create to visible;
	 * the controller is returned so a test can pause and resume the activity.
	 */
	private ActivityController<MainActivity> start(int cameras) {
		for (int id = 0; id < cameras; id++) {
			ShadowCamera.addCameraInfo(id, new Camera.CameraInfo());
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView1);
		// Invoked by hand as for a newly created surface; startShowsTheScreenAndOpensTheCamera
		// checks that the preview is running afterwards.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return controller;
	}

	private MainActivity start() {
		return start(2).get();
	}

	/** A gray frame whose first {@code changed} pixels have luma 200, the rest 0. */
	private static byte[] frame(int changed) {
		// Chroma 128 is neutral, so only luma varies. Each lit pixel differs from an unlit one by
		// 200, well past the step, so frame(a) followed by frame(b) changes exactly |a - b|
		// pixels; 3000 then 9000 gives 6000.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, 0, changed, (byte) 200);
		Arrays.fill(frame, W * H, frame.length, (byte) 128);
		return frame;
	}

	private static void send(MainActivity activity, byte[] frame) {
		// mCamera is private, so reflection is needed; the shadow invokes the preview callback set
		// on that camera.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String[] photos() {
		return new File(Environment.getExternalStorageDirectory(), "MDimgs").list();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted to the main looper, such as a dialog it opens,
		// before the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog openConfig(MainActivity activity, int option) {
		// The Settings item opens a list dialog; clicking entry option there opens that entry's
		// own dialog, which is returned.
		shadowOf(activity).clickMenuItem(R.id.cnf);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsTheScreenAndOpensTheCamera() {
		MainActivity activity = start();
		assertEquals("Detector", activity.getTitle().toString());
		assertEquals("Back camera", text(activity, R.id.textView5));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		assertEquals("Alarm", menu.findItem(R.id.alarm).getTitle().toString());
		assertEquals("Photos", menu.findItem(R.id.eye).getTitle().toString());
		assertEquals("Settings", menu.findItem(R.id.cnf).getTitle().toString());
		// With no camera stored in the preferences, camera 0 is opened.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(W, camera.getParameters().getPreviewSize().width);
	}

	@Test
	public void thresholdDialogSavesANumberAndKeepsItOtherwise() {
		MainActivity activity = start();
		AlertDialog dialog = openConfig(activity, 0);
		EditText input = (EditText) shadowOf(dialog).getView();
		// 500 is the threshold field's text on a fresh start.
		assertEquals("500", input.getText().toString());
		input.setText("1234");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1234, prefs.getInt("U", 0));

		// A second activity shows the stored 1234; text that isn't a whole number leaves the
		// stored value unchanged.
		dialog = openConfig(start(), 0);
		input = (EditText) shadowOf(dialog).getView();
		assertEquals("1234", input.getText().toString());
		input.setText("12a");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1234, prefs.getInt("U", 0));

		// Info explains the threshold, and its OK goes back to the config menu.
		dialog = openConfig(activity, 0);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.umbralinfo), shadowOf(info).getMessage().toString());
		click(info, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Calibrate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void lockDialogFlipsTheLockAndSavesIt() {
		MainActivity activity = start();
		AlertDialog dialog = openConfig(activity, 1);
		// While the lock is on, the negative button is disabled; positive turns the lock off and
		// stores BB false, and then the two buttons swap roles.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("BB", true));

		dialog = openConfig(activity, 1);
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(prefs.getBoolean("BB", false));
	}

	@Test
	public void adShowsOnTheSecondMenuSelectionThenAfterFourMore() {
		MainActivity activity = start();
		int[] counts = new int[6];
		for (int i = 0; i < counts.length; i++) {
			shadowOf(activity).clickMenuItem(R.id.eye);
			// cont is recorded after each Photos click; the run 2, -1, 0, 1, 2, -1 puts the ad on
			// the second click and again four clicks after it.
			counts[i] = activity.cont;
		}
		// The ad's closing sets the count to -1.
		assertArrayEquals(new int[] { 2, -1, 0, 1, 2, -1 }, counts);
	}

	@Test
	public void framesShowTheirValueAndTheChartScalesToThePeak() {
		MainActivity activity = start();
		// The first frame always counts 0; frame(3000) after frame(0) counts 3000, and frame(9000)
		// after frame(3000) counts 6000.
		send(activity, frame(0));
		assertEquals("0", text(activity, R.id.textView3));
		send(activity, frame(3000));
		assertEquals("3000", text(activity, R.id.textView3));
		ChartView chart = (ChartView) activity.findViewById(R.id.chart_view);
		// The top label reads 5000 while the value is 3000, moves up to 6000 with the value, and
		// the bottom label stays 0.
		assertEquals("5000", ((TextView) chart.getChildAt(0)).getText().toString());
		send(activity, frame(9000));
		assertEquals("6000", text(activity, R.id.textView3));
		assertEquals("6000", ((TextView) chart.getChildAt(0)).getText().toString());
		assertEquals("0", ((TextView) chart.getChildAt(chart.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void alarmSoundsAboveTheThresholdOnlyWhileOn() {
		MainActivity activity = start();
		send(activity, frame(0));
		// 2000 changed pixels is over the default 500, but the alarm is still off.
		send(activity, frame(2000));
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

		// Tapping the row turns the alarm on and checks its checkbox.
		activity.findViewById(R.id.relativeLayout1).performClick();
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		// frame(2300) after frame(2000) changes only 300 pixels, under 500, so no tone plays; the
		// frame(0) that follows changes 2300 pixels and one beep plays.
		send(activity, frame(2300));
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		send(activity, frame(0));
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
	}

	@Test
	public void motionSavesARotatedPhoto() throws Exception {
		MainActivity activity = start();
		send(activity, frame(0));
		Thread.sleep(400);
		// The top half of the frame lights up.
		send(activity, frame(W * H / 2));
		assertEquals(1, photos().length);
		Bitmap photo = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/MDimgs/" + photos()[0]);
		// The 320x240 frame is saved with width and height swapped because of the quarter turn.
		assertEquals(H, photo.getWidth());
		assertEquals(W, photo.getHeight());
		// Turned 270 degrees, the top of the frame is on the left.
		assertTrue(Color.luminance(photo.getPixel(H / 4, W / 2)) > 0.5f);
		assertTrue(Color.luminance(photo.getPixel(3 * H / 4, W / 2)) < 0.2f);
	}

	@Test
	public void cameraRowSwitchesCameraAndTheNextStartKeepsIt() {
		MainActivity activity = start();
		activity.findViewById(R.id.relativeLayout2).performClick();
		// The tap switches to camera 1, updates the label and stores the id under C, which the
		// next start opens again.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("Front camera", text(activity, R.id.textView5));
		assertEquals(1, prefs.getInt("C", 0));

		activity = start();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("Front camera", text(activity, R.id.textView5));
	}

	@Test
	public void cameraRowIsHiddenWithOneCamera() {
		MainActivity activity = start(1).get();
		// With a single camera there is nothing to switch to, so the row is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout2).getVisibility());
	}

	@Test
	public void movementPausesDetectionUnlessLocked() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer has to exist before start, so the activity's AceleroManager can
		// register with it.
		shadowOf(sensors).addSensor(accelerometer);
		// BB false turns the lock off, so movement pauses detection.
		prefs.edit().putBoolean("BB", false).commit();
		MainActivity activity = start();
		send(activity, frame(0));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		// x jumps from 0 to 4, well over AceleroManager's 0.5 step, so movement is reported for
		// the next second.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 4, 0, 9.8f }).build());
		send(activity, frame(1000));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView2).getVisibility());
		// While moving, the warning views show and the value reads 0 even though 1000 pixels
		// changed.
		assertEquals("0", text(activity, R.id.textView3));

		// Two seconds of idle moves uptime past AceleroManager's one-second window, so the next
		// frame is measured again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		send(activity, frame(1000));
		assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals("1000", text(activity, R.id.textView3));

		// With the lock on, movement is ignored.
		prefs.edit().putBoolean("BB", true).commit();
		activity = start();
		send(activity, frame(0));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 4, 9.8f }).build());
		send(activity, frame(700));
		assertEquals(View.GONE, activity.findViewById(R.id.imageView1).getVisibility());
		assertEquals("700", text(activity, R.id.textView3));
	}

	@Test
	public void pickedToneIsPlayedKeptAndReadAtTheNextStart() {
		// Tone 0 is stored first, so the list opens with row 0 checked.
		prefs.edit().putInt("T", 0).commit();
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.alarm);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AlarmsListActivity alarms = Robolectric.buildActivity(AlarmsListActivity.class, intent).setup().get();
		ListView list = (ListView) alarms.findViewById(R.id.listView1);
		assertEquals(5, list.getCount());
		assertEquals(0, list.getCheckedItemPosition());
		// Picking row 4 plays a tone at once and sets the static index to 4.
		shadowOf(list).performItemClick(4);
		assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(4, MainActivity.actualTone);

		// The static is reset, so the next start has to read the kept index back rather than find
		// it still in memory.
		MainActivity.actualTone = 0;
		start();
		assertEquals(4, MainActivity.actualTone);
	}

	@Test
	public void photosScreenListsThePhotosAndTurnsSavingOff() throws Exception {
		ActivityController<MainActivity> controller = start(2);
		MainActivity activity = controller.get();
		for (String name : new String[] { "A.jpg", "B.jpg" }) {
			// Two 24x32 JPEGs are written straight into MDimgs, so the grid has known content.
			try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/MDimgs/" + name)) {
				Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		shadowOf(activity).clickMenuItem(R.id.eye);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The main activity is paused while the photos screen is open, as a real switch would do,
		// and resumed afterwards.
		controller.pause();
		ImagenesActivity screen = Robolectric.buildActivity(ImagenesActivity.class, intent).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gridView1);
		assertEquals(2, grid.getAdapter().getCount());
		CheckBox saving = (CheckBox) screen.findViewById(R.id.checkBox2);
		assertTrue(saving.isChecked());
		// The click clears the checkbox, which commits S as false.
		saving.performClick();

		controller.resume();
		send(activity, frame(0));
		Thread.sleep(400);
		// frame(5000) after frame(0) is a large change, yet the count stays at 2 with saving off.
		send(activity, frame(5000));
		assertEquals(2, photos().length);
	}
}
