/*
 * Renders the radar view on a background loop. Each pass locks the surface canvas and rebuilds the
 * overlay list from scratch: range rings, the two zoom buttons, one overlay for each target in the
 * shared AIS list, and the own vessel at screen centre. It then applies the current scroll to each
 * overlay and draws it. Touch coordinates and scroll offsets are written from the UI thread and
 * consumed by the loop, and the map scale is written back into the shared settings. setHolder must
 * be called before run or setScroll, because it sets the holder, the screen centre and the zoom
 * buttons.
 */
package com.seltefen.easyAIS;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The graphics rendering thread class for the radar view that
 * works in conjunction with the DrawAisMap class. calls all 
 * necessary methods to properly draw the radar view.
 *
 */
public class AisMapThread extends Thread {
	//default debug tag for logging
    private static final String TAG = "THREAD";

	//x/y screen center and touch values
    private int cX,cY,tX,tY;
    /**
     * Copied from the surface frame in setHolder; used to size the ring count and to place the
     * zoom-out button.
     */
    private int screenWidth, screenHeight;
	//scrolling values
    private int sX,sY;
    private AisMapActivity activity;
    /**
     * Shared with other threads; the copy-on-write list lets entries be added while the loop
     * iterates a snapshot.
     */
    private CopyOnWriteArrayList<AISObject> aisObjects;
    /**
     * Cleared at the start of every frame, so overlays added through addOverlay last only until
     * the next frame begins.
     */
    private CopyOnWriteArrayList<AisMapOverlay> overlays;
    private SurfaceHolder holder;
    private AisMapZoom zoomin,zoomout;
    private AISObject self;
    private Bitmap sartBitmap;
    private Bitmap sartTestBitmap;
    private ConcurrentHashMap settings;
    
    //flag to hold the drawing loop state 
    private volatile boolean running;
    
    /**
     * Ring spacing in pixels (cDistP) and the distance each ring stands for (cDistNm); together
     * they give the pixels-per-distance factor.
     */
    private int cDistP,shipSize;
	private float cDistNm;
    /**
     * Radians derived from the own vessel's course; applied to positions only in CourseUp
     * orientation.
     */
    private double rotation;
    private String distanceUnit,orientation;
    private double dUnit;
    
    public AisMapThread(AisMapActivity activity, CopyOnWriteArrayList<AISObject> list) {
    	running = true;
    	cDistP = 70;//Distance between concentric circles in pixels.
    	dUnit = 1;//nm
    	tX = -1;
    	tY = -1;
    	rotation = 0;
    	this.activity = activity;
	    // The loop skips list entries whose MMSI is 1, because the own vessel is drawn separately
	    // at the centre.
	    self = new AISObject(1);//TODO Nummer
        aisObjects = list;
    	overlays = new CopyOnWriteArrayList<AisMapOverlay>();
	    
    	settings = activity.getSettings();
    	cDistNm = (Float) settings.get("ScaleNm");
    	shipSize = (Integer) settings.get("ShipSize");
    	distanceUnit = (String) settings.get("distanceUnit");
    	// For km, 1.852 converts nautical miles so that positions scale in kilometres per ring.
    	if(distanceUnit.equals("km")){
    		dUnit = 1.852;//nm to km
    	}
    	orientation = (String) settings.get("Orientation");
    	
    	//initialize bitmap
    	sartBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sart);
    	sartTestBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sart_green);
    }
    
    public void setSelf(AISObject ao){
    	self = ao;
    }
    
	public void addOverlay(AisMapOverlay overlay){
		overlays.add(overlay);
	}

	/**
	 * Set the scroll distance for drawing the map
	 * @param xd
	 * @param yd
	 * @param x
	 * @param y
	 */
    public void setScroll(int xd, int yd, int x, int y){
    	Rect zoominRect = zoomin.getCollRect();
    	Rect zoomoutRect = zoomout.getCollRect();
    	// A scroll is taken only if the point (sX+xd, sY+yd) lies outside both zoom rectangles;
    	// otherwise the previous scroll is kept.
    	if(!(zoominRect.contains(sX+xd, sY+yd) || zoomoutRect.contains(sX+xd, sY+yd))){
    		sX = x;
    		sY = y;
    	}
    }

    public int getScrollX(){
    	return sX;
    }
    
    public int getScrollY(){
    	return sY;
    }
    /**
     * Recompute the center of the available screen view
     */
    public void setCenter(){
    	// For a 1080×1920 surface the centre is (540,960).
    	cX = holder.getSurfaceFrame().centerX();
	    cY = holder.getSurfaceFrame().centerY();
    }
    
    /**
     * Increase zoom level
     */
    public void zoomIn(){
    	// Halving stops once the scale falls below 0.01: from 0.01 it goes to 0.005, and then no
    	// further.
    	if(cDistNm >= 0.01) setScale(cDistNm/2f);
    }

    /**
     * Decrease zoom level
     */
    public void zoomOut(){
    	// There is no upper limit: 1 becomes 2, then 4, and so on.
    	setScale(cDistNm*2f);
    }
    
    public float getScale(){
    	return cDistNm;
    }
    
    public void setScale(float nm){
    	cDistNm = nm;
    	// AisMapShip reads ScaleNm from the same map when it is built, so its velocity vectors
    	// follow the new zoom on the next frame.
    	settings.replace("ScaleNm",nm);
    }

	/**
	 * Flag that the given coordinates of a touch event should be checked
	 * @param x
	 * @param y
	 */
	public void touch(int x, int y){
	    // Consumed and reset to -1 by the next frame, so each tap is acted on once.
	    this.tX = x;
	    this.tY = y;
		Log.d(TAG,"Touched: "+tX+" : "+tY);
	}

    public void showAisFullInfo(AISObject ao){
		// Clearing the flag lets run exit after the current frame before the details screen is
		// shown.
		running = false;
		activity.showAisFullInfo(ao);
	}
    
    public void setHolder(SurfaceHolder sh){
    	holder = sh;
	    setCenter();
	    
	    screenWidth = holder.getSurfaceFrame().width();
	    screenHeight = holder.getSurfaceFrame().height();
	    // Buttons sit 50 px from the top corners, with a half-size of 30 px; translucent white
	    // means idle.
	    zoomin = new AisMapZoom(0x66FFFFFF,30,50,50,"+");
	    zoomout = new AisMapZoom(0x66FFFFFF,30,screenWidth-50,50,"-");
	}
    
    @Override
    public void run() {
	    while (running) {
	    	Canvas c = null;
	        try {
	            // lockCanvas returns null when the surface is not available; that frame is
	            // skipped, but the sleep still runs.
	            c = holder.lockCanvas();
	            synchronized (holder) {
	            	if(c != null){
	            		c.drawColor(0xFF162D46);
	            		overlays.clear();
	            		
	            		//Draw concentric circles
	            		int numberOfCircles = 2 * Math.max(screenHeight, screenWidth);
	            		// For a 1920-pixel longest side: 2*1920/70 = 54 rings, enough to cover the
	            		// screen when it is scrolled.
	            		numberOfCircles /= cDistP;
	            		// The ring overlay gets 1 for nautical miles and 2 for any other unit.
	            		if(distanceUnit.equals("nm")){
	            			overlays.add(new AisMapCircles(numberOfCircles,Color.GRAY,cDistP,cX,cY,1,cDistNm));
	            		}else {
		            		overlays.add(new AisMapCircles(numberOfCircles,Color.GRAY,cDistP,cX,cY,2,cDistNm));
	            		}
	            		//Objects hit by the current touch
	            		ArrayList<AISObject> touchList = new ArrayList<AISObject>();
	            		//check if touch on zoom
	            		if(zoomin.getCollRect().contains(tX, tY)){
	            			zoomIn();
	            			zoomin.setColor(0xCCFFFFFF);
	        	    		tX = -1;
	        	    		tY = -1;
	            		}else if(zoomout.getCollRect().contains(tX, tY)){
	            			zoomOut();
	            			zoomout.setColor(0xCCFFFFFF);
	        	    		tX = -1;
	        	    		tY = -1;
	            		}else{
	            			zoomin.setColor(0x66FFFFFF);
	            			zoomout.setColor(0x66FFFFFF);
	            		}
	            		overlays.add(zoomin);
	            		overlays.add(zoomout);
	            		//populate ais positions
	            		if(self.getCog() >= 0 && self.getCog() < 3600) rotation = StNMEAUtils.degToRad(self.getCog()/10);//TODO Cog statt Heading
	            		self.setColor(0xAABEBEBE);
	            		Iterator it = aisObjects.iterator();
	            		while(it.hasNext()){
	            			AISObject ao = (AISObject) it.next();
	            			if(ao.getMMSI() == 1){
	            				self.setColor(0xAABEBEBE);
	            				continue;
	            			}
	            			
	            			// Offsets from the own vessel in minutes of arc; the longitude
	            			// difference is shrunk by the cosine of own latitude.
	            			double latNM = StNMEAUtils.toMin(ao.getLat()-self.getLat());
	            			double lonNM = Math.cos(self.getLat())*StNMEAUtils.toMin(ao.getLon()-self.getLon());
	            			// With a 2-minute north offset, ScaleNm 1 and 70-pixel rings: y = 140
	            			// px in nm, or 259 px in km.
	            			int y = (int) Math.round(dUnit*latNM*cDistP/cDistNm);
	            			int x = (int) Math.round(dUnit*lonNM*cDistP/cDistNm);
	            			// Screen y grows downward, so north is negated before rotating and
	            			// negated back afterwards.
	            			Point p = new Point(x,-y);
	            			//rotation
	            			double rotAO = 0;
	            			if(orientation.equals("CourseUp")){
		            			rotAO = rotation;
	            			}
	            			p = StNMEAUtils.rotate(p, -rotAO);
	            			x = p.x;
	            			y = -p.y;
            				AisMapOverlay amo;
	            			if(!ao.isSart()){//Draw a ship
		            			// The position is relative to the screen centre, (cX+x, cY-y).
		            			amo = new AisMapShip(ao,settings,cX+x,-y+cY,-rotAO);
		            			// tX > 0 excludes the -1 no-touch marker; the touch is shifted by
		            			// the scroll because the overlays themselves are scrolled.
		            			if(tX > 0 && tY > 0 ){
			            			if(amo.getCollRect().contains(tX-sX,tY-sY)){
			            				amo.setColor(Color.GREEN);
		            					touchList.add(ao);
			            			}
		            			}
			            		// Names are drawn only when they are non-empty and the ShowNames
			            		// setting is true.
			            		if(!ao.getName().equals("") && settings.get("ShowNames").equals(true) ){
			            			overlays.add(new AisMapText(Color.WHITE , 20, cX+x, -y+cY, ao.getName()));
		            			}
	            			}else{//draw a sart
	            				//TODO Handle Sart different from mob and EPIRB base station
	            				if(ao.getNavStatus() == 14){//Real SART
	            					ao.setColor(Color.RED);	                				
		            				amo = new AisMapSart(ao,sartBitmap,settings,cX+x,-y+cY);
	            				}else{//Simulated SART/MOB/EPIRB
	            					ao.setColor(Color.GREEN);	                				
		            				amo = new AisMapSart(ao,sartTestBitmap,settings,cX+x,-y+cY);
	            				}
	            			}
	            			overlays.add(amo);
		            		if(tX > 0 && tY > 0 ){
		            			if(amo.getCollRect().contains(tX-sX,tY-sY)){
		            				amo.setColor(Color.GREEN);
	            					touchList.add(ao);
		            			}
	            			}
	            		}
	            		
	            		//The self vessel always in the middle
	            		double rotSelf = 0;
	            		if(orientation.equals("CourseUp")){
	            			rotSelf = -rotation;
	            		}
	            		// Added last, so the own vessel is drawn above every target.
	            		overlays.add(new AisMapShip(self,settings,cX,cY,rotSelf));
	            		
	            		it = overlays.iterator();
	            		while(it.hasNext()){
	            			AisMapOverlay amo = (AisMapOverlay) it.next();
	            			// Each overlay gets the current scroll before it draws; the zoom
	            			// buttons have scrolling disabled and stay fixed.
	            			amo.scroll(sX, sY);
	            			amo.draw(c);
	            	    }
	            		// Only the first hit opens the details view, which also stops this loop.
	            		if(touchList.size() > 0){
	            			showAisFullInfo(touchList.get(0));
	            		}
	            		tX = -1;
	            		tY = -1;
	            	}
	            }
	        } finally {
	            // Unlocking in finally releases the surface even if drawing throws.
	            if (c != null) {
	                holder.unlockCanvasAndPost(c);
	            }
	        }
	        try {
				// The 50 ms pause limits the loop to about 20 frames per second.
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
    }

	public void setRunning(boolean b){
	    running = b;
	}
}
