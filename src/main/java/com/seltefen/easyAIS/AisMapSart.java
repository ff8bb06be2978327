/*
 * Map overlay that draws a bitmap centred on a screen point, with the object's MMSI text 20 pixels
 * below it, and uses the bitmap's bounds as its touch-hit rectangle.
 */
package com.seltefen.easyAIS;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.concurrent.ConcurrentHashMap;

public class AisMapSart extends AisMapOverlay{
	private int width;
	private int height;
	private Bitmap bmp;
	private AISObject aisObject;
	
	public AisMapSart(AISObject ao,Bitmap bitmap, ConcurrentHashMap settings,int x, int y) {
		super(ao.getColor(),0,x,y);
		bmp = bitmap;
		width = bmp.getWidth();
		height = bmp.getHeight();
		aisObject = ao;
		// Moving back by half the bitmap size turns x,y into the bitmap's centre: a 40×40 bitmap
		// at (100,100) is drawn from (80,80).
		posX -= width / 2;
		posY -= height / 2;
	}
	
    public Rect getCollRect(){
    	return new Rect(posX,posY,posX+width,posY+height);
    }
	
	public void draw(Canvas c){
		c.drawBitmap(bmp, posX, posY, null);
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(20);
	    c.drawText(aisObject.getMMSIText(), posX, posY+height+20, p);
	}
}
