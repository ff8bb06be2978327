/*
 * Shows an alert as its own activity. The launching intent supplies a title and an MMSI, which
 * appear with the local time in a dialog that cannot be cancelled. Meanwhile a beep is loaded into
 * a SoundPool and played on the alarm stream once loading completes. The activity ends when OK is
 * pressed, or when it stops before that, and the pool is released in onDestroy.
 */
package com.seltefen.easyAIS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SartDialog extends Activity{

		private SoundPool soundPool;
		private int soundID;
		boolean loaded = false;
		private AlertDialog aDialog;
		private boolean clicked = false;
		
		public void onCreate (Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			// A missing MMSI extra shows as 0 in the message.
			int mmsi = intent.getIntExtra("MMSI", 0);
			String text = intent.getStringExtra("TEXT");
			

		    soundPool = new SoundPool(10, AudioManager.STREAM_ALARM, 0);
		    // Playback is started from this callback rather than right after load, because a
		    // sample cannot play until its loading has finished.
		    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
		       @Override
		       public void onLoadComplete(SoundPool soundPool, int sampleId,
		                   int status) {
		           loaded = true;
		           if(loaded){
		        	   playSoundPool();
		           }
		       }
		   });
		    soundID = soundPool.load(this, R.raw.beep, 1);			
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
	      	alert.setTitle(text);
	      	// Back cannot close the dialog, so it ends only through OK or through onStop.
	      	alert.setCancelable(false);
	      	alert.setMessage("MMSI: "+mmsi+"\n\nTime: "+currentTimeStamp());

	      	alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		      	  public void onClick(DialogInterface dialog, int whichButton) {
		      		  // Marks that OK ended the dialog, so onStop skips the dismiss and finish.
		      		  clicked = true;
		      		SartDialog.this.finish();
		      	  }	
	      		});
	      	
	      	aDialog = alert.create();
	      	aDialog.show();
		}
		
		private void playSoundPool() {
		    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		    float volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);

		        if(loaded){
		        	soundPool.play(soundID, volume, volume, 1, 0, 1f);
		        	Log.e("Test", "Played sound");  
		        }
		}
		public static String currentTimeStamp() {
			Date d=new Date();
			// 24-hour local time, e.g. 14:05:09.
			SimpleDateFormat timeStampFormatter = new SimpleDateFormat("HH:mm:ss");
			return timeStampFormatter.format(d);
			}	
		
		@Override
		public void onStop(){
			// If the activity leaves the screen before OK was pressed, the dialog is closed and
			// the activity finished instead of lingering in the background.
			if(!clicked){
				aDialog.dismiss();
				finish();
				}
			super.onStop();
		}

		@Override
		public void onDestroy(){
			soundPool.release();
			super.onDestroy();
		}
	}
