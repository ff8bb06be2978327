/*
 * Start screen that makes sure TCPService is running and bound, and opens the other screens.
 * onCreate starts and binds the service only if the activity manager does not list it as running.
 * onStart rebinds whenever the flag is false, which covers the already-running case and the return
 * after onStop has unbound. The start button loads the saved server settings, asks a bound,
 * unconnected service to start its thread, and opens the map screen. Child screens finish with a
 * NewActivity number that onActivityResult uses to open the next screen, and pressing back stops
 * the service before leaving.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * The main class of the whole application.
 * It starts and stops connection to TCPService. 
 * @see TCPService
 * @see AisMapActivity
 * @see TargetListActivity
 */
public class MainActivity extends Activity
{

	private static final String TAG = "START";

	public final static String EXTRA_IP = "IP address of the server trying to connect to";
	public final static String EXTRA_PORT = "Port number of the server trying to connect to";
	private final static String PREFS_NAME = "StTcpNMEA.Settings";

	private Button btStart;
	private Button btSettings;

	/**
	 * Guards the one-time load of the server settings in startConnection; nothing in this class
	 * sets it back to false.
	 */
	private boolean connected = false;

	private SharedPreferences settings;

	private TCPService.UpdateListener mListener;
	private Boolean mIsBound = false;

	private String serverIP = "192.168.10.1";
	private int serverPort = 5101;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aisstartscreen);

		btStart = (Button) findViewById(R.id.startbutton);
		btSettings = (Button) findViewById(R.id.settingsbutton);

		settings = getSharedPreferences(PREFS_NAME, 0);

		// When the service is already running, this branch is skipped and binding happens in
		// onStart, which follows onCreate and binds while mIsBound is still false.
		if (!isMyServiceRunning())
		{
			Intent intentService = new Intent(this, TCPService.class);
			intentService.putExtra("ServerIP", this.serverIP);
			intentService.putExtra("ServerPort", this.serverPort);
			startService(intentService);
			try
			{
				doBindService();
			}
			catch (Exception e)
			{
				
			}
		}
		else
		{
			Log.d("MAIN", "TCP Service already running");
		}

	}

	public void onButtonSettingsClick(View view)
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	// Open new activity
	public void onButtonStartClick(View view)
	{
		startConnection(1);
	}

	public void saveSettings()
	{
		settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("serverIP", serverIP);
		editor.putInt("serverPort", serverPort);
		editor.commit();
	}

	// Starting new activity
	private void startConnection(int index)
	{

		// The settings are read only on the first start press of this activity instance.
		if (!connected)
		{
			connected = true;

			serverIP = settings.getString("serverIP", "192.168.10.1");
			serverPort = settings.getInt("serverPort", 5101);
		}
		// The bind completes asynchronously, so mBoundService may still be null on an early press;
		// the thread is then not started, but the new screen opens anyway.
		if ( mIsBound && mBoundService != null && !mBoundService.connected() )
		{
			mBoundService.startThread();
		}
		startNewActivity(index);
	}

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			mBoundService = ((TCPService.MyBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mBoundService = null;
		}
	};

	private void doBindService()
	{
		bindService(new Intent(MainActivity.this, TCPService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService()
	{
		if (mIsBound)
		{
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void stopService()
	{
		try
		{
			if (mIsBound)
			{
				if (mBoundService != null)
				{
					mBoundService.unregisterListener(mListener);
					mBoundService.stopRunning();
				}
				doUnbindService();
			}
			Log.d("MAIN", "Stopping service");
			stopService(new Intent(MainActivity.this, TCPService.class));
		}
		catch (Exception e)
		{

		}
	}

	private TCPService mBoundService;

	/* Start the activity selected by index */
	public void startNewActivity(int index)
	{
		// 1 opens the map, 2 the target list, 3 the instrument monitor and 4 help. Any other
		// value, including the 0 default from onActivityResult, opens nothing. Every screen uses
		// request code 1 so that its result comes back to onActivityResult.
		if (index == 1)
		{
			Intent intent = new Intent(this, AisMapActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (index == 2)
		{
			Intent intent = new Intent(this, TargetListActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (index == 3)
		{
			Intent intent = new Intent(this, InstrMonActivity.class);
			startActivityForResult(intent, 1);
		}
		else if (index == 4)
		{
			Intent intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	private boolean isMyServiceRunning()
	{
		// The service is treated as running when any running service has TCPService's class name.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE))
		{
			if (TCPService.class.getName().equals(
					service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy()
	{
		Log.d("MAIN", "Destroying MainActivity");
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// onStop unbinds: bind again when the screen comes back
		if (!mIsBound)
		{
			doBindService();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			doUnbindService();
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			stopService();
		}
		catch (Exception e)
		{

		}
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				// A child that finishes with RESULT_OK carries the next screen number; for example
				// the help item in InstrMonActivity sends 4, which opens HelpActivity.
				int newActivity = data.getIntExtra("NewActivity", 0);
				Log.d(TAG, "NEW ACTIVITY TO START: "
						+ Integer.toString(newActivity));
				startNewActivity(newActivity);
			}
			if (resultCode == RESULT_CANCELED)
			{
				Log.d(TAG, "Result canceled");
			}
		}
	}
}
