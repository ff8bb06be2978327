/*
 * Shows the radar view and feeds it from the bound TCPService. onCreate copies the map preferences
 * into a concurrent map that the drawing side reads through getSettings. onResume makes a new
 * AisMapThread over the shared target list, sets a DrawAisMap as the content and binds the
 * service. Once bound, a Timer task copies the own ship and the targets from the service into that
 * list every interval, off the main thread. onPause stops the timer, unbinds and saves the
 * thread's current scale, so the next visit starts at the same zoom.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The radar view: DrawAisMap and its AisMapThread draw the targets of the TCPService
 * @see AisMapThread
 */
public class AisMapActivity extends Activity {
	private static final String PREFS_NAME = "StTcpNMEA.Settings";

	private SharedPreferences settings;
	/**
	 * Filled only in onCreate, so changed preferences show up only in a new instance of this
	 * activity.
	 */
	private ConcurrentHashMap<String, Object> settingsMap = new ConcurrentHashMap<String, Object>();
	/**
	 * Read by the drawing thread and written by the timer thread. The copy-on-write list lets the
	 * drawer walk a snapshot while the list changes.
	 */
	private CopyOnWriteArrayList<AISObject> aisObjects = new CopyOnWriteArrayList<AISObject>();
	private AisMapThread aisMapThread;
	private TCPService mBoundService;
	private Boolean mIsBound = false;
	private Timer timer;
	private int interval = 1000;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((TCPService.MyBinder)service).getService();
			// The timer starts only here, after binding, so the shared list stays empty until the
			// service is connected.
			mBoundService.setAOcolor(settings.getInt("AOcolor", Color.YELLOW));
			setTimer(interval);
		}
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		settingsMap.put("ScaleNm", settings.getFloat("ScaleNm", 1f));
		settingsMap.put("ShipSize", settings.getInt("ShipSize", 20));
		settingsMap.put("Velocity", settings.getInt("Velocity", 5));
		settingsMap.put("Orientation", settings.getString("Orientation", "NorthUp"));
		settingsMap.put("distanceUnit", settings.getString("distanceUnit", "nm"));
		settingsMap.put("ShowNames", settings.getBoolean("ShowNames", true));
	}

	@Override
	public void onResume() {
		super.onResume();
		// a thread that has stopped cannot be started again
		aisMapThread = new AisMapThread(this, aisObjects);
		setContentView(new DrawAisMap(this, aisMapThread));
		doBindService();
	}

	public ConcurrentHashMap getSettings() {
		return settingsMap;
	}

	private void doBindService() {
		bindService(new Intent(this, TCPService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void setTimer(int interval) {
		this.interval = interval;
		timer = new Timer();
		timer.scheduleAtFixedRate(new UpdateServiceList(), 0, interval);
	}

	class UpdateServiceList extends TimerTask {
		@Override
		public void run() {
			if (mBoundService != null) {
				aisMapThread.setSelf(mBoundService.getSelf());
				// the drawing thread reads the list meanwhile: never empty it
				ArrayList<AISObject> list = mBoundService.getAisObjects();
				// retainAll and addAllAbsent compare by equals, which AISObject does not override,
				// so targets are matched by identity. Entries the service no longer lists are
				// removed, new ones are appended, and those kept stay in place.
				aisObjects.retainAll(list);
				aisObjects.addAllAbsent(list);
			}
		}
	}

	public void showAisFullInfo(AISObject ao) {
		Intent intent = new Intent(this, AisFullInfoActivity.class);
		intent.putExtra("AISBUNDLE", ao.getBundle());
		startActivity(intent);
	}

	/**
	 * Hands the chosen screen back in the result extra NewActivity (2 list, 3 monitor, 4 help) and
	 * closes, so the activity that started this one receives the choice.
	 */
	private void showNewActivity(int newActivity) {
		Intent intentOut = new Intent();
		intentOut.putExtra("NewActivity", newActivity);
		setResult(RESULT_OK, intentOut);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.switch_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Already on the radar view, so there is nothing to do.
		case R.id.menu_radarview:
			return true;
		case R.id.menu_targetlist:
			showNewActivity(2);
			return true;
		case R.id.menu_instrumentmonitor:
			showNewActivity(3);
			return true;
		case R.id.menu_help:
			showNewActivity(4);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
		doUnbindService();
		// commit writes synchronously, so the scale is stored before a new instance's onCreate
		// reads ScaleNm back.
		settings.edit().putFloat("ScaleNm", aisMapThread.getScale()).commit();
	}
}
