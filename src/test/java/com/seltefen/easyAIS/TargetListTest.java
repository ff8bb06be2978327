/*
 * Robolectric tests of TargetListActivity and the AisFullInfoActivity it opens, fed with NMEA
 * lines through Host. Helpers build the list and wait until its header counts the expected
 * targets, render one row through the adapter, tap a row and build the full-info screen from the
 * intent it starts, and read that screen's ten text fields. The tests cover nm, kn and
 * degree-minute defaults; km, km/h and decimal-degree preferences with a position-less target
 * last; and leaving the list before the service connects.
 */
package com.seltefen.easyAIS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Own ship 22°54.0' S 43°10.0' W. Target 710000001: 0.6' N, 1' E, 1.10 nm; 710000002: 1' S, 1' W, 1.36 nm;
 * the SART 0.5' S, 0.50 nm.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetListTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The target list as MainActivity opens it, once the service's targets are shown */
	static ListView list(int count) throws Exception {
		final TargetListActivity a = Robolectric.buildActivity(TargetListActivity.class).setup().get();
		// Targets reach the list asynchronously, so this polls the header until it shows exactly
		// count; another count keeps waiting.
		Host.waitFor(() -> text(a.getWindow().getDecorView(), R.id.textView1).equals("AIS Objects found: " + count));
		return (ListView) a.findViewById(R.id.listView1);
	}

	static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row on each call.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps row i and opens the full info that it asks for */
	static Activity info(ListView list, int i) {
		// The click goes through the list's item listener; the intent it starts carries the target
		// that the info screen reads in onCreate.
		shadowOf(list).performItemClick(i);
		Intent intent = Host.started(AisFullInfoActivity.class);
		return Robolectric.buildActivity(AisFullInfoActivity.class, intent).setup().get();
	}

	static String[] values(Activity info) {
		// Slot 0 is the name, then the nine values in the order of ids, matching the asserted
		// arrays.
		String[] v = new String[10];
		int[] ids = {R.id.aisInfoName, R.id.aisInfoValue1, R.id.aisInfoValue2, R.id.aisInfoValue3, R.id.aisInfoValue4,
				R.id.aisInfoValue5, R.id.aisInfoValue6, R.id.aisInfoValue7, R.id.aisInfoValue8, R.id.aisInfoValue9};
		for (int i = 0; i < ids.length; i++) v[i] = text(info.getWindow().getDecorView(), ids[i]);
		return v;
	}

	/**
	 * Target 1 at 22.9° S: east 1' × cos 22.9° ≈ 0.92, √(0.6² + 0.92²) ≈ 1.10 nm; target 2: √(1 +
	 * 0.85) ≈ 1.36 nm. Its latitude 22°54.0' − 0.6' = 22°53.4' shows as -22° 53' 24", south
	 * negative.
	 */
	@Test
	public void listShowsSartFirstThenByDistanceAndATapShowsTheFullInfo() throws Exception {
		Host.receive(Host.service(), Host.sample());
		ListView list = list(3);
		View sart = row(list, 0);
		assertEquals("970012345", text(sart, R.id.aisSartValue1));
		assertEquals("0.50 nm", text(sart, R.id.aisSartValue2));
		View a = row(list, 1);
		assertEquals("ALPHA STAR", text(a, R.id.aisRowInfoName));
		assertEquals("710000001", text(a, R.id.aisRowInfoValue1));
		assertEquals("1.10 nm", text(a, R.id.aisRowInfoValue2));
		assertEquals("10.5 kn", text(a, R.id.aisRowInfoValue3));
		assertEquals("45.0\u00B0", text(a, R.id.aisRowInfoValue4));
		assertEquals("BRAVO", text(row(list, 2), R.id.aisRowInfoName));
		assertEquals("1.36 nm", text(row(list, 2), R.id.aisRowInfoValue2));

		// 43°9.0' W shows as Android's Location.convert rounds 8' 59.99999"
		assertEquals("[ALPHA STAR, 710000001, PP1234, Cargo ship, Under way using engine, -22° 53' 24\", "
				+ "-43° 8' 60\", 10.5 kn, 45.0°, 45°]", Arrays.toString(values(info(list, 1))));
	}

	@Test
	public void listLeftBeforeTheServiceConnects() {
		// Passes if create through destroy throws nothing while the service has not connected.
		Host.service();
		// the service's connection comes on the main looper, after the list has stopped: no timer to cancel
		Robolectric.buildActivity(TargetListActivity.class).create().start().resume().pause().stop().destroy();
	}

	@Test
	public void kmKmhAndDecimalDegreesATargetWithNoPositionLast() throws Exception {
		// commit writes synchronously, so the list reads these units when it is created.
		Host.prefs().edit().putString("distanceUnit", "km").putString("speedUnit", "km/h").putString("positionUnit", "DD").commit();
		// Only two targets are counted; the one without a position sorts last.
		Host.receive(Host.service(), Host.line(0), Host.line(3), Host.line(2), Host.B_NO_POS);
		ListView list = list(2);
		View a = row(list, 0);
		assertEquals("2.04 km", text(a, R.id.aisRowInfoValue2)); // 1.0994 nm x 1.852
		assertEquals("19.4 km/h", text(a, R.id.aisRowInfoValue3)); // 10.5 kn x 1.852
		// 22°53.4' S is -22.8900 and 43°9.0' W is -43.1500; with no name, the name field shows the
		// MMSI.
		assertEquals("[710000001, 710000001, not available, not available, Under way using engine, -22.8900, -43.1500, "
				+ "19.4 km/h, 45.0°, 45°]", Arrays.toString(values(info(list, 0))));
		View b = row(list, 1);
		assertEquals("710000002", text(b, R.id.aisRowInfoName));
		// Without a position no distance can be derived, so the distance cell is empty.
		assertEquals("", text(b, R.id.aisRowInfoValue2));
		assertEquals("[710000002, 710000002, not available, not available, not available, not available, not available, "
				+ "not available, not available, not available]", Arrays.toString(values(info(list, 1))));
	}
}
