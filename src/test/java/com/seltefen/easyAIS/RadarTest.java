package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisreceiver.NmeaFeed;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The own ship (sample RMC: 22°54.0' S 43°10.0' W, COG 90) is drawn at the centre (240, 400) of a 480 x 800 surface,
 * 70 pixels a ring, 1 nm a ring. Target 710000001 is 0.6' north and 1' east: 0.6 nm up, 0.9212 nm (cos 22.9°) right.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {
	/**
	 * The bitmap matches the frame that getSurfaceFrame reports.
	 */
	final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
	// the host's part: a surface with a frame and a canvas
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {SurfaceHolder.class}, (proxy, m, args) -> m.getName().equals("lockCanvas") ? canvas
					: m.getName().equals("getSurfaceFrame") ? new Rect(0, 0, 480, 800) : null);

	/** Creates the radar's surface and waits until the text is drawn */
	DrawAisMap surface(AisMapActivity radar, String text) throws Exception {
		DrawAisMap draw = (DrawAisMap) ((ViewGroup) radar.findViewById(android.R.id.content)).getChildAt(0);
		// drawn() then sees only what this surface draws.
		shadowOf(canvas).resetCanvasHistory();
		draw.surfaceCreated(holder);
		Host.waitFor(() -> drawn(text));
		return draw;
	}

	boolean drawn(String text) {
		ShadowCanvas c = shadowOf(canvas);
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent e = c.getDrawnTextEvent(i);
			if (e != null && e.text.equals(text)) return true;
		}
		return false;
	}

	/** Waits for the vector drawn from the own ship's tip, by the centre, and returns where it points, clockwise from up */
	double ownVector() throws InterruptedException {
		final ShadowCanvas.LinePaintHistoryEvent[] vector = new ShadowCanvas.LinePaintHistoryEvent[1];
		Host.waitFor(() -> {
			ShadowCanvas c = shadowOf(canvas);
			for (int i = 0; i < c.getLinePaintHistoryCount() && vector[0] == null; i++) {
				ShadowCanvas.LinePaintHistoryEvent e = c.getDrawnLine(i);
				// The ship's tip lies within 20 px of the centre.
				if (Math.hypot(e.startX - 240, e.startY - 400) <= 20) vector[0] = e;
			}
			return vector[0] != null;
		});
		ShadowCanvas.LinePaintHistoryEvent e = vector[0];
		// Screen y grows downward, so atan2(dx, -dy) is clockwise from up: a line going right
		// gives 90.
		return (Math.toDegrees(Math.atan2(e.stopX - e.startX, e.startY - e.stopY)) + 360) % 360;
	}

	void tap(DrawAisMap draw, int x, int y) throws InterruptedException {
		Thread.sleep(550); // DrawAisMap takes one tap in 500 ms
		draw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// on Android the view's own holder is the one that the thread draws under and a touch waits for
		synchronized (holder) {
			draw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Taps (x, y) and returns the MMSI of the full info that opens */
	int tapTarget(DrawAisMap draw, int x, int y) throws Exception {
		tap(draw, x, y);
		// Full info opens only after the drawing thread has ended.
		Host.waitFor(() -> !draw.getThread().isAlive());
		return Host.started(AisFullInfoActivity.class).getBundleExtra("AISBUNDLE").getInt("MMSI");
	}

	@Test
	public void targetIsDrawnWhereATapOpensItAndZoomButtonsScale() throws Exception {
		final TCPService s = Host.service();
		try (NmeaFeed feed = Host.feed(Host.sample())) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Robolectric records the start instead of running it, so the test passes on the
			// intent.
			s.onStartCommand(shadowOf(Host.app()).getNextStartedService(), 0, 1);
			main.findViewById(R.id.startbutton).performClick();
			// COG 900 is 90.0°, in tenths.
			Host.waitFor(() -> s.getAisObjects().size() == 3 && s.getSelf().getCog() == 900);
			ActivityController<AisMapActivity> c = Robolectric.buildActivity(AisMapActivity.class,
					Host.started(AisMapActivity.class)).setup();
			// 0.9212 nm × 70 ≈ 64 px right, 0.6 nm × 70 = 42 px up.
			assertEquals(710000001, tapTarget(surface(c.get(), "ALPHA STAR"), 240 + 64, 400 - 42));

			// back from the full info, the radar draws again
			c.pause().stop().restart().start().resume();
			DrawAisMap draw = surface(c.get(), "ALPHA STAR");
			tap(draw, 50, 50);
			// Top-left halves the scale from 1 to 0.5, and top-right brings it back.
			Host.waitFor(() -> draw.getThread().getScale() == 0.5f);
			tap(draw, 430, 50);
			Host.waitFor(() -> draw.getThread().getScale() == 1f);
			tap(draw, 50, 50);
			Host.waitFor(() -> draw.getThread().getScale() == 0.5f);
			// the zoom is kept for the next visit
			c.pause();
			// Saved by onPause and read by a new radar.
			assertEquals(0.5f, Robolectric.buildActivity(AisMapActivity.class).setup().get().getSettings().get("ScaleNm"));
		}
	}

	/** The radar as MainActivity opens it, after the service took in the lines */
	AisMapActivity radar(TCPService s, String... lines) throws Exception {
		Host.receive(s, lines);
		return Robolectric.buildActivity(AisMapActivity.class).setup().get();
	}

	@Test
	public void courseUpKmRingsAndSarts() throws Exception {
		TCPService s = Host.service();
		String[] ownShipAndA = {Host.line(0), Host.line(2), Host.line(4), Host.line(5)};

		// Course-up turns the map by the own COG 90: 0.6 nm ahead becomes left, 0.92 nm right becomes ahead,
		// and the own ship points up
		Host.prefs().edit().putString("Orientation", "CourseUp").commit();
		DrawAisMap draw = surface(radar(s, ownShipAndA), "ALPHA STAR");
		assertEquals(0, ownVector(), 0.5);
		// Turned by -90: 64 px right becomes 64 up, 42 up becomes 42 left.
		assertEquals(710000001, tapTarget(draw, 240 - 42, 400 - 64));

		// North-up: the own ship points along its COG 90; km: 1.852 km a nm, 1 km a ring
		Host.prefs().edit().putString("Orientation", "NorthUp").putString("distanceUnit", "km").commit();
		draw = surface(radar(s, ownShipAndA), "ALPHA STAR");
		assertEquals(90, ownVector(), 0.5);
		assertTrue(drawn("1.00 km"));
		// 1 km a ring: 0.9212 × 1.852 × 70 ≈ 119 px right, 0.6 × 1.852 × 70 ≈ 78 px up.
		assertEquals(710000001, tapTarget(draw, 240 + 119, 400 - 78));

		// the SART (status 14) is red, the test SART (15) green, 0.5 nm south, labelled by MMSI
		Host.prefs().edit().putString("distanceUnit", "nm").commit();
		// The test SART is labelled by its MMSI, so the wait is for that text.
		draw = surface(radar(s, Host.line(0), Host.line(7), Host.TEST_SART), "970012346");
		assertTrue(drawn("970012345"));
		assertEquals(Color.RED, ReceptionTest.find(s, 970012345).getColor());
		assertEquals(Color.GREEN, ReceptionTest.find(s, 970012346).getColor());
		// 0.5 nm × 70 = 35 px below the centre.
		assertEquals(970012345, tapTarget(draw, 240, 400 + 35));
	}
}
