package com.seltefen.easyAIS;

import android.os.Bundle;
import android.os.SystemClock;

/**
 * One AIS target, or the own ship (MMSI 1).
 * COG in 1/10 degree (3600 not available), SOG in 1/10 knot (1023),
 * heading in degrees (511), positions in radians.
 */
public class AISObject {
	private int mmsi;
	private int color;
	private int navStatus = -1;
	private String name = "";
	private String callSign = "";
	private int type = -1;
	private int timeStamp;
	private String safetyRelatedText = "";
	private int cog = 3600, sog = 1023, trueHeading = 511;
	// 91 / 181 degrees: not available
	private double lat = StNMEAUtils.degToRad(91), lon = StNMEAUtils.degToRad(181);
	private long lastUpdate;

	public AISObject(int mmsi){
		this.mmsi = mmsi;
		lastUpdate = SystemClock.elapsedRealtime();
	}

	public int getMMSI(){
		return mmsi;
	}

	public String getMMSIText(){
		return Integer.toString(mmsi);
	}

	public int getColor(){
		return color;
	}

	public void setColor(int color){
		this.color = color;
	}

	public int getNavStatus(){
		return navStatus;
	}

	public void setNavStatus(int navStatus){
		this.navStatus = navStatus;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name.trim();
	}

	public void setCS(String callSign){
		this.callSign = callSign.trim();
	}

	public void setType(int type){
		this.type = type;
	}

	public void setTimeStamp(int timeStamp){
		this.timeStamp = timeStamp;
	}

	public void setSafetyRelatedText(String text){
		this.safetyRelatedText = text;
	}

	public int getCog(){
		return cog;
	}

	public void setCog(int cog){
		this.cog = cog;
	}

	public int getSog(){
		return sog;
	}

	public void setSog(int sog){
		this.sog = sog;
	}

	public int getTrueHeading(){
		return trueHeading;
	}

	public void setTrueHeading(int trueHeading){
		this.trueHeading = trueHeading;
	}

	/**
	 * @param lat in 1/10000 minute; AIS sends it as 27 bit two's complement
	 */
	public void setLat(int lat){
		this.lat = StNMEAUtils.minToRad((lat << 5) >> 5);
	}

	/**
	 * @param lon in 1/10000 minute; AIS sends it as 28 bit two's complement
	 */
	public void setLon(int lon){
		this.lon = StNMEAUtils.minToRad((lon << 4) >> 4);
	}

	public double getLat(){
		return lat;
	}

	public double getLon(){
		return lon;
	}

	public boolean posOK(){
		return Math.abs(lat) <= Math.PI / 2 && Math.abs(lon) <= Math.PI;
	}

	public boolean isSart(){
		// SART 970, MOB 972, EPIRB 974
		return getMMSIText().startsWith("97");
	}

	public long getLastUpdate(){
		return lastUpdate;
	}

	/**
	 * Take what a new message of this target carries, keep the rest
	 */
	public void setNewValues(StAIVDMContent c){
		int id = c.getID();
		if (id <= 3 || id == 18){
			if (id <= 3) setNavStatus(c.getNavStatus());
			setLat(c.getLatitude());
			setLon(c.getLongitude());
			setCog(c.getCog());
			setSog(c.getSog());
			setTrueHeading(c.getTrueHeading());
			setTimeStamp(c.getTimeStamp());
		} else if (id == 14){
			setSafetyRelatedText(c.getSafetyRelatedText());
		} else {
			if (!c.getName().equals("")) setName(c.getName());
			if (!c.getCS().equals("")) setCS(c.getCS());
			if (c.getType() != -1) setType(c.getType());
		}
		lastUpdate = SystemClock.elapsedRealtime();
	}

	/**
	 * The own ship from an RMC sentence (radians, degrees and knots)
	 */
	public void setNewValues(StGPRMC rmc){
		lat = rmc.getLat();
		lon = rmc.getLon();
		cog = Math.round(rmc.getCog() * 10);
		sog = Math.round(rmc.getSog() * 10);
	}

	/**
	 * @return the distance in nautical miles
	 */
	public double getDistance(AISObject ao){
		double latNM = StNMEAUtils.toMin(ao.getLat() - lat);
		double lonNM = Math.cos(lat) * StNMEAUtils.toMin(ao.getLon() - lon);
		return StNMEAUtils.getDist(0, 0, lonNM, latNM);
	}

	public Bundle getBundle(){
		Bundle b = new Bundle();
		b.putInt("MMSI", mmsi);
		b.putString("NAME", name);
		b.putString("CS", callSign);
		b.putInt("TYPE", type);
		b.putInt("NAVSTATUS", navStatus);
		b.putBoolean("POSOK", posOK());
		b.putDouble("LAT", lat);
		b.putDouble("LON", lon);
		b.putInt("SOG", sog);
		b.putInt("COG", cog);
		b.putInt("HEADING", trueHeading);
		return b;
	}
}
