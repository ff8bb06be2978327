/*
 * Wraps a split $GPGSV sentence and reads its fourth field as the count in view, leaving 0 if that
 * field is missing or not a number.
 */
package com.seltefen.easyAIS;

public class StGPGSV {
	
	private final static String TAG = "NMEA";
	private int gpsCount = 0;
	private boolean contentComplete = false;
	
	// Member
	private final String[] parts;
	private String checksum;
	
	public StGPGSV(String[] msg){
		parts = msg;
		
		// number in view
		try{gpsCount = Integer.parseInt(msg[3]);}catch(Exception e){}
	}
	
	public int getGpsCount(){
		return gpsCount;
	}
	
}
