/*
 * Robolectric tests of how TCPService turns received lines into targets and the own ship. They
 * cover the full sample, a second position report, parts arriving out of order, an RMC without a
 * fix, and the last position saved when the connection ends.
 */
package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aisreceiver.NmeaFeed;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceptionTest {
	/**
	 * Searches the service's list linearly and returns null when no target has that MMSI, so a
	 * test that dereferences the result fails with an exception.
	 */
	static AISObject find(TCPService s, int mmsi) {
		for (AISObject ao : s.getAisObjects()) {
			if (ao.getMMSI() == mmsi) return ao;
		}
		return null;
	}

	@Test
	public void feedBecomesTargetsAndOwnShip() throws Exception {
		final TCPService s = Host.service();
		try (NmeaFeed feed = Host.feed(Host.sample())) {
			s.onStartCommand(new Intent(Host.app(), TCPService.class), 0, 1);
			s.startThread();
			// Waits for BRAVO's name as well as the count, so its name has been taken in and not
			// just its position.
			Host.waitFor(() -> s.getAisObjects().size() == 3 && find(s, 710000002).getName().equals("BRAVO"));
		}
		AISObject a = find(s, 710000001);
		assertEquals("ALPHA STAR", a.getName());
		assertEquals(-22.89, Math.toDegrees(a.getLat()), 1e-6); // 22°53.4' S
		assertEquals(-43.15, Math.toDegrees(a.getLon()), 1e-6); // 43°9.0' W
		// Course and speed are kept in tenths: 450 is 45.0° and 105 is 10.5 kn.
		assertEquals(450, a.getCog());
		assertEquals(105, a.getSog());
		AISObject b = find(s, 710000002);
		assertEquals(-22 - 55 / 60.0, Math.toDegrees(b.getLat()), 1e-6);
		assertEquals(-43 - 11 / 60.0, Math.toDegrees(b.getLon()), 1e-6);
		assertEquals(2700, b.getCog());
		assertEquals(62, b.getSog());
		assertTrue(find(s, 970012345).isSart());
		AISObject self = s.getSelf();
		assertEquals(-22.9, Math.toDegrees(self.getLat()), 1e-6);
		assertEquals(-43 - 10 / 60.0, Math.toDegrees(self.getLon()), 1e-6);
		// RMC values of 90° and 5 kn become 900 and 50 through Math.round(value * 10).
		assertEquals(900, self.getCog());
		assertEquals(50, self.getSog());
	}

	@Test
	public void secondReportUpdatesTheTarget() throws Exception {
		TCPService s = Host.service();
		Host.receive(s, Host.line(2), Host.A_SECOND);
		// The same MMSI updates the existing target instead of adding a second one.
		assertEquals(1, s.getAisObjects().size());
		assertEquals(120, find(s, 710000001).getSog());
		assertEquals(500, find(s, 710000001).getCog());
	}

	@Test
	public void partOutOfOrderIsDropped() throws Exception {
		TCPService s = Host.service();
		Host.receive(s, Host.line(2), Host.line(5), Host.line(4));
		// The name keeps its default, the empty string.
		assertEquals("", find(s, 710000001).getName());
	}

	@Test
	public void lineWithEmptyFieldsDoesNoHarm() throws Exception {
		TCPService s = Host.service();
		Host.receive(s, Host.line(0), Host.RMC_NO_FIX, Host.line(2));
		assertEquals(-22.9, Math.toDegrees(s.getSelf().getLat()), 1e-6);
		// The own ship keeps its earlier fix, and the AIS line after the empty RMC is still taken
		// in.
		assertEquals(1, s.getAisObjects().size());
	}

	@Test
	public void lastPositionIsSavedWhenTheConnectionEnds() throws Exception {
		final TCPService s = Host.service();
		try (NmeaFeed feed = Host.feed(Host.line(0))) {
			s.connect();
			s.startThread();
			Host.waitFor(() -> s.getStGPRMC() != null);
		}
		Host.waitFor(() -> !s.connected());
		// Saved as floats in degrees: 43°10' W is -43.16667.
		assertEquals(-22.9f, Host.prefs().getFloat("lastKnownLat", 0), 1e-5);
		assertEquals(-43.16667f, Host.prefs().getFloat("lastKnownLon", 0), 1e-5);
	}
}
