/*
 * Callback contract for reporting a connection check in progress, a connection made and a
 * connection lost.
 */
package com.iu.netConnectivity;

public interface NetworkMonitorListener {
    void connectionCheckInProgress();
    void connectionEstablished();
    void connectionLost();
}
