/*
 * Robolectric tests of the settings screens. They cover connecting from the TCP settings, refusing
 * a bad port and reconnecting to the saved receiver. They also check that map and unit choices are
 * saved on back and then used by the radar, the target colours and the target list, and that a
 * target not heard for a set time is dropped.
 */
package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisreceiver.NmeaFeed;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void connectUsesTheTypedAddressAPortNotANumberIsRefusedALostConnectionIsTakenUpAgain() throws Exception {
		final TCPService s = Host.service();
		final AtomicBoolean refused = new AtomicBoolean();
		// compareAndSet from false turns the flag true on the first IOException message, after
		// which it stays true.
		s.registerListener(msg -> refused.compareAndSet(false, msg.equals("IOException")));
		try (NmeaFeed feed = Host.feed(Host.sample())) {
			// Host.feed saves the port of each feed it makes, so this closed feed overwrites the
			// working port in the preferences.
			Host.feed().close(); // the saved port has no receiver: the first try is refused
			s.onStartCommand(new Intent(Host.app(), TCPService.class), 0, 1);
			final TcpSettingsActivity tcp = Robolectric.buildActivity(TcpSettingsActivity.class).setup().get();
			Host.waitFor(() -> refused.get() && !s.connected());

			((EditText) tcp.findViewById(R.id.etSettingsIP)).setText("127.0.0.1");
			((EditText) tcp.findViewById(R.id.etSettingsPort)).setText(Integer.toString(feed.getPort()));
			tcp.findViewById(R.id.buttonConnect).performClick();
			final TextView raw = (TextView) tcp.findViewById(R.id.textViewRaw);
			final String line = Host.line(2);
			Host.waitFor(() -> raw.getText().toString().contains(line));

			((EditText) tcp.findViewById(R.id.etSettingsPort)).setText("51o1");
			tcp.findViewById(R.id.buttonConnect).performClick();
			assertTrue(raw.getText().toString().contains("Invalid port nummer: 51o1"));
			// The refused port leaves the saved one unchanged; the saved port was written by the
			// last good connect.
			assertEquals(feed.getPort(), Host.prefs().getInt("serverPort", 0));
		}
		// the connection lost, TCP settings opened again connect to the receiver saved
		Host.waitFor(() -> !s.connected());
		// The new feed saves its own port, and the TCP settings screen connects to it on opening
		// without a click.
		try (NmeaFeed feed = Host.feed(Host.sample())) {
			final TextView raw = (TextView) Robolectric.buildActivity(TcpSettingsActivity.class).setup().get()
					.findViewById(R.id.textViewRaw);
			final String line = Host.line(3);
			Host.waitFor(() -> raw.getText().toString().contains(line));
		}
	}

	static Activity open(ListView settings, int item, Class<? extends Activity> screen) {
		// Clicking an item starts its screen, and the started intent is then built into the
		// activity.
		shadowOf(settings).performItemClick(item);
		return Robolectric.buildActivity(screen, Host.started(screen)).setup().get();
	}

	static void slide(MapSettingsActivity map, int id, int progress) {
		SeekBar bar = (SeekBar) map.findViewById(id);
		bar.setProgress(progress);
		// setProgress does not call the release callback, so it is called directly, as lifting the
		// finger would.
		map.onStopTrackingTouch(bar);
	}

	@Test
	public void mapAndUnitSettingsAreSavedOnBackAndUsed() throws Exception {
		TCPService s = Host.service();
		ListView settings = (ListView) Robolectric.buildActivity(SettingsActivity.class).setup().get()
				.findViewById(R.id.listViewSettings);
		open(settings, 0, TcpSettingsActivity.class);

		MapSettingsActivity map = (MapSettingsActivity) open(settings, 1, MapSettingsActivity.class);
		slide(map, R.id.sbShipSize, 15);
		slide(map, R.id.sbVelocity, 10);
		map.findViewById(R.id.radioOrientationCourseUp).performClick();
		((Spinner) map.findViewById(R.id.spinnerColor)).setSelection(2);
		map.findViewById(R.id.checkBoxShowNames).performClick();
		// Runs pending main-thread work, such as the spinner's selection callback, before back
		// saves the choices.
		shadowOf(Looper.getMainLooper()).idle();
		map.onBackPressed();

		Activity units = open(settings, 2, UnitSettingsActivity.class);
		units.findViewById(R.id.radioDistanceKM).performClick();
		units.findViewById(R.id.radioSpeedKmh).performClick();
		units.onBackPressed();

		Map<?, ?> radar = Robolectric.buildActivity(AisMapActivity.class).setup().get().getSettings();
		// The stored values are the slider progress plus an offset: 15 becomes 25, and 10 becomes
		// 15.
		assertEquals(25, radar.get("ShipSize"));
		assertEquals(15, radar.get("Velocity"));
		assertEquals("CourseUp", radar.get("Orientation"));
		assertEquals("km", radar.get("distanceUnit"));
		assertEquals(false, radar.get("ShowNames"));
		Host.receive(s, Host.line(0), Host.line(2));
		// Colour index 2, chosen on the spinner, reaches new targets as Color.GREEN.
		assertEquals(Color.GREEN, ReceptionTest.find(s, 710000001).getColor());
		ListView list = TargetListTest.list(1);
		// 0.6 nm north and 0.9212 nm east is 1.0994 nm, and × 1.852 gives 2.036 km, shown as 2.04.
		// Speed 10.5 kn × 1.852 = 19.45 km/h, shown as 19.4.
		assertEquals("2.04 km", TargetListTest.text(TargetListTest.row(list, 0), R.id.aisRowInfoValue2));
		assertEquals("19.4 km/h", TargetListTest.text(TargetListTest.row(list, 0), R.id.aisRowInfoValue3));
	}

	@Test
	public void targetNotHeardForPersistanceMinutesIsGone() throws Exception {
		MapSettingsActivity map = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
		slide(map, R.id.sbPersistance, 4); // 10 minutes
		map.onBackPressed();
		TCPService s = Host.service();
		Host.receive(s, Host.line(2));
		// ShadowSystemClock moves the elapsed-realtime clock that lastUpdate is taken from. 8
		// minutes stays within the 10.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(8));
		Host.receive(s, Host.line(3));
		// Both targets are kept, since the first is only 8 minutes old.
		assertEquals(2, s.getAisObjects().size());
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		// The first target is now 11 minutes old and the second 3, so 710000002 is the one at the
		// top of the list.
		ListView list = TargetListTest.list(1);
		assertEquals("710000002", TargetListTest.text(TargetListTest.row(list, 0), R.id.aisRowInfoValue1));
	}
}
