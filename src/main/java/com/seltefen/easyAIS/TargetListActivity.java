/*
 * Shows the AIS targets held by TCPService as a list sorted by distance from own ship. The
 * activity binds in onResume, and once the service connects a Timer fires every interval ms. The
 * Timer posts a message that the main-thread handler uses to copy self and the recent targets from
 * the service, sort them and refresh the adapter. onStop cancels the timer and unbinds. Choosing
 * another view from the menu finishes this activity and returns its code to the caller, and
 * tapping a row opens the full details of that target.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class TargetListActivity extends Activity {
	private static final String TAG = "NMEA";
	
	// Service connection settings
	public TargetListActivity ssc;
	private TCPService mBoundService;
	private TCPService.UpdateListener mListener;
	/**
	 * Each connection starts a new Timer, so every bind from onResume restarts polling.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((TCPService.MyBinder)service).getService();
			setTimer(interval);
		}
		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};
	
	/**
	 * Set as soon as bindService is called, before the connection completes.
	 */
	private Boolean         mIsBound = false;
	private Handler					mHandler;
	private boolean         connected = false;
	private Timer           timer;
	private AISObject       self;
	private TextView        tvRawData;
	private TextView        tvRawDataH;
	private TextView        tvObjectCount;
	private MenuItem        menuConnect;
	private int             interval = 1000;
	/**
	 * The adapter shows this same list, so it is refilled in place rather than replaced.
	 */
	private ArrayList<AISObject> aisObjects;
	private AISObjectAdapter adapter;
	private Comparator<AISObject> comparator;
	private ListView listView;
	private static final String PREFS_NAME = "StTcpNMEA.Settings";
  private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssc = this;
		setContentView(R.layout.activity_target_list);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    String distanceUnit = settings.getString("distanceUnit", "nm");
    String speedUnit = settings.getString("speedUnit", "kn");

		tvRawDataH = (TextView) findViewById(R.id.textViewRawH);
		tvRawData = (TextView) findViewById(R.id.textViewRaw);
		tvObjectCount = (TextView) findViewById(R.id.textView1);
		menuConnect = (MenuItem) findViewById(R.id.menu_connect);
		listView = (ListView) findViewById(R.id.listView1);
		
		aisObjects = new ArrayList<AISObject>();
    adapter = new AISObjectAdapter(this, R.layout.listview_item_row, 
        R.layout.listview_item_row2,
        aisObjects, distanceUnit, speedUnit );
    // SARTs first, then by distance to self; objects without position last
    comparator = new Comparator<AISObject>(){
      public int compare(AISObject ao1, AISObject ao2){
       // Infinity puts targets without a position last and -1 puts SARTs first; for example a
       // SART, a target 2.5 away and one with no position sort in that order. If self has no
       // position all compare equal and the order is kept.
       double d1=Double.POSITIVE_INFINITY, d2=Double.POSITIVE_INFINITY;
        if (self.posOK()){
          if (!ao1.isSart()){
            if (ao1.posOK()) d1 = ao1.getDistance(self);
          }else{
            d1 = -1;
          }
          if (!ao2.isSart()){
            if (ao2.posOK()) d2 = ao2.getDistance(self);
          }else{
            d2 = -1;
          }
        }
        return Double.compare(d1, d2);
      }
      
    };
    // self is still null here, but sorting the empty list never calls compare.
    adapter.sort(comparator);
    listView.setAdapter(adapter);
		Log.d(TAG, "onCreate()");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			  // position indexes aisObjects directly, which matches because the adapter displays
			  // this list.
			  showAisFullInfo(aisObjects.get(position));
			}

		});
		
		
		// This is the service-incoming connections handler
		mHandler = new Handler() {
			// Runs on the main thread because the handler was created there; the Timer thread
			// cannot touch the views itself.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
				  self = mBoundService.getSelf();
				  aisObjects.clear();
				  aisObjects.addAll(mBoundService.getAisObjects());
				  adapter.sort(comparator);
					tvObjectCount.setText("AIS Objects found: "+ aisObjects.size());
          adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
  @Override
  public void onResume(){
    super.onResume();
    doBindService();

  }

  public AISObject getSelf(){
    return self;
  }
	
	private void getServiceList() {
		// Communicate with our service
		Message msg = Message.obtain();
		msg.what = 1;
		// Called from the Timer thread; the message hands the refresh to the main thread.
		mHandler.sendMessage(msg);
	}

	private void addMsg(String msg) {
		msg = msg + "\n" + tvRawData.getText();
		tvRawData.setText(msg);
	}

	private void doBindService() {
	  // Establish a connection with the service. We use an explicit
	  // class name because we want a specific service implementation that
	  // we know will be running in our own process (and thus won't be
	  // supporting component replacement by other applications). 
    bindService(new Intent(this, 
          TCPService.class), mConnection, Context.BIND_AUTO_CREATE);
    mIsBound = true;
	}

	private void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	private void setTimer(int interval){
		this.interval = interval;
		timer = new Timer();
		// The first refresh runs at once (delay 0), then every interval ms.
		timer.scheduleAtFixedRate(new UpdateServiceList(), 0, interval);
	}
	
	class UpdateServiceList extends TimerTask {
		@Override
		public void run() {
			if (mIsBound)
				getServiceList();
		}
	}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.switch_list, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle presses on the action bar items
    switch (item.getItemId()) {
      case R.id.menu_radarview:
        showNewActivity(1);
        return true;
      case R.id.menu_targetlist:
        // Already showing the list, so nothing to do.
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
  public
  void onStop(){
    super.onStop();
    // timer is null if the service never connected.
    if (timer != null) timer.cancel();
    doUnbindService();
  }

  
  
  /**
   * The calling activity reads the "NewActivity" code (1 radar, 3 instruments, 4 help) from the
   * result.
   */
  private void showNewActivity(int newActivity){
    Intent intentOut = new Intent();
    intentOut.putExtra("NewActivity", newActivity);
    setResult(RESULT_OK, intentOut);
    finish();
  }
  
  
  public void showAisFullInfo(AISObject ao){
    // Stops refreshing while the details are open; a new timer starts when the activity binds
    // again.
    timer.cancel();
    Intent intent = new Intent(this, AisFullInfoActivity.class);
    Bundle bundle = ao.getBundle();
    intent.putExtra("AISBUNDLE", bundle);
    startActivity(intent);
  }
}
