/*
 * Drives SearchGhost3DActivity under Robolectric and checks what a user would see and hear. A test
 * starts the activity, grants a fed microphone first where it needs sound, and hands SurfView a
 * bitmap-backed display. It then waits for posted frames and stops drawing with surfaceDestroyed
 * before reading pixels. Touches go through dispatchTouchEvent, dialogs and toasts are read from
 * Robolectric's shadows, and sounds are counted as playbacks on the view's sound pool.
 */
package rhpa.SearchGhost3D;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import java.util.Arrays;
import java.util.Random;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchGhost3DActivityTest {
	/**
	 * Background colour of the radar screen; a pixel equal to it shows that nothing was drawn
	 * there.
	 */
	static final int RADAR = 0xff0a1e14;
	BitmapDisplay display = new BitmapDisplay(480, 800);
	ActivityController<SearchGhost3DActivity> controller;
	SearchGhost3DActivity activity;
	SurfView view;

	/**
	 * setup() runs onCreate and onResume; with no permission granted yet, the activity only asks
	 * for the microphone and records nothing.
	 */
	void start() {
		controller = Robolectric.buildActivity(SearchGhost3DActivity.class).setup();
		activity = controller.get();
		view = activity.mSurfView;
	}

	/** Grants the microphone, which then hears random samples within ±amplitude (0 is silence). */
	void record(int amplitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// A fixed seed repeats the samples on every run; for amplitude 32767, nextInt(65535)-32767
		// spans -32767..32767.
		Random random = new Random(1);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i < offset + size; i++) {
					data[i] = (short)(amplitude == 0 ? 0 : random.nextInt(2 * amplitude + 1) - amplitude);
				}
				// The short sleep paces the recording thread, and returning size reports a full
				// read, so every buffer reaches the view.
				try { Thread.sleep(5); } catch (InterruptedException e) {}
				return size;
			}
		});
	}

	/** Hands the display to SurfView and creates and sizes the surface as Android would. */
	void show() {
		// Set before surfaceCreated so the frames SurfView posts are drawn into this bitmap and
		// counted.
		view.mHolder = display;
		view.surfaceCreated(display);
		view.surfaceChanged(display, PixelFormat.RGBA_8888, display.bitmap.getWidth(), display.bitmap.getHeight());
	}

	void frames(int n) throws InterruptedException {
		int end = display.frames + n;
		// Waits up to 3000 × 10 ms, 30 s, for n more posted frames, and fails if they never come.
		for (int i = 0; i < 3000 && display.frames < end; i++) Thread.sleep(10);
		assertTrue(display.frames >= end);
	}

	int pixel(int x, int y) {
		synchronized (display) {
			return display.bitmap.getPixel(x, y);
		}
	}

	static boolean red(int p) {
		return Color.red(p) > 180 && Color.green(p) < 120;
	}

	static boolean green(int p) {
		return Color.green(p) > Color.red(p) + 60;
	}

	boolean touch(int action, int x, int y) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void touch(int x, int y) {
		assertTrue(touch(MotionEvent.ACTION_DOWN, x, y));
	}

	void assertDialogClosesWithOk(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@After
	public void leave() {
		// Only a test that showed the surface has a drawing thread to stop; pausing the activity
		// then stops and joins any recorder thread.
		if (view != null && view.mThread != null) view.surfaceDestroyed(display);
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void startsFullScreenAsksForTheMicrophoneAndRecordsOnlyWhileInFront() {
		start();
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(activity, view.m_SearchGhost3DActivity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertNull(activity.mRecord);

		record(0);
		// Granting alone is not enough, because the recorder is made in onResume, so the activity
		// has to pass through it again.
		controller.pause().resume();
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, activity.mRecord.getRecordingState());
		Thread recording = activity.mRecordThread;
		controller.pause();
		assertNull(activity.mRecord);
		assertFalse(recording.isAlive());
	}

	@Test
	public void sweepDrawsScaledFramesTicksOnceASweepAndStopsWithTheSurface() throws Exception {
		// 720x1200 is 1.5 times 480x800, so design coordinates scale by 1.5, e.g. 214 to 321 and
		// 260 to 390.
		display = new BitmapDisplay(720, 1200);
		start();
		// Starting three steps before the end lets the sweep wrap during the awaited frames, so
		// the tick sound plays exactly once.
		view.m_timer = SurfView.selectsize - 3;
		show();
		frames(4);
		view.surfaceDestroyed(display);
		assertFalse(view.mThread.isAlive());
		assertEquals(1, shadowOf(view.pool).getResourcePlaybacks(R.raw.ddok).size());
		// zoomz is 1.5: the background fills the surface, the ring grows from (321,390), the marker
		// stands at sensitivity 4.
		assertEquals(RADAR, pixel(715, 1195));
		assertTrue(green(pixel(321, 390)));
		assertTrue(red(pixel(466, 65)));
	}

	@Test
	public void microphoneReachesTheMeterTheWaveDisplayAndTheAbnormalGraph() throws Exception {
		record(32767);
		start();
		show();
		frames(40);
		view.surfaceDestroyed(display);
		int level = view.mCalculateGhost.getSeldb(1);
		assertTrue(level > 80);
		assertNotEquals(RADAR, pixel(443, 436 - 5));
		// The meter rises 2 pixels per dB from y=436: just above its base is drawn, just above the
		// bar's top is background.
		assertEquals(RADAR, pixel(443, 436 - 2 * level - 5));
		assertTrue(green(pixel(101, 520)));
		assertTrue(green(pixel(23 + 2 * 35, 645)));
	}

	@Test
	public void loudIrregularSoundMakesGhostsByLevelAndSilenceNone() throws Exception {
		record(32767);
		start();
		show();
		for (int i = 0; i < 1000 && view.arGhost.isEmpty(); i++) Thread.sleep(10);
		view.surfaceDestroyed(display);
		// A louder sound puts the ghost nearer the centre: level 90 gives distance 1 - 90/100 =
		// 0.1.
		assertEquals(1 - view.mCalculateGhost.getSeldb(1) / 100.0, view.arGhost.get(0).m_distance, 0.02);
		controller.pause().stop().destroy();

		record(0);
		start();
		show();
		frames(60);
		assertTrue(view.arGhost.isEmpty());
	}

	@Test
	public void abnormalRunsMakeAtMostOneGhostAFrameAndTheOldestGoesOnceFaded() {
		start();
		// Marks nine slots as abnormal, one run for MakeCreateGhost to turn into a ghost.
		Arrays.fill(view.countdbid, 0, 9, 1);
		view.MakeCreateGhost();
		assertEquals(1, view.arGhost.size());
		view.MakeCreateGhost();
		view.MakeCreateGhost();
		assertEquals(2, view.arGhost.size());

		view.sensitivity = 5;
		Ghost oldest = view.arGhost.get(0);
		oldest.strength(10);
		// With sensitivity 5 and the oldest ghost still visible, the oldest is kept; once its
		// strength is back at 0, the next call removes it and leaves one ghost.
		view.MakeCreateGhost();
		assertSame(oldest, view.arGhost.get(0));
		oldest.strength(-10);
		view.MakeCreateGhost();
		assertEquals(1, view.arGhost.size());
		assertFalse(view.arGhost.contains(oldest));
	}

	@Test
	public void compassTurnsTheGhostsThatGlowAsTheSweepCrossesThem() throws Exception {
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(orientation);
		start();
		// Azimuth 90 turns a ghost at angle 0 to 0 - 90 = -90 degrees; with radius 108*0.5 = 54, x
		// = 214 + 54*sin(-90°) = 160 and y = 260 - 54*cos(-90°) = 260.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] {90, 0, 0}).build());

		// One run of abnormal waves keeps one ghost, at half the radar's radius due north.
		Arrays.fill(view.countdbid, 100, 104, 1);
		Ghost ghost = Ghost.Create(0.5, 0);
		view.arGhost.add(ghost);
		view.m_timer = 40;
		show();
		// Waits up to 1000 × 5 ms for the sweep to brighten the ghost to full alpha.
		for (int i = 0; i < 1000 && ghost.m_strength < 255; i++) Thread.sleep(5);
		view.surfaceDestroyed(display);
		assertTrue(ghost.m_strength >= 240);
		assertTrue(red(pixel(214 - 54, 260)));
		assertFalse(red(pixel(214, 260 - 54)));
	}

	@Test
	public void sensitivityButtonsClickSetTheLevelAndMoveTheMarker() throws Exception {
		start();
		// The buttons along y=40 at x 420, 340 and 260 set sensitivity 5, 4 and 3, and each click
		// plays the click sound.
		touch(420, 40);
		assertEquals(5, view.sensitivity);
		touch(340, 40);
		assertEquals(4, view.sensitivity);
		assertNull(ShadowToast.getLatestToast());
		touch(260, 40);
		assertEquals(3, view.sensitivity);
		assertEquals("A high sensitivity is a less precise.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, shadowOf(view.pool).getResourcePlaybacks(R.raw.click).size());
		touch(100, 40);
		assertDialogClosesWithOk("Select sensitivity");

		show();
		frames(2);
		view.surfaceDestroyed(display);
		assertTrue(red(pixel(232, 43)));
	}

	@Test
	public void radarWaveAndAbnormalGraphOpenTheirExplanations() {
		start();
		// y=300, 500 and 650 fall in the radar, the wave display and the abnormal graph, and each
		// opens its own explanation.
		touch(200, 300);
		assertDialogClosesWithOk("Ghost Radar");
		touch(200, 500);
		assertDialogClosesWithOk("Frequency spectrum analysis");
		touch(200, 650);
		assertDialogClosesWithOk("Abnormal Frequency");
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanDeviceGetsKoreanTexts() {
		start();
		touch(200, 300);
		assertDialogClosesWithOk("유령 레이더");
		touch(260, 40);
		assertEquals("감도가 높으면 정확도가 떨어집니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touchesOutsideEveryAreaOrOtherThanDownChangeNothing() {
		start();
		touch(200, 5);
		// Only ACTION_DOWN acts, so an up on a button is not consumed.
		assertFalse(touch(MotionEvent.ACTION_UP, 260, 40));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(4, view.sensitivity);
		assertTrue(shadowOf(view.pool).getResourcePlaybacks(R.raw.click).isEmpty());
	}
}
