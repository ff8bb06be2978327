package com.seltefen.easyAIS;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dynamic graphics view for the target map
 */
public class DrawAisMap extends SurfaceView implements SurfaceHolder.Callback {
	//default debug tag for logging
    private static final String TAG = "DRAW";
    
    private Context context;
    private int screenWidth,screenHeight,cX,cY;
    private SurfaceHolder holder;
    private boolean showNames;
    private AisMapThread aisMapThread;
    private ConcurrentHashMap settingsMap;
    private float xDown = 0;
	private float yDown = 0;
    private long lastClick = 0;
    private CopyOnWriteArrayList<AISObject> list;
    
    public DrawAisMap(Context context, AisMapThread aisMapThread) {
        super(context);
        showNames = true;
        holder = getHolder();
        holder.addCallback(this);
        this.aisMapThread = aisMapThread;
    }

    /*
     * Callback invoked when the Surface has been created and is ready to be used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	    aisMapThread.setHolder(holder);
	    
	    screenWidth = holder.getSurfaceFrame().width();
	    screenHeight = holder.getSurfaceFrame().height();
	    //ask the current thread to work
	    aisMapThread.setRunning(true);
	    //...run the thread
	    try {
	            // A Thread can start only once. A later surfaceCreated on the same thread throws,
	            // and the exception is swallowed here.
	            aisMapThread.start();
	    } catch (Exception e) {
	    }
    }

    /*
     * Callback invoked when the surface dimensions change. 
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public AisMapThread getThread(){
    	return aisMapThread;
    }
    
    public boolean getShowNames(){
    	return showNames;
    }
    
    public void setShowNames(boolean b){
    	showNames = b;
    }
    /*
     * Callback invoked when the Surface has been destroyed and must no longer be touched.
     * WARNING: after this method returns, the Surface/Canvas must never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    //we have to tell thread to shut down & wait for it to finish, 
	//or else it might touch the Surface after we return and explode
	    //explicitly stop a thread
    	boolean retry = true;
        // Stop first, then join, retrying on interrupt, so the loop never touches the surface
        // after this returns.
        aisMapThread.setRunning(false);
        while (retry) {
            try {
            	aisMapThread.join();
                retry = false;
             } catch (InterruptedException e) {
                 //we will try it again and again...
             }
         }
    }
    /**
     * Catch and handle touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

		try {
		    // Blocks the UI thread 50 ms per event, the same period as the render loop's sleep.
		    Thread.sleep(50);
	    } catch (InterruptedException e) {
		    e.printStackTrace();
		}
		
        float x = event.getX();
		float y = event.getY();

	    // The new scroll is the current position minus the offset stored at touch down.
	    int sX = (int) (x-xDown);
	    int sY = (int) (y-yDown);

	    switch(event.getAction() & MotionEvent.ACTION_MASK){
		//Remember where the touch started relative to the current scroll
		case MotionEvent.ACTION_DOWN:
			// Storing the touch minus the current scroll lets a drag continue from the existing
			// offset.
			this.xDown = x - aisMapThread.getScrollX();
			this.yDown = y - aisMapThread.getScrollY(); 

		    break;
		//Scroll the map
		case MotionEvent.ACTION_MOVE:
			aisMapThread.setScroll((int)xDown, (int) yDown,sX,sY);
		    break;
		//Finish touch event
		case MotionEvent.ACTION_UP:
	    	//boundary check and correction
	    	int margin = 30;//between fixpoint and screencenter
	        // Clamp the scroll to within half the screen. For example, width 1080 and sX -700
	        // become 30 - 540 = -510.
	        if(sX < - (screenWidth/2)){
	        	sX = margin - (screenWidth/2);
	        }else if(sX > (screenWidth/2)){
	        	sX = (screenWidth/2) - margin;
	        }
	        if(sY < - (screenHeight/2)){
	        	sY = margin - (screenHeight/2);
	        }else if(sY > (screenHeight/2)){
	        	sY = (screenHeight/2) - margin;
	        }
			aisMapThread.setScroll((int)xDown, (int) yDown,sX,sY);
		    // Taps within 500 ms of the last accepted one are not passed on.
		    if (System.currentTimeMillis() - lastClick > 500) {
		        lastClick = System.currentTimeMillis();
	            //Synchronize on the surface holder
	            synchronized (getHolder()) {
	                Log.d(TAG, "X: "+x+" Y: "+y);
	                aisMapThread.touch((int)x,(int)y);
	            }
		    }
		    break;
	    }
        return true;
    }
}
