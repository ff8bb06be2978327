/*
 * Wraps a split $GPRMC sentence and converts its latitude and longitude to radians, and its speed
 * and course to floats. Only sentences with exactly 13 fields are read, and any parse error leaves
 * the remaining values at 0.
 */
package com.seltefen.easyAIS;

import android.location.Location;

public class StGPRMC {
	
	private final static String TAG = "NMEA";
	private double lon, lat;
	private float sog, cog;
	private boolean contentComplete = false;
	
	// Member
	private final String[] parts;
	private String checksum;
	
	public StGPRMC(String[] msg){
		parts = msg;
		
		if(parts.length == 13){
			try{
	    	  // latitude
	    	String latS = msg[3];
	    	// longitude
	    	String lonS = msg[5];
	    	
	    	if(latS.length()==9){
	        	// Reshapes ddmm.mmmm into the DDD:MM.MMMMM form that Location.convert parses:
	        	// 4807.0380 becomes 048:07.03800, about 48.1173 degrees. If the length is not 9,
	        	// lat and lon stay 0, but speed and course are still parsed.
	        	latS = "0" + latS.substring(0, 2) + ":" + latS.substring(2) + "0";
				
	    		if("S".equals(msg[4])) latS = "-" + latS;
	        	lat = StNMEAUtils.degToRad(Location.convert(latS));
	        	if(lonS.length()==10){
	        		lonS = lonS.substring(0, 3) + ":" + lonS.substring(3) + "0";
	        		if("W".equals(msg[6])) lonS = "-" + lonS;
	            	lon = StNMEAUtils.degToRad(Location.convert(lonS));
	        	}
	    	}
	    	
	    	sog = Float.parseFloat(msg[7]);
	    	cog = Float.parseFloat(msg[8]);
			
	      }catch(Exception e){}
		}
	}
	
	public double getLat(){
		return lat;
	}
	
	public double getLon(){
		return lon;
	}
	
	public float getSog(){
		return sog;
	}
	
	public float getCog(){
		return cog;
	}
	
}
