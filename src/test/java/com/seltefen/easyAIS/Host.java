package com.seltefen.easyAIS;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import aisreceiver.NmeaFeed;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in the tests: the service as Android creates it, and the receiver stand-in on 127.0.0.1 */
class Host {
	// lines made for the tests beside stubs/sample.nmea, decoded by hand in the comments
	static final String A_SECOND = "!AIVDM,1,1,,A,1:U6uP@P1ptrNIQjqgT1u1Tt0000,0*17"; // 710000001 SOG 12.0 COG 50.0
	/**
	 * Made for the tests beside stubs/sample.nmea.
	 */
	static final String B_NO_POS = "!AIVDM,1,1,,B,B:U6uPP3wk?8mP=18D3Q3wg5j000,0*00"; // 710000002 181 / 91 degrees
	/**
	 * Status V and empty position fields.
	 */
	static final String RMC_NO_FIX = "$GPRMC,120001.00,V,,,,,,,101226,,,N*79";
	static final String TEST_SART = "!AIVDM,1,1,,A,1>M4nfgP00trIQ1jq4V>4?vt0000,0*0E"; // 970012346 status 15

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("StTcpNMEA.Settings", 0);
	}

	static String[] sample() throws Exception {
		// The path is resolved against the working directory of the test run.
		return Files.readAllLines(Paths.get("stubs/sample.nmea")).toArray(new String[0]);
	}

	static String line(int i) throws Exception {
		return sample()[i];
	}

	/** Creates TCPService as Android does for MainActivity, and hands its binder to whoever binds it */
	static TCPService service() {
		TCPService s = Robolectric.buildService(TCPService.class).create().get();
		// Every bindService to TCPService gets this instance's binder, so activities share the
		// service the test drives.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TCPService.class), s.onBind(null));
		return s;
	}

	/** The receiver stand-in, with the TCP settings pointing at it */
	static NmeaFeed feed(String... lines) throws Exception {
		NmeaFeed feed = new NmeaFeed(Arrays.asList(lines), 0, 20);
		// commit, so the service reads the new address on connect.
		prefs().edit().putString("serverIP", "127.0.0.1").putInt("serverPort", feed.getPort()).commit();
		return feed;
	}

	/** Connects the service as TcpSettingsActivity does, and stops it once the lines have been taken in */
	static void receive(final TCPService s, String... lines) throws Exception {
		final int n = lines.length;
		final AtomicInteger count = new AtomicInteger();
		s.registerListener(msg -> {
			// Only NMEA lines count; other messages such as "IOException" do not. The n-th line
			// stops the service.
			if ((msg.startsWith("!") || msg.startsWith("$")) && count.incrementAndGet() == n) s.stopRunning();
		});
		try (NmeaFeed feed = feed(lines)) {
			s.connect();
			s.startThread();
			// Waiting for the disconnect too lets the service thread finish before the feed
			// closes.
			waitFor(() -> count.get() >= n && !s.connected());
		}
	}

	/** The next activity of that class started, past those of others (the alarms that a feed brings up) */
	static Intent started(Class<?> activity) {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedActivity();
		} while (i != null && !i.getComponent().getClassName().equals(activity.getName()));
		assertNotNull(activity.getName() + " not started", i);
		return i;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 15 s at most. Idling the main looper runs work posted from other threads while waiting.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Runs what the last step posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
