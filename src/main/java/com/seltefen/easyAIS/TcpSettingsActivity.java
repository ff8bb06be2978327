/*
 * Edits and stores the address, port and location option of a TCP data source, binds to TCPService
 * and shows the raw lines it reports in a scrolling text area. onCreate loads the saved values
 * into the fields and binds; when the binding completes, a background task registers an update
 * listener and the service's reader thread is started. Each update travels from the listener
 * through publishProgress to addText on the UI thread. The connect button, leaving the screen and
 * stopping all save the fields first, and the last two also unregister the listener and unbind.
 */
package com.seltefen.easyAIS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.seltefen.easyAIS.TCPService.UpdateListener;

@SuppressLint({ "HandlerLeak", "CommitPrefEdits" })
public class TcpSettingsActivity extends Activity {

	// Shares the file named by PREFS_NAME with UnitSettingsActivity, which keeps its own keys
	// there.
	private SharedPreferences settings;
	private static final String PREFS_NAME = "StTcpNMEA.Settings";

	private TCPService mBoundService;

	private EditText etIP;
	private EditText etPort;
	private TextView tvRawData;

	private CheckBox cbLoc;

	private Button btnConnect;

	private boolean locServ;
	private String serverIP;
	private int serverPort;
	// Set true as soon as bindService is called, before onServiceConnected runs, so mBoundService
	// can still be null while this is true.
	private Boolean mIsBound = false;

	public static final int maxTvLength = 4000;

	private UpdateListener mListener;

	public class connectTask extends AsyncTask<String, String, TCPService> {

	        @Override
	        protected TCPService doInBackground(String... message) {

	        	// The listener outlives doInBackground, which returns at once, and keeps routing
	        	// each service update to onProgressUpdate on the UI thread.
	        	mListener = new UpdateListener() {
	    			
	    			@Override
	    			public void onUpdate(String value) {
	    				publishProgress(value);
	    			}
	    		};
	    		// Locks the activity, the same monitor doUnbindService holds, so registering and
	    		// unbinding cannot interleave.
	    		synchronized (TcpSettingsActivity.this) {
	    			// the screen may have unbound meanwhile
	    			if (mIsBound) mBoundService.registerListener(mListener);
	    		}

	            return null;
	        }

	        @Override
	        protected void onProgressUpdate(String... values) {
	            super.onProgressUpdate(values);

	            String msg = values[0];

	            // Empty updates are dropped so the text area gets no blank lines.
	            if(!"".equals(msg))
	            	addText(msg);
	        }
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tcp_settings);


		etIP = (EditText) findViewById(R.id.etSettingsIP);
		etPort = (EditText) findViewById(R.id.etSettingsPort);
		cbLoc = (CheckBox) findViewById(R.id.cbSettingsLocServ);
		tvRawData = (TextView) findViewById(R.id.textViewRaw);
		btnConnect = (Button) findViewById(R.id.buttonConnect);

		settings = getSharedPreferences(PREFS_NAME, 0);
		serverIP = settings.getString("serverIP", "192.168.10.1");
		serverPort = settings.getInt("serverPort", 5101);
		locServ = settings.getBoolean("locServ", false);

		etIP.setText(serverIP);
		etPort.setText(Integer.toString(serverPort));
		cbLoc.setChecked(locServ);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		doBindService();
	}

	// Saves the fields first so the service works with the values just typed.
	public void onButtonConnectClick(View arg0) {

		useSettings();

		if(mIsBound == false)
		{
			doBindService();
		} else {
			Log.d("TCP", "Connecting again..");
			reconnect();
		}
	}

	// Does nothing while the binding has not completed or the service reports a live connection;
	// failures are ignored.
	private void reconnect() {

		if(mBoundService != null && !mBoundService.connected())
		{
			try {
				mBoundService.connect();
				mBoundService.startThread();
			} catch (Exception e) {
			}	
		}
	}

	// Only starts the thread; it relies on onServiceConnected having just set mBoundService.
	private void connect() {

		if(!mBoundService.connected())
		{	
			Log.d("TCP", "Not connected. Starting thread.");
			try {
				mBoundService.startThread();
			} catch (Exception e) {
			}		
		}
	}

	private void useSettings() {
		serverIP = etIP.getText().toString();
		try {
			serverPort = Integer.parseInt(etPort.getText().toString());
		} catch (NumberFormatException e) {
			addText("Invalid port nummer: " + etPort.getText().toString());
		}
		locServ = cbLoc.isChecked();

		saveSettings();		

		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etIP.getWindowToken(), 0);

	}

	public void saveSettings(){

		settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("serverIP", serverIP);
		editor.putInt("serverPort", serverPort);
		editor.putBoolean("locServ", locServ);

		// Commit the edits!
		editor.commit();

	}

	// New text goes on top, so cutting the tail drops the oldest lines: 3990 shown characters plus
	// a 20-character line and its newline make 4011, and the last 11 are cut.
	private void addText(String txt){
		String s =  txt +"\n"+ tvRawData.getText().toString();
		tvRawData.setText(s);
		// Make sure the TextView doesn't expand beyond the maxTvLength (=4000) characters
		if(tvRawData.getText().length()>maxTvLength){
			tvRawData.setText(tvRawData.getText().toString().substring(0,maxTvLength));
		}
	}

	private void doBindService() {
		bindService(new Intent(this,TCPService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private synchronized void doUnbindService() {

		if(mIsBound)
		{
			// mListener is set by connectTask, so it is only registered once a binding has
			// completed.
			if (mBoundService != null) mBoundService.unregisterListener(mListener);

			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((TCPService.MyBinder)service).getService();

			// Launch connectTask and wait for data
			new connectTask().execute("");

			// try to connect
			connect();

		}

		public void onServiceDisconnected(ComponentName className) {

			mBoundService = null;
		}
	};

	@Override
	public void onStop() {

		useSettings();

		try {
			doUnbindService();
		} catch (Exception e) {
		}

		super.onStop();
	}

	@Override
	public void onBackPressed() {

		useSettings();

		try {
			doUnbindService();
		} catch (Exception e) {
		}

		super.onBackPressed();
	}
}
