package com.ixretra.navicosdk.remotecontrol;

import android.graphics.Point;

import com.ixretra.navicosdk.model.MFDRemoteControlDeviceInfo;

/**
 * Callback interface to be implemented in order to handle remote control
 * events.
 * 
 */
public interface IRemoteControlClient {
    /**
     * Property to indicate if the client has authenticated to the controlled
     * MFD. If the MFD requires a PIN and the client has not authenticated then
     * this will return false otherwise the client is authenticated (or if not
     * required)
     * 
     */
    public boolean isAuthenticated();

    /**
     * Returns information about the controlled MFD.
     * 
     */
    public MFDRemoteControlDeviceInfo getDeviceInfo();
    
    // Touch screen equivalent methods...
    /**
     * Informs the client that the user has touched the virtual screen
     * surface at the specified point.
     * @param point The point at which (x, y) the event took place.
     */
    public void touchPressed(Point point);
    /**
     * Informs the client that the user has moved their point of contact across
     * the virtual screen surface.
     * @param point The point to which (x, y) the user moved.
     */
    public void touchMove(Point point);
    /**
     * Informs the client that the user has raised their finger from the
     * virtual screen surface.
     * @param point The point at which (x, y) the event took place.
     */
    public void touchReleased(Point point);
    /**
     * Informs the client that the user's touch has been cancelled due to
     *  a system event.
     * @param point The point at which (x, y) the event took place.
     */
    public void touchCancelled(Point point);
}
