/*
 * Runs as a bound Android service that reads NMEA lines from a TCP server on a background thread
 * and keeps the state built from them: own ship, the latest GPRMC and GPGSV records, AIS targets
 * and pending SART alerts. Each line first goes to the registered UpdateListeners. AIVDM lines are
 * then reassembled from their parts into StAIVDMContent and merged into the target list by MMSI,
 * while GPRMC lines update the own ship. onStartCommand must run connect() before startThread can
 * start reading, and stopRunning ends the loop. When "locServ" is set, own position also comes
 * from the platform LocationManager, and the last good position is saved to shared preferences.
 */
package com.seltefen.easyAIS;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class TCPService extends Service{
  private String SERVERIP = "192.168.1.10";
	private static final String TAG = "TCPService";
	private static final String PREFS_NAME = "StTcpNMEA.Settings";
	private static LocationManager mLocationManager;
  private LocationListener mGPSListener;
  private SharedPreferences settings;
  
	private int SERVERPORT = 5101;
	private Runnable connect ;
	private Thread threadConnect;
	/**
	 * Written by stopRunning and onDestroy on other threads and read by the reader thread, hence
	 * volatile; the loop only checks it after a line arrives, so a blocked readLine keeps the
	 * thread alive until the next line or a close.
	 */
	private volatile boolean mRun = false;
	private final CopyOnWriteArrayList<UpdateListener> mListeners = new CopyOnWriteArrayList<UpdateListener>();
	private final Handler mHandler = new Handler();
	private final IBinder myBinder = new MyBinder();

	private String serverMessage;
	private boolean connected = false;
	private Handler toastHandler;
	private StGPRMC gprmc = null;
	private StGPGSV gpgsv = null;
	private AISObject self;
	/**
	 * Copy-on-write because the reader thread adds targets while getAisObjects and setAOcolor
	 * iterate from other threads.
	 */
	private CopyOnWriteArrayList<AISObject> 		aisObjects;
	private ArrayList<AISObject> 		sartAlerts;
	/**
	 * Multi-part AIVDM messages whose remaining parts have not arrived yet, matched by message id
	 * in addContent.
	 */
	private ArrayList<StAIVDMContent> aivdmContent;
	private int aoColor;
	private boolean locServ = false;
	private float lastKnownLat, lastKnownLon;
  /**
   * Connect timeout in milliseconds, passed to Socket.connect.
   */
  private int timeout = 10000;
  private long RmcTimeOut = 10000;
  /**
   * No-GPS watchdog state: -1 means a fix just arrived or reading just started, a positive value
   * is the time waiting began, and -2 means the dialog was already shown.
   */
  private long timeOfRmcMsg = -1;
	BufferedReader in;

	@Override
	public void onCreate(){
		super.onCreate();
		
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	  aoColor = settings.getInt("AOcolor", Color.YELLOW);
	  locServ = settings.getBoolean("locServ", false);
	  
	  lastKnownLat = settings.getFloat("lastKnownLat", (float) 52.968113);
	  lastKnownLon = settings.getFloat("lastKnownLon", (float) 5.604508);
	  // Degrees times 60 minutes times 10000; for example the default latitude 52.968113 becomes
	  // roughly 31.78 million, truncated by the cast.
	  self = new AISObject(1);
	  // positions are kept in 1/10000 minutes
	  int lat = (int) (lastKnownLat*600000);
    int lon = (int) (lastKnownLon*600000);
    self.setLat(lat);
    self.setLon(lon);
    
	  toastHandler = new Handler();
		
		aisObjects = new CopyOnWriteArrayList<AISObject>();
		sartAlerts = new ArrayList<AISObject>();
		aivdmContent = new ArrayList<StAIVDMContent>();
		// Registering with minTime 0 and minDistance 0 delivers every update; any exception from
		// getLastKnownLocation is swallowed and leaves the saved position in place.
		if (locServ){
		  mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    mGPSListener = new GPSListener();
	    if (mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
          mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mGPSListener);
      }
	    if (mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mGPSListener);
	    }
	    try{
        Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc != null) useNewLocation(loc);
      }
      catch (Exception ex){}
		}
	}
	
	
	/**
	 * Builds a fresh Runnable and Thread from the saved server address but does not start them;
	 * startThread does that.
	 */
	public void connect(){
	  SERVERIP = settings.getString("serverIP", "192.168.10.1");
	  SERVERPORT = settings.getInt("serverPort", 5101);
		Log.d("TCP","creating new connectSocket");
		connect = new connectSocket();
		Log.d("TCP","creating new Thread");
		threadConnect = new Thread(connect);
		Log.d("TCP","Thread created");
		
	}

	
  private void useNewLocation(Location loc) {
    // Kept so getLocation can return the raw platform fix alongside the converted position in
    // self.
    location = loc;
    // Rounded rather than truncated; for example longitude 5.604508 gives 3362704.8, stored as
    // 3362705.
    int lat = (int)Math.round(loc.getLatitude()*60*10000);
    int lon = (int)Math.round(loc.getLongitude()*60*10000);
    self.setLat(lat);
    self.setLon(lon);
  }
  
	private class GPSListener implements LocationListener {
    public void onLocationChanged( Location aLocation ) {
      useNewLocation(aLocation);
    }
    
    public void onStatusChanged(String aProvideName, int aStatus, Bundle aExtras) { 
    }
    
    public void onProviderEnabled(String aProvideName) {
    }
    
    public void onProviderDisabled(String aProvideName) {
    }
  }

  public interface UpdateListener {
    public void onUpdate(String msg);
  }

  private Location location = null;
  
  public Location getLocation(){
    return location;
  }
	
	public void registerListener(UpdateListener listener) {
    mListeners.add(listener);
  }

  public void unregisterListener(UpdateListener listener) {
    mListeners.remove(listener);
  }

  /**
   * Runs on the reader thread, so listeners are called off the main thread; the copy-on-write list
   * lets them register or unregister during the loop.
   */
  private void sendUpdate(String msg) {
    for (UpdateListener listener : mListeners) {
      listener.onUpdate(msg);
    }
  }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		connect();
		// The system will not recreate the service after killing it.
		return START_NOT_STICKY;
	}
	
	/**
	 * Re-reads "locServ" and resets the watchdog so each new session starts timing afresh.
	 */
	public void startThread(){
	  locServ = settings.getBoolean("locServ", false);
    timeOfRmcMsg = -1;
    // a Thread runs once: after a lost connection a new one is made
    if (threadConnect.getState() == Thread.State.TERMINATED) connect();
	  // Thread.start on a thread that is already running throws, so a live thread is left alone.
	  if (!threadConnect.isAlive()) {
	    threadConnect.start();
	  }
	}
	
  public void stopRunning(){
		mRun = false;
	}

	class connectSocket implements Runnable {

		@Override
		public void run() {
			// Set inside run, so a stopRunning call made before the thread starts has no effect.
			mRun = true;
			try {
				InetAddress serverAddr = InetAddress.getByName(SERVERIP);
				InetSocketAddress serverAddress = new InetSocketAddress(serverAddr, SERVERPORT);
 

				Log.e("TCP Client", "C: Connecting...");

				// connected() reports true from here, while the connect attempt is still in
				// progress.
				connected = true;
				sendUpdate("Connecting");
				//create a socket to make the connection with the server
				Socket socket = new Socket();
         // Blocks for up to timeout ms; a SocketTimeoutException goes to the outer catch and is
         // reported as "Time out exception".
         socket.connect(serverAddress, timeout);

				try {

					Log.e("TCP Client", "C: Sent.");

					Log.e("TCP Client", "C: Done.");

          in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					
					while (mRun) {
						serverMessage = in.readLine();
						if (serverMessage == null) break; // the receiver closed the connection
						if (serverMessage != null) {
						  // The watchdog only runs when the platform location service is off, and
						  // it is only checked when a line arrives. If no usable RMC resets it to
						  // -1 within RmcTimeOut, the dialog is shown once.
						  if (!locServ) {
						    if (timeOfRmcMsg == -1) { //first entrance in this loop
						      timeOfRmcMsg = System.currentTimeMillis();
						    } else if (timeOfRmcMsg != -2 && (System.currentTimeMillis()-timeOfRmcMsg) > RmcTimeOut) {
						      // With RmcTimeOut at 10000 this passes 10 seconds.
						      showNoGpsDialog((int)(RmcTimeOut)/1000);
                  timeOfRmcMsg = -2; //to prevent for showing the dialog again and again.
						    }
						  }
						  final String msg = serverMessage;
							sendUpdate(msg);
              if(msg.startsWith("!AIVDM")){
								StNMEA nmea = new StNMEA(msg);
								if (nmea.getType().equals("AIVDM")){
									StAIVDM aivdm = nmea.getStAIVDM();
									// false means a later part arrived with no pending first part;
									// the line is only logged.
									if (!addContent(aivdm)){
										Log.d(TAG,"Error on sequent msg");
									}
								}
              } else if (msg.startsWith("$GPRMC") || msg.startsWith("$GPGSV")){
                StNMEA nmea = new StNMEA(msg);
                if (nmea.getType().equals("GPRMC")){
                  gprmc = nmea.getStGPRMC();
                }else if (nmea.getType().equals("GPGSV")){
                  gpgsv = nmea.getStGPGSV();
                }
                // Runs after both RMC and GSV lines, but only RMC data changes self.
                updateSelf();
              }
						}
					}
					// Reached only when the loop ends normally, through end of stream or
					// stopRunning, so a position is not saved after an exception.
					if (self.posOK()){
					  saveSettings();
					}
					//response received from server
					Log.e("RESPONSE FROM SERVER", "S: Received Message: '"
							+ serverMessage + "'");
					

				} catch (Exception e) {

					Log.e("TCP", "S: Error", e);

					try {
					  // Toast must be shown on a looper thread, so it is posted through the
					  // handler created in onCreate on the main thread.
					  toastHandler.post(new Runnable(){
					      public void run() {
					        Toast.makeText(getApplicationContext(), "Connection lost.\nTry to reconnect", Toast.LENGTH_LONG).show();
					      }	  
					    });
          } catch (Exception ex) {}
					connected = false;
				} finally {
					//the socket must be closed. It is not possible to reconnect to this socket
					// after it is closed, which means a new socket instance has to be created.
					socket.close();
					connected = false;
				}

			} catch (Exception e) {

				Log.e("TCP", "C: Error", e);
				if (e instanceof SocketTimeoutException){
					sendUpdate("Time out exception");
				} else {
					sendUpdate("IOException");
				}
				connected = false;
			}
			// Cleared on every exit path, including a failed connect.
			mRun = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	public class MyBinder extends Binder {
		/**
		 * Hands out the service instance itself, which works because clients bind in the same
		 * process.
		 */
		public TCPService getService() {
			return TCPService.this;
		}
	}

	public boolean connected() {
		return connected;
	}

	public void IsBoundable() {
		Toast.makeText(this, "I bind like butter", Toast.LENGTH_LONG).show();
	}
	
	public AISObject getSelf(){
	  return self;
	}
	
	public StGPRMC getStGPRMC(){
    return gprmc;
  }
	
	public StGPGSV getStGPGSV(){
	  return gpgsv;
	}
	
	public int getGpsCount(){
	  return gpgsv.getGpsCount();
	}
	
	/**
	 * Returns a new list each call with the targets whose last update is within "Persistance"
	 * minutes (default 6, so 360000 ms); stale targets stay in aisObjects and are only hidden. The
	 * check compares against elapsedRealtime, so it holds only if getLastUpdate uses that time
	 * base.
	 */
	public ArrayList<AISObject> getAisObjects(){
	  // targets not heard from for "Persistance" minutes are left out
	  long persistance = settings.getInt("Persistance", 6) * 60000L;
	  ArrayList<AISObject> recent = new ArrayList<AISObject>();
	  for (int i = 0; i < aisObjects.size(); i++) {
	    AISObject ao = aisObjects.get(i);
	    if (SystemClock.elapsedRealtime() - ao.getLastUpdate() <= persistance) recent.add(ao);
	  }
	  return recent;
	}
	
	public ArrayList<AISObject> getSartAlerts(){
	  // Copy then clear, so each alert is handed out once.
	  ArrayList<AISObject> sAlerts = new ArrayList<AISObject>();
	  sAlerts.addAll(sartAlerts);
	  sartAlerts.clear();
	  return sAlerts;
	}
	
	/**
	 * A part numbered above 1 joins the pending content with the same message id. That content is
	 * dropped if it rejects the part, or merged and dropped once complete. Part 1 starts new
	 * content, and a single-part message completes at once. Returns false only when no pending
	 * content matched.
	 */
	private boolean addContent(StAIVDM aivdm){
		if (aivdm.getMsgNr()>1){
			int i = 0;
			boolean found = false;
			while (!found && i < aivdmContent.size()){
				if(aivdm.getMsgId() == aivdmContent.get(i).getMsgId()){
					found = true;
					if (!aivdmContent.get(i).addContent(aivdm)){
						aivdmContent.remove(i);
					}else if (aivdmContent.get(i).contentComplete()){
						updateList(aivdmContent.get(i));
						aivdmContent.remove(i);
					}
				}
				i++;
			}
			if (!found) return false;
		}else{ //start a new StAIVDMContent
			StAIVDMContent aivdmc = new StAIVDMContent(aivdm);
			if (aivdmc.contentComplete()){
				updateList(aivdmc);
			}else{
				aivdmContent.add(aivdmc);
			}
		}
		return true;
	}

	private boolean updateList(StAIVDMContent newContent){
		int i=0;
		boolean found=false, changed=false;
		// Message type 14 carries safety-related text and opens the SART dialog before the target
		// is merged.
		if (newContent.getID()==14){
		  showSartDialog(newContent.getMMSI(), newContent.getSafetyRelatedText());
		}
		if (aisObjects.size()>0){
  		while(!found && i<aisObjects.size()){
  			// MMSI identifies a target: a match updates it in place, otherwise a new object is
  			// added.
  			if(newContent.getMMSI()==aisObjects.get(i).getMMSI()){
  				found=true;
  				aisObjects.get(i).setNewValues(newContent);
  				changed = true;
  			}
  			i++;
  		}
  		if (!found){
  			changed = addAisObject(newContent);
  		}
		}else{
		  changed = addAisObject(newContent);

		}
		return changed;
	}
	
	private boolean addAisObject(StAIVDMContent newContent){
	  AISObject ao = newContent.getAISObject();
    boolean added=false;
    // added is true for any non-null object, even one not stored for lack of a valid position.
    if (ao!=null){
      ao.setColor(aoColor);
      if (ao.posOK()) aisObjects.add(ao);
      added=true;
    }
    return added;
	}
	
	private void updateSelf(){
	  //at the moment only gprmc info is parsed to get info about self
	  if (gprmc!=null && (gprmc.getLon()!=0 || gprmc.getLat()!=0)){
      self.setNewValues(gprmc);
      timeOfRmcMsg = -1;
    }
	}
	
	public void saveSettings(){
	  settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putFloat("lastKnownLat", (float) (Math.toDegrees(self.getLat())));
    editor.putFloat("lastKnownLon", (float) (Math.toDegrees(self.getLon())));
    // commit writes synchronously on the calling thread, here the reader thread.
    editor.commit();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mRun = false;
	  // "locServ" may have been turned on by startThread after onCreate without a listener being
	  // registered; the catch absorbs that case.
	  if (locServ){
      try{
        mLocationManager.removeUpdates(mGPSListener);
      }catch(Exception ex){}
    }
		Log.d(TAG,"Destroying TCPService!");
	}


  public void showSartDialog(int mmsi, String text) {
    Intent intent = new Intent(this, SartDialog.class);
    intent.putExtra("MMSI", mmsi);
    intent.putExtra("TEXT", text);
    // Required when starting an activity from a Service context, which has no task of its own.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent); 
  }

  public void showNoGpsDialog(int timeout){
    Intent intent = new Intent(this, NoGpsDialog.class);
    intent.putExtra("NOGPSTIME", timeout);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  
  /**
   * Stored for targets added later and applied to those already in the list.
   */
  public void setAOcolor(int color){
    this.aoColor=color;
    if (aisObjects.size()>0){
      for (AISObject ao : aisObjects){
        ao.setColor(aoColor);
      }
    }
  }


}
