package com.seltefen.easyAIS;

import android.graphics.Canvas;
import android.graphics.Paint;

public class  AisMapText extends AisMapOverlay{
	private boolean center;
	private String text;
	
	/**
	 * Constructor
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 * @param t
	 */
	public AisMapText(int color, int size, int x, int y, String t){
		super(color, size, x, y);
		center = false;
		this.text = t;
	}

	/**
	 * Center the text on x
	 * @param b
	 */
	public void setCenter(boolean b){
		center = b;
	}

	/**
	 * Draw the text on the given canvas
	 * @param c
	 */
	public void draw(Canvas c){
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(size);
		float offset = 0;
		// When centred, shift left by half the measured width so x marks the middle of the text; y
		// is the text baseline.
		if(center){
			offset = p.measureText(text)/2;
		}
		c.drawText(text, posX-offset, posY, p);
	}
}
