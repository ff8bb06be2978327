/*
 * Shows course, speed, position and satellite count taken from the bound TCPService, refreshing
 * them once a second. onCreate reads the display units from shared preferences, builds a Handler
 * and binds the service. When the connection arrives, a Timer posts message 2 every interval
 * milliseconds, and the Handler then pulls the latest RMC and GSV data and the device location
 * from the service into the text views. The radar, target list and help menu items hand a screen
 * number back to the caller, and onStop cancels the timer and unbinds.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class InstrMonActivity extends Activity
{

	private static final String PREFS_NAME = "StTcpNMEA.Settings";

	private TextView tvCog, tvSog, tvLat, tvLon, tvGpsCount;
	private boolean locServ = false;
	private SharedPreferences settings;
	private Timer timer;

	private Boolean mIsBound = false;
	private Handler mHandler;
	/**
	 * Polling period in milliseconds; setTimer overwrites it with its argument.
	 */
	private int interval = 1000;
	private StGPRMC gprmc = null;
	private StGPGSV gpgsv = null;
	
	private String lat, lon, sog, cog, gpsCount;
	
	private String positionUnit;
	private String speedUnit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instrument_monitor);

		tvCog = (TextView) findViewById(R.id.aisInfoValue1);
		tvSog = (TextView) findViewById(R.id.aisInfoValue2);
		tvLat = (TextView) findViewById(R.id.aisInfoValue3);
		tvLon = (TextView) findViewById(R.id.aisInfoValue4);
		tvGpsCount = (TextView) findViewById(R.id.aisInfoValue5);

		settings = getSharedPreferences(PREFS_NAME, 0);
		// When true, the device location is shown as a fallback whenever the service has no RMC
		// data.
		locServ = settings.getBoolean("locServ", false);
		
		positionUnit = settings.getString("positionUnit", "DMS");
		speedUnit = settings.getString("speedUnit", "kn");

		// Created on the main thread inside onCreate, so messages posted from the timer thread are
		// handled there and the views are touched only on that thread.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 2:
					gprmc = mBoundService.getStGPRMC();
					gpgsv = mBoundService.getStGPGSV();
					Location loc = mBoundService.getLocation();
					if (gprmc != null)
					{
						// Any positionUnit other than "DD", including the default "DMS", goes
						// through toDegString, which is given radians here; the DD branch calls
						// Math.toDegrees on the same getLat value, which shows it is in radians.
						if (!positionUnit.equals("DD"))
						{
							lat = StNMEAUtils.toDegString(gprmc.getLat(), 5,
									-1);
							lon = StNMEAUtils.toDegString(gprmc.getLon(), 5,
									-1);
						}
						else
						{
							double latDouble = Math.toDegrees(gprmc.getLat());
							double lonDouble = Math.toDegrees(gprmc.getLon());
							// Some locales format with a decimal comma, so it is swapped for a
							// point; for example 52,3750 becomes 52.3750.
							lat = String.format("%.4f", latDouble).replace(",",
									".");
							lon = String.format("%.4f", lonDouble).replace(",",
									".");
						}

						// Course is rounded to whole degrees, so 123.6 shows as 124°.
						cog = Integer.toString(Math.round(gprmc.getCog()))
								+ "\u00B0";

						// Any unit but "km/h" shows knots; km/h multiplies by 1.852 km per
						// nautical mile, so 10.0 kn shows as 18.5 km/h.
						if (!speedUnit.equals("km/h"))
						{
							double sogDouble = gprmc.getSog();
							sog = String.format("%.1f", sogDouble).replace(",",
									".")
									+ " kn";
						}
						else
						{
							double sogDouble = gprmc.getSog() * 1.852;
							sog = String.format("%.1f", sogDouble).replace(",",
									".")
									+ " km/h";
						}

						tvCog.setText(cog);
						tvSog.setText(sog);
						tvLat.setText(lat);
						tvLon.setText(lon);
					}
					else if (loc != null && locServ)
					{
						// Reached only when there is no RMC data and locServ is on. Location gives
						// degrees, so degToRad converts them for toDegString, and the course and
						// speed views keep their previous text.
						if (!positionUnit.equals("DD"))
						{
							lat = StNMEAUtils.toDegString(
									StNMEAUtils.degToRad(loc.getLatitude()), 5,
									-1);
							lon = StNMEAUtils.toDegString(
									StNMEAUtils.degToRad(loc.getLongitude()), 5,
									-1);
						}
						else
						{
							// Location values are already in degrees
							double latDouble = loc.getLatitude();
							double lonDouble = loc.getLongitude();
							lat = String.format("%.4f", latDouble).replace(",",
									".");
							lon = String.format("%.4f", lonDouble).replace(",",
									".");
						}
						
						tvLat.setText(lat);
						tvLon.setText(lon);
					}
					// The satellite count is updated on its own, whichever position source was
					// used.
					if (gpgsv != null)
					{
						gpsCount = Integer.toString(gpgsv.getGpsCount());
						tvGpsCount.setText(gpsCount);
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		doBindService();

	}
	
	/**
	 * Runs on the timer thread and only posts message 2, leaving all view work to the handler.
	 */
	private void getData()
	{
		Message msg = Message.obtain();
		msg.what = 2;
		mHandler.sendMessage(msg);
	}
	
	private TCPService mBoundService;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// Keep the service object and start polling it for data.
			mBoundService = ((TCPService.MyBinder) service).getService();
			// Polling starts only once the binder is available, so the handler's first message
			// finds mBoundService set.
			setTimer(interval);
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			mBoundService = null;
		}
	};

	private void doBindService()
	{
		bindService(new Intent(InstrMonActivity.this, TCPService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as the bind is requested, before onServiceConnected runs; UpdateServiceList
		// checks this flag.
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

	private void setTimer(int interval)
	{
		this.interval = interval;

		timer = new Timer();
		// A delay of 0 gives one refresh right away, then one every interval milliseconds.
		timer.scheduleAtFixedRate(new UpdateServiceList(), 0, interval);
	}

	class UpdateServiceList extends TimerTask
	{
		@Override
		public void run()
		{
			if (mIsBound)
			{
				getData();
			}
		}
	}

	/**
	 * Puts the chosen screen number in the result intent and closes; MainActivity.onActivityResult
	 * then opens that screen.
	 */
	private void showNewActivity(int id)
	{
		Intent intentOut = new Intent();
		intentOut.putExtra("NewActivity", id);
		setResult(Activity.RESULT_OK, intentOut);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.switch_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case R.id.menu_radarview:
			showNewActivity(1);
			break;
		case R.id.menu_targetlist:
			showNewActivity(2);
			break;
		// Already on this screen, so the item does nothing.
		case R.id.menu_instrumentmonitor:
			break;
		case R.id.menu_help:
			showNewActivity(4);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (timer != null)
		{
			// Cancelling the timer stops further ticks before the connection is released.
			timer.cancel();
		}
		doUnbindService();
	}

}
