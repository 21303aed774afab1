/*
 * Interface that hands out an implementer's Timer so callers can cancel it.
 */
package com.iu.videoUploading;

import java.util.Timer;

public interface GetTimer {
	public Timer getTimer();
}
