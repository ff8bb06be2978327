/*
 * Two Robolectric tests drive MainActivity's start screen. The first launches it from the
 * package's launch intent with an NmeaFeed serving the sample lines. It delivers the requested
 * TCPService start by hand, then checks that the start button yields three AIS objects and opens
 * AisMapActivity, and that the settings button opens SettingsActivity. It then checks that back,
 * pressed after settings, stops the service and drops the connection. The second checks that a
 * menu choice on the radar screen returns a result that makes MainActivity open
 * TargetListActivity.
 */
package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import aisreceiver.NmeaFeed;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void startConnectsAndOpensTheRadarSettingsOpensSettingsBackStops() throws Exception {
		final TCPService s = Host.service();
		try (NmeaFeed feed = Host.feed(Host.sample())) {
			Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
			MainActivity main = c.get();
			// Android starts the service that MainActivity asks for
			Intent started = shadowOf(Host.app()).getNextStartedService();
			assertEquals(TCPService.class.getName(), started.getComponent().getClassName());
			// Robolectric only records the start request, so onStartCommand is called here with
			// the recorded intent.
			s.onStartCommand(started, 0, 1);

			main.findViewById(R.id.startbutton).performClick();
			// Polls, since the service parses the feed off the test thread; three is the sample's
			// two vessels plus the SART.
			Host.waitFor(() -> s.getAisObjects().size() == 3);
			Host.started(AisMapActivity.class);

			main.findViewById(R.id.settingsbutton).performClick();
			Host.started(SettingsActivity.class);

			// back from the settings, back stops the connection
			c.pause().stop().restart().start().resume();
			main.onBackPressed();
			assertEquals(TCPService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
			// The stop request is only recorded, so the wait confirms the service's link to the
			// feed is closed as well.
			Host.waitFor(() -> !s.connected());
		}
	}

	@Test
	public void menuChoiceComesBackToMainAndOpensTheScreen() throws Exception {
		Host.service();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.startNewActivity(1);
		Intent radarIntent = shadowOf(Host.app()).getNextStartedActivity();
		Activity radar = Robolectric.buildActivity(AisMapActivity.class, radarIntent).setup().get();
		Menu menu = new RoboMenu(radar);
		radar.onCreateOptionsMenu(menu);
		radar.onOptionsItemSelected(menu.findItem(R.id.menu_targetlist));
		// Robolectric does not route setResult back by itself; this hands the radar's result code
		// and intent to MainActivity as if the radar had finished.
		shadowOf(main).receiveResult(radarIntent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
		Host.started(TargetListActivity.class);
	}
}
