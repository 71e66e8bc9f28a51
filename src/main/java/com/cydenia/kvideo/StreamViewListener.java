package com.cydenia.kvideo;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Listener interface for the StreamView object.
 * 
 */
public interface StreamViewListener {
	/**
	 * Callback for successful start of a StreamView object.
	 * @param view Reference to the StreamView object (=this)
	 */
	public void StreamViewStarted(StreamView view);
	
	/**
	 * Callback for unsuccessful start of a StreamView object.
	 * @param view Reference to the StreamView object (=this)
	 * @param reason An integer value specific to the StreamView, used to codify different error conditions.
	 */
	public void StreamViewFailed(StreamView view, int reason);
	
	/**
	 * Callback for successful stop of a StreamView object.
	 * @param view Reference to the StreamView object (=this)
	 */
	public void StreamViewStopped(StreamView view);
	
	/**
	 * Callback for successful resize of a StreamView object.
	 * @param view Reference to the StreamView object (=this)
	 * @param newSize New size of the StreamView object, in pixels.
	 */
	public void StreamViewResized(StreamView view, Rect newSize);
	
	/**
	 * Callback for touch release event
	 * @param view Reference to the StreamView object (=this)
	 * @param location Location where touch is released (relative to touch panel ranges as specified to this Widget)
	 * @param disp Actual scaled position of StreamView widget
	 * @param id Touch ID of released touch
	 */
	public void StreamViewGotTouchRelease(StreamView view, Point location, Rect disp, Byte id);
	
	/**
	 * Callback for touch new touch ID
	 * @param view Reference to the StreamView object (=this)
	 * @param location Location where touch is pressed (relative to touch panel ranges as specified to this Widget)
	 * @param disp Actual scaled position of StreamView widget
	 * @param id Touch ID of pressed touch
	 */
	public void StreamViewGotTouch(StreamView view, Point location, Rect disp, Byte id);
	
	/**
	 * Callback for touch cancellation
	 * @param view Reference to the StreamView object (=this)
	 * @param location Location where touch is cancelled (relative to touch panel ranges as specified to this Widget)
	 * @param disp Actual scaled position of StreamView widget
	 * @param id Touch ID of cancelled touch 
	 */
	public void StreamViewGotTouchCancel(StreamView view, Point location, Rect disp, Byte id);
	
	/**
	 * Callback for touch movement event
	 * @param view Reference to the StreamView object (=this)
	 * @param old Location of touch if last sent (relative to touch panel ranges as specified to this Widget)
	 * @param newloc Location of touch on latest touch event (relative to touch panel ranges as specified to this Widget)
	 * @param disp Actual scaled position of StreamView widget
	 * @param id Touch ID of pressed touch
	 */
	public void StreamViewGotTouchMove(StreamView view, Point old, Point newloc, Rect disp, Byte id);
}
