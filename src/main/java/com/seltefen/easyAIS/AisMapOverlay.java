package com.seltefen.easyAIS;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Base of everything drawn on the radar view
 */
public class AisMapOverlay {
	protected int color;
	protected int size;
	protected int posX;
	protected int posY;
	private boolean scroll = true;

	/**
	 * Constructor
	 * @param color
	 * @param size
	 * @param x
	 * @param y
	 */
	public AisMapOverlay(int color, int size, int x, int y){
		this.color = color;
		this.size = size;
		this.posX = x;
		this.posY = y;
	}

	public void setColor(int color){
		this.color = color;
	}

	/**
	 * The area that a touch hits
	 */
	public Rect getCollRect(){
		return new Rect(posX-size, posY-size, posX+size, posY+size);
	}

	/**
	 * Whether the overlay moves with the map
	 * @param b
	 */
	public void enableScroll(boolean b){
		scroll = b;
	}

	public void scroll(int sX, int sY){
		if(scroll){
			posX += sX;
			posY += sY;
		}
	}

	public void draw(Canvas c){
		Paint p = new Paint();
		p.setColor(color);
		c.drawCircle(posX, posY, size, p);
	}
}
