/*
 * Robolectric tests of the screens fed by the own ship, and of the alarms. They cover the
 * instrument monitor in both position and speed units, the phone's location used when no RMC
 * arrives, the SART and no-GPS dialogs, and help opened from the target list menu. Each test gets
 * NMEA lines into a TCPService through Host, then builds the activity and polls its views, or
 * takes the intent that the service or an activity started.
 */
package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisreceiver.NmeaFeed;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorAndAlarmsTest {
	/** The monitor's COG, SOG, latitude, longitude and satellites, once shown */
	static String monitor() throws Exception {
		final Activity m = Robolectric.buildActivity(InstrMonActivity.class).setup().get();
		final int[] ids = {R.id.aisInfoValue1, R.id.aisInfoValue2, R.id.aisInfoValue3, R.id.aisInfoValue4, R.id.aisInfoValue5};
		final StringBuilder shown = new StringBuilder();
		Host.waitFor(() -> {
			shown.setLength(0);
			for (int id : ids) shown.append(((TextView) m.findViewById(id)).getText()).append('|');
			// Ends only once all five fields have text. An empty field in the middle or at the end
			// leaves "||", and an empty first field leaves a leading "|".
			return shown.indexOf("||") < 0 && !shown.toString().startsWith("|");
		});
		return shown.toString();
	}

	@Test
	public void monitorShowsTheOwnShipFromRmcAndGsvInItsUnits() throws Exception {
		Host.receive(Host.service(), Host.line(0), Host.line(1));
		// 22°54.0' S shows as Android's Location.convert rounds 53' 59.99999"
		assertEquals("90°|5.0 kn|-22° 53' 60\"|-43° 10' 0\"|8|", monitor());
		// A new monitor is built after the change. It shows 5.0 kn × 1.852 = 9.26 as 9.3 km/h, and
		// 43°10' as -43.1667.
		Host.prefs().edit().putString("positionUnit", "DD").putString("speedUnit", "km/h").commit();
		assertEquals("90°|9.3 km/h|-22.9000|-43.1667|8|", monitor());
	}

	@Test
	public void phoneLocationReachesTheOwnShipAndTheMonitorWithoutRmc() throws Exception {
		// With locServ on and the GPS provider enabled, the simulated fix is the position the
		// service gets, as the line received carries no RMC.
		Host.prefs().edit().putBoolean("locServ", true).putString("positionUnit", "DD").commit();
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TCPService s = Host.service();
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(-22.95);
		loc.setLongitude(-43.2);
		shadowOf(lm).simulateLocation(loc);
		Host.receive(s, Host.line(2));
		assertEquals(-22.95, Math.toDegrees(s.getSelf().getLat()), 1e-6);
		assertEquals(-43.2, Math.toDegrees(s.getSelf().getLon()), 1e-6);
		String[] shown = monitorPosition().split("\\|");
		assertEquals("-22.9500", shown[0]);
		assertEquals("-43.2000", shown[1]);
	}

	static String monitorPosition() throws Exception {
		final Activity m = Robolectric.buildActivity(InstrMonActivity.class).setup().get();
		final TextView lat = (TextView) m.findViewById(R.id.aisInfoValue3);
		// Waits only for the latitude; the longitude is read at the same moment.
		Host.waitFor(() -> lat.getText().length() > 0);
		return lat.getText() + "|" + ((TextView) m.findViewById(R.id.aisInfoValue4)).getText();
	}

	@Test
	public void sartMessageBringsUpTheAlarm() throws Exception {
		Host.receive(Host.service(), Host.line(8));
		// Host.started skips any other activity that the feed started before the SART dialog.
		Robolectric.buildActivity(SartDialog.class, Host.started(SartDialog.class)).setup();
		ShadowAlertDialog alarm = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("SART ACTIVE", alarm.getTitle());
		assertTrue(alarm.getMessage().toString().startsWith("MMSI: 970012345"));
	}

	/** Streams the lines until an activity is started or the time is up; TCPService waits 10 s for an RMC */
	static Intent stream(long ms, String... lines) throws Exception {
		final TCPService s = Host.service();
		// A one-element array lets the lambda store the intent it polls for.
		final Intent[] started = new Intent[1];
		try (NmeaFeed feed = Host.feed(lines)) {
			s.connect();
			s.startThread();
			final long end = System.currentTimeMillis() + ms;
			// getNextStartedActivity removes the intent it returns, so the first activity started
			// is kept and returned. Null means none was started within ms.
			Host.waitFor(() -> (started[0] = shadowOf(Host.app()).getNextStartedActivity()) != null
					|| System.currentTimeMillis() > end);
		}
		return started[0];
	}

	@Test
	public void noRmcFor10sBringsUpTheNoGpsAlarmRmcDoesNot() throws Exception {
		// 11 s outlasts the 10 s wait, so a stream that brings an RMC must start no activity at
		// all.
		assertNull(stream(11000, Host.line(0), Host.line(2)));
		Intent alarm = stream(14000, Host.line(2), Host.line(3));
		assertEquals(NoGpsDialog.class.getName(), alarm.getComponent().getClassName());
		Robolectric.buildActivity(NoGpsDialog.class, alarm).setup();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("No valid location found in NMEA messages for 10 seconds."));
	}

	@Test
	public void helpOpensFromTheMenuAndShowsItsText() throws Exception {
		Host.service();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.startNewActivity(2);
		Intent listIntent = Host.started(TargetListActivity.class);
		Activity list = Robolectric.buildActivity(TargetListActivity.class, listIntent).setup().get();
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(R.id.menu_help));
		// Hands the list's result to the main activity, as returning to it would. The main
		// activity then starts HelpActivity.
		shadowOf(main).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Activity help = Robolectric.buildActivity(HelpActivity.class, Host.started(HelpActivity.class)).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		help.getWindow().getDecorView().findViewsWithText(found, help.getString(R.string.tvAisHelp2), View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view carries the help text.
		assertEquals(1, found.size());
	}
}
