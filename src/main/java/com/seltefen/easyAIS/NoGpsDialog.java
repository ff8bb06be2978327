/*
 * Shows an alert that cannot be cancelled, saying that no GPS fix has arrived for the number of
 * seconds in the NOGPSTIME extra (10 if absent). It also plays a beep on the alarm stream once the
 * sound has loaded. OK finishes the activity. If the activity stops without OK, onStop dismisses
 * the dialog and finishes, and onDestroy releases the sound pool.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoGpsDialog extends Activity
{

	private int soundID;
    boolean loaded = false;
	private SoundPool soundPool;
	
	private boolean clicked = false;
	
	private AlertDialog aDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int idleTime;
		
		idleTime = getIntent().getIntExtra("NOGPSTIME", 10);
		
		// Allows up to 10 simultaneous streams on the alarm stream; the last argument is the
		// sample-rate conversion quality.
		soundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
		    {
		    	// load() is asynchronous, so the beep is played from this callback instead of
		    	// right after the load call.
		    	loaded = true;
		        if (loaded) playSoundPool();
		    }
		});

		soundID = soundPool.load(this, R.raw.beep, 1);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("No GPS data found");
		alert.setCancelable(false);

		alert.setMessage("No valid location found in NMEA messages for " + idleTime + " seconds.\n\nPlease turn on the GPS on your connected NMEA device.\n\nAlternatively you can enable the internal Location Service of this tablet/phone at the TCP Settings.");
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				clicked = true;
				finish();
			}
		});

		aDialog = alert.create();
		aDialog.show();
		
	}
	
	private void playSoundPool()
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		if (loaded)
		{
			soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
			Log.e("Test", "Played sound");
		}
	}
	
	/**
	 * Formats the current time on a 24-hour clock with seconds.
	 */
	public static String currentTimeStamp()
	{
		Date d = new Date();
	    SimpleDateFormat timeStampFormatter = new SimpleDateFormat("HH:mm:ss");
	    return timeStampFormatter.format(d);
	}
	
	@Override
	public void onStop()
	{
		// clicked tells an OK press, which has already finished the activity, apart from the
		// screen simply being left, where the dialog must still be dismissed.
		if (!clicked)
		{
			aDialog.dismiss();
			finish();
		}
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Frees the loaded sample; the pool cannot be used after this.
		soundPool.release();
		super.onDestroy();
	}
	
}
