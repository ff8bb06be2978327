/*
 * Rounded-square button overlay with a text label, centred on its position; scrolling is disabled
 * so it stays fixed on screen while the map moves.
 */
package com.seltefen.easyAIS;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class AisMapZoom extends AisMapOverlay{
	private String text;
	/**
	 * Constructor
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 * @param text
	 */
	public AisMapZoom(int color,int size, int x, int y, String text){
		super(color, size, x, y);
		this.text = text;
		enableScroll(false);
	}

	
	public void draw(Canvas c){
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		// size is the half-edge: size 30 gives a 60-pixel square with a corner radius of 7 and
		// 15-pixel text.
		RectF r = new RectF(posX-size, posY-size, posX+size, posY+size);
		c.drawRoundRect(r, size/4, size/4, p);
		p.setColor(0xFFFFFFFF);
		p.setTextSize(size/2);
		c.drawText(text, posX-(size/4)/2f, posY+(size/4)/2f, p);
	}
}
