/*
 * Lets the user pick the display units for position, distance, speed and depth, each from two
 * radio buttons, and stores the choice as a short string in the same preferences file as the TCP
 * settings. onCreate reads the stored strings, attaches one shared listener to all four groups and
 * checks the non-default buttons; the listener keeps the string fields in step with the buttons.
 * saveSettings writes all four strings when the user goes back and when the activity stops.
 */
package com.seltefen.easyAIS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

@SuppressLint({ "HandlerLeak", "CommitPrefEdits" })
public class UnitSettingsActivity extends Activity {

	private SharedPreferences settings;
	private static final String PREFS_NAME = "StTcpNMEA.Settings";

	private RadioGroup rgPosition;
	private RadioGroup rgDistance;
	private RadioGroup rgSpeed;
	private RadioGroup rgDepth;

	// Each holds one of two codes per group: "DMS" or "DD", "nm" or "km", "kn" or "km/h", "ft" or
	// "m".
	private String position;
	private String distance;
	private String speed;
	private String depth;

	///
	/// Listener
	///
	private RadioGroup.OnCheckedChangeListener radioListener =  new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if(group == rgPosition){
				final RadioButton rb1 = (RadioButton) findViewById(R.id.radioPositionDMS);
				final RadioButton rb2 = (RadioButton) findViewById(R.id.radioPositionDD);

				if(rb1.isChecked()){
					position = "DMS";
				} else if (rb2.isChecked()) {
					position = "DD";
				}
			} else if (group == rgDistance) {
				final RadioButton rb1 = (RadioButton) findViewById(R.id.radioDistanceNM);
				final RadioButton rb2 = (RadioButton) findViewById(R.id.radioDistanceKM);

				if(rb1.isChecked()){
					distance = "nm";
				} else if (rb2.isChecked()) {
					distance = "km";
				}
			} else if (group == rgSpeed) {
				final RadioButton rb1 = (RadioButton) findViewById(R.id.radioSpeedKnot);
				final RadioButton rb2 = (RadioButton) findViewById(R.id.radioSpeedKmh);

				if(rb1.isChecked()){
					speed = "kn";
				} else if (rb2.isChecked()) {
					speed = "km/h";
				}
			} else if (group == rgDepth) {
				final RadioButton rb1 = (RadioButton) findViewById(R.id.radioDepthFoot);
				final RadioButton rb2 = (RadioButton) findViewById(R.id.radioDepthMeter);

				if(rb1.isChecked()){
					depth = "ft";
				} else if (rb2.isChecked()) {
					depth = "m";
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_settings);

		settings = getSharedPreferences(PREFS_NAME, 0);
		position = settings.getString("positionUnit", "DMS");
		distance = settings.getString("distanceUnit", "nm");
		speed = settings.getString("speedUnit", "kn");
		depth = settings.getString("depthUnit", "ft");

		rgPosition = (RadioGroup) findViewById(R.id.radioPositionUnit);
		rgDistance = (RadioGroup) findViewById(R.id.radioDistanceUnit);
		rgSpeed = (RadioGroup) findViewById(R.id.radioSpeedUnit);
		rgDepth = (RadioGroup) findViewById(R.id.radioDepthUnit);

		// Listeners are attached before the check calls below, so restoring a stored choice also
		// runs the listener and sets the same string again.
		rgPosition.setOnCheckedChangeListener(radioListener);
		rgDistance.setOnCheckedChangeListener(radioListener);
		rgSpeed.setOnCheckedChangeListener(radioListener);
		rgDepth.setOnCheckedChangeListener(radioListener);

		// Only the second option is checked here; a stored value that matches neither option
		// leaves its group untouched.
		if(position.equals("DD")){
			rgPosition.check(R.id.radioPositionDD);
		}
		if(distance.equals("km")){
			rgDistance.check(R.id.radioDistanceKM);
		}
		if(speed.equals("km/h")){
			rgSpeed.check(R.id.radioSpeedKmh);
		}
		if(depth.equals("m")){
			rgDepth.check(R.id.radioDepthMeter);
		}
		
	}

	// commit writes synchronously, so the stored units are in place before this method returns.
	public void saveSettings(){

		settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("positionUnit",position);
		editor.putString("distanceUnit",distance);
		editor.putString("speedUnit",speed);
		editor.putString("depthUnit",depth);

		// Commit the edits!
		editor.commit();
	}
	
	@Override
	public void onBackPressed() {

		// Both this and onStop save, so the choice is written whichever way the screen is left.
		saveSettings();

		super.onBackPressed();
	}
	
	@Override
	public void onStop() {

		saveSettings();
		super.onStop();
	}
}
