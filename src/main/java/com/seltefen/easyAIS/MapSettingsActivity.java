/*
 * Edits the map display settings: ship size, persistence, velocity, orientation, target color and
 * whether names are shown. They live in the same preferences file that the other screens read.
 * onCreate loads each value with a default and sets the controls to match it. The listeners copy
 * the user's changes into fields, and saveSettings writes all of them back when back is pressed
 * and again in onStop.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class MapSettingsActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener
{
	private static final String PREFS_NAME = "StTcpNMEA.Settings";
	private SharedPreferences settings;

	private RadioGroup rgOrientation;

	private SeekBar sbShipSize;
	private TextView tvSbShipSize;
	private SeekBar sbPersistance;
	private TextView tvSbPersistance;
	private SeekBar sbVelocity;
	private TextView tvSbVelocity;

	private CheckBox cbShowNames;

	private Spinner spTargetColor;

	private String orientation;
	/**
	 * The seek bars hold offsets from these values: progress 0 means ship size 10, persistence 6
	 * and velocity 5. colorId is the spinner index matching targetColor.
	 */
	private int velocity, persistance, shipSize, colorId, targetColor;
	private boolean showNames;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_settings);

		settings = getSharedPreferences(PREFS_NAME, 0);

		sbShipSize = (SeekBar) findViewById(R.id.sbShipSize);
		sbShipSize.setOnSeekBarChangeListener(this);
		tvSbShipSize = (TextView) findViewById(R.id.tvSbShipSize);

		sbPersistance = (SeekBar) findViewById(R.id.sbPersistance);
		sbPersistance.setOnSeekBarChangeListener(this);
		tvSbPersistance = (TextView) findViewById(R.id.tvSbPersistance);

		sbVelocity = (SeekBar) findViewById(R.id.sbVelocity);
		sbVelocity.setOnSeekBarChangeListener(this);
		tvSbVelocity = (TextView) findViewById(R.id.tvSbVelocity);

		rgOrientation = (RadioGroup) findViewById(R.id.radioOrientation);
		rgOrientation.setOnCheckedChangeListener(radioListener);

		shipSize = settings.getInt("ShipSize", 20);
		persistance = settings.getInt("Persistance", 6);
		velocity = settings.getInt("Velocity", 5);
		orientation = settings.getString("Orientation", "NorthUp");
		targetColor = settings.getInt("AOcolor", Color.YELLOW);
		showNames = settings.getBoolean("ShowNames", true);

		// Maps the stored color to its spinner index in the same order that onItemSelected uses; a
		// color outside these four leaves colorId at its default of 0.
		if (targetColor == Color.YELLOW)
		{
			colorId = 0;
		}
		else if (targetColor == Color.BLUE)
		{
			colorId = 1;
		}
		else if (targetColor == Color.GREEN)
		{
			colorId = 2;
		}
		else if (targetColor == Color.RED)
		{
			colorId = 3;
		}

		// Only "CourseUp" checks a button here; any other value leaves the group as the layout
		// defines it.
		if (orientation.equals("CourseUp"))
		{
			rgOrientation.check(R.id.radioOrientationCourseUp);
		}

		Log.d("AIS", Integer.toString(persistance));

		// Subtracting the offset turns a stored value into a bar position; for example a ship size
		// of 20 becomes progress 10.
		sbShipSize.setProgress(shipSize - 10);
		sbPersistance.setProgress(persistance - 6);
		sbVelocity.setProgress(velocity - 5);

		tvSbShipSize.setText(Integer.toString(shipSize));
		tvSbPersistance.setText(Integer.toString(persistance));
		tvSbVelocity.setText(Integer.toString(velocity));

		// fill array for color spinner

		spTargetColor = (Spinner) findViewById(R.id.spinnerColor);
		ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(
				this, R.array.target_color,
				android.R.layout.simple_spinner_item);
		spAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTargetColor.setAdapter(spAdapter);
		spTargetColor.setSelection(colorId);

		spTargetColor.setOnItemSelectedListener(this);

		cbShowNames = (CheckBox) findViewById(R.id.checkBoxShowNames);

		if (showNames)
		{
			cbShowNames.setChecked(true);
		}
		else
		{
			cbShowNames.setChecked(false);
		}
	}

	public void saveSettings()
	{
		settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("Persistance", persistance);
		editor.putInt("Velocity", velocity);
		editor.putInt("ShipSize", shipSize);
		editor.putString("Orientation", orientation);

		editor.putInt("AOcolor", targetColor);

		editor.putBoolean("ShowNames", showNames);

		editor.commit();
	}

	// Listener for radio buttons

	private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{

			// The button states are read rather than checkedId, so orientation always matches
			// whichever of the two buttons is checked.
			if (group == rgOrientation)
			{
				RadioButton rb1 = (RadioButton) findViewById(R.id.radioOrientationNorthUp);
				RadioButton rb2 = (RadioButton) findViewById(R.id.radioOrientationCourseUp);
				if (rb1.isChecked())
				{
					orientation = "NorthUp";
				}
				else if (rb2.isChecked())
				{
					orientation = "CourseUp";
				}
			}

		}
	};

	// Listener for Spinner
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id)
	{
		// Positions 0 to 3 map to yellow, blue, green and red, the reverse of the lookup in
		// onCreate; other positions leave targetColor unchanged.
		colorId = pos;

		if (pos == 0)
		{
			targetColor = Color.YELLOW;
		}
		else if (pos == 1)
		{
			targetColor = Color.BLUE;
		}
		else if (pos == 2)
		{
			targetColor = Color.GREEN;
		}
		else if (pos == 3)
		{
			targetColor = Color.RED;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// Do nothing.
	}

	@Override
	public void onBackPressed()
	{
		saveSettings();
		super.onBackPressed();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{

		// While dragging, only the label follows the bar, with the offset added back (velocity
		// progress 4 shows 9). The field itself is set in onStopTrackingTouch.
		if (seekBar == sbShipSize)
		{
			tvSbShipSize.setText(Integer.toString(progress + 10));
		}
		else if (seekBar == sbPersistance)

		{
			tvSbPersistance.setText(Integer.toString(progress + 6));
		}
		else if (seekBar == sbVelocity)

		{
			tvSbVelocity.setText(Integer.toString(progress + 5));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

		if (seekBar == sbShipSize)
		{
			// The secondary progress marks the last position the user let go at, and the matching
			// field is updated from it.
			seekBar.setSecondaryProgress(seekBar.getProgress());
			shipSize = seekBar.getProgress() + 10;
			tvSbShipSize.setText(Integer.toString(shipSize));
		}

		else if (seekBar == sbPersistance)
		{
			seekBar.setSecondaryProgress(seekBar.getProgress());
			persistance = seekBar.getProgress() + 6;
			tvSbPersistance.setText(Integer.toString(persistance));
		}
		else if (seekBar == sbVelocity)
		{
			seekBar.setSecondaryProgress(seekBar.getProgress());
			velocity = seekBar.getProgress() + 5;
			tvSbVelocity.setText(Integer.toString(velocity));
		}
	}

	/**
	 * Keeps showNames in step with the checkbox; views with other ids fall through the switch
	 * unchanged.
	 */
	public void onCheckboxClicked(View view)
	{
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId())
		{
		case R.id.checkBoxShowNames:
			if (checked)
			{
				showNames = true;
			}
			else
			{
				showNames = false;
			}
			break;

		}
	}

	/**
	 * Saving here as well covers leaving the screen by routes other than back; commit writes
	 * synchronously.
	 */
	@Override
	public void onStop()
	{
		saveSettings();
		super.onStop();
	}

}
