/*
 * Lists the settings screens and starts the one the user taps. ITEMS and SCREENS are parallel
 * arrays, and the tapped position indexes SCREENS directly. Both arrays must therefore keep the
 * same order and length.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the settings screens and opens the one chosen
 */
public class SettingsActivity extends Activity {
	/**
	 * These labels must match SCREENS entry for entry.
	 */
	private static final String[] ITEMS = {"TCP settings", "Map settings", "Unit settings"};
	private static final Class<?>[] SCREENS = {TcpSettingsActivity.class, MapSettingsActivity.class,
		UnitSettingsActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		ListView listView = (ListView) findViewById(R.id.listViewSettings);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ITEMS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, position 1 ("Map settings") starts MapSettingsActivity.
				startActivity(new Intent(SettingsActivity.this, SCREENS[position]));
			}
		});
	}
}
