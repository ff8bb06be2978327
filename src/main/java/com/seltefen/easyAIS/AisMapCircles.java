package com.seltefen.easyAIS;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The range rings around the own ship
 */
public class AisMapCircles extends AisMapOverlay{
	private int count;
	private int unit;
	private float distance;

	/**
	 * Constructor
	 * @param count number of rings
	 * @param color
	 * @param spacing between the rings in pixels
	 * @param x
	 * @param y
	 * @param unit 1 = nm, 2 = km
	 * @param distance between the rings in that unit
	 */
	public AisMapCircles(int count, int color, int spacing, int x, int y, int unit, float distance){
		super(color, spacing, x, y);
		this.count = count;
		this.unit = unit;
		this.distance = distance;
	}

	public void draw(Canvas c){
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setTextSize(20);
		String unitText = (unit == 2) ? " km" : " nm";
		for(int i=1; i<=count; i++){
			c.drawCircle(posX, posY, i*size, p);
			c.drawText(StNMEAUtils.floatToString(i*distance) + unitText, posX+4, posY-i*size-4, p);
		}
	}
}
