/*
 * Shows everything known about one AIS target on a detail screen. It reads the "AISBUNDLE" extra
 * from the launching intent and formats each value using the position and speed units stored in
 * the shared settings. Any code outside its valid range is shown as "not available".
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * All that is known of one target, from the "AISBUNDLE" that AISObject.getBundle() gives
 */
public class AisFullInfoActivity extends Activity {
	private static final String PREFS_NAME = "StTcpNMEA.Settings";
	private static final String NA = "not available";
	/**
	 * Indexed directly by the AIS navigation status 0 to 15. The range check in onCreate sends -1,
	 * AISObject's default when no status has arrived, to NA instead.
	 */
	private static final String[] NAV_STATUS = {"Under way using engine", "At anchor", "Not under command",
		"Restricted manoeuvrability", "Constrained by her draught", "Moored", "Aground", "Engaged in fishing",
		"Under way sailing", "Reserved for HSC", "Reserved for WIG", "Reserved", "Reserved", "Reserved",
		"AIS-SART active", NA};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ais_full_info);

		// The defaults "DMS" and "kn" apply until the unit settings have been saved.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		String positionUnit = settings.getString("positionUnit", "DMS");
		String speedUnit = settings.getString("speedUnit", "kn");

		// The extra is used without a null check, so this activity must always be started with
		// "AISBUNDLE".
		Bundle b = getIntent().getBundleExtra("AISBUNDLE");
		String mmsi = Integer.toString(b.getInt("MMSI"));
		String name = b.getString("NAME");
		int navStatus = b.getInt("NAVSTATUS");
		// 511, the "not available" heading, later shows as NA because only 0 to 359 get a degree
		// sign.
		int heading = b.getInt("HEADING");
		String type = StNMEAUtils.typeString(b.getInt("TYPE"));
		String lat = NA, lon = NA;
		// POSOK is false for the default 91/181 degrees, which leaves both fields NA.
		if (b.getBoolean("POSOK")) {
			// Any unit other than "DD" gets degree-minute text.
			if (!positionUnit.equals("DD")) {
				lat = StNMEAUtils.toDegString(b.getDouble("LAT"), 5, -1);
				lon = StNMEAUtils.toDegString(b.getDouble("LON"), 5, -1);
			} else {
				// On locales with a decimal comma, the comma becomes a point, so π/4 rad shows as
				// "45.0000".
				lat = String.format("%.4f", Math.toDegrees(b.getDouble("LAT"))).replace(",", ".");
				lon = String.format("%.4f", Math.toDegrees(b.getDouble("LON"))).replace(",", ".");
			}
		}

		((TextView) findViewById(R.id.aisInfoName)).setText(name.equals("") ? mmsi : name);
		((TextView) findViewById(R.id.aisInfoValue1)).setText(mmsi);
		((TextView) findViewById(R.id.aisInfoValue2)).setText(b.getString("CS").equals("") ? NA : b.getString("CS"));
		((TextView) findViewById(R.id.aisInfoValue3)).setText(type.equals("") ? NA : type);
		((TextView) findViewById(R.id.aisInfoValue4)).setText(navStatus >= 0 && navStatus < 16 ? NAV_STATUS[navStatus] : NA);
		((TextView) findViewById(R.id.aisInfoValue5)).setText(lat);
		((TextView) findViewById(R.id.aisInfoValue6)).setText(lon);
		((TextView) findViewById(R.id.aisInfoValue7)).setText(StNMEAUtils.sogString(b.getInt("SOG"), speedUnit));
		((TextView) findViewById(R.id.aisInfoValue8)).setText(StNMEAUtils.cogString(b.getInt("COG")));
		((TextView) findViewById(R.id.aisInfoValue9)).setText(heading >= 0 && heading < 360 ? heading + "\u00B0" : NA);
	}
}
