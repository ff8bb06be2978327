/*
 * Map overlay for one vessel, built fresh each frame from an AIS object, the shared settings and a
 * screen position. It draws a triangle pointing along the vessel's direction, then a velocity
 * vector along its course from the point the triangle call returns.
 */
package com.seltefen.easyAIS;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.concurrent.ConcurrentHashMap;

public class  AisMapShip extends AisMapOverlay{
	private int cog;//Course over ground
	private int direction;//Courseup
	private float scaleNm;//Map scale
	private int vectorScale;//Velocity vector scale
	private int sog;//Speed over ground

	public AisMapShip(AISObject ao, ConcurrentHashMap settings, int x, int y, double rot){
		super(ao.getColor(), (Integer)settings.get("ShipSize"),x,y);
		this.cog = ((int)ao.getCog()) + StNMEAUtils.toDegInt(rot*10);
		this.vectorScale = (Integer)settings.get("Velocity");
		this.scaleNm = (Float)settings.get("ScaleNm");
		this.direction = 0;
		// A heading of 0–359 degrees is scaled by ten into the same tenths-of-degree unit as the
		// course; if it is out of range, the rotated course is used; if both are invalid,
		// direction stays 0.
		if(ao.getTrueHeading() >= 0 && ao.getTrueHeading() < 360){
    		this.direction = (ao.getTrueHeading()+StNMEAUtils.toDegInt(rot))*10;
    	}else if(ao.getCog() >= 0 && ao.getCog() < 3600){
    		this.direction = cog;
    	}
		this.sog = 0;
		// A speed of 1023 or more is treated as zero.
		if(ao.getSog() < 1023){
			this.sog = ao.getSog();
		}
	}

	public void setDirection(int direction){
		this.direction = direction;
	}

	public void draw(Canvas c){
		Point p = StNMEAUtils.drawTriangle(c,color,size, posX,posY,sog,direction);
		
		// With Velocity 6 and ScaleNm 1, scale = (6/60)*(70/1) = 7; the 70 matches the thread's
		// 70-pixel ring spacing.
		float scale = ((float)vectorScale/60f)*(70/scaleNm);
		StNMEAUtils.drawVector(c,p.x,p.y,sog,cog,scale);
	}
}
