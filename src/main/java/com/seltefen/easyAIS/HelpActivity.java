/*
 * Shows the help layout and handles the action bar. Instead of starting other screens itself, it
 * finishes with a result holding a screen number for the caller to act on. Selecting help again
 * does nothing, because this screen is already showing.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The help activity.
 * 
 */
public class HelpActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}

    
  //Handle the ActionBar
	private void showNewActivity(int newActivity){
		// The caller reads "NewActivity": 1 radar view, 2 target list, 3 instrument monitor.
		Intent intentOut = new Intent();
		intentOut.putExtra("NewActivity", newActivity);
		setResult(RESULT_OK, intentOut);
		finish();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.switch_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_radarview:
            showNewActivity(1);
            return true;
        case R.id.menu_targetlist:
            showNewActivity(2);
            return true;
        case R.id.menu_instrumentmonitor:
            showNewActivity(3);
            return true;
        // Consumed without finishing, so the help screen stays open.
        case R.id.menu_help:
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

}
