/*
 * Measures elapsed wall-clock milliseconds. pause keeps the accumulated total so the next start
 * continues from it. stop marks the watch for reset, so the next start begins again at zero.
 */
package com.dradelio.libdroid.tools;

import android.util.Log;

import java.util.Date;

/**
 * A simple stopwatch.
 * 
 */
public final class Stopwatch {
	
	private static final String DEFAULT_TAG = "Stopwatch";
	
	private final String tag;
	
	private Date time;
	private boolean stopped;
	private boolean reset;
	private long total;
	
	public Stopwatch() {
		this(DEFAULT_TAG);
	}
	
	public Stopwatch(String tag) {
		this.tag = tag;
		
		stopped = true;
		reset = true;
		total = 0L;
	}
	
	public boolean isRunning() {
		return !stopped;
	}
	
	/**
	 * Calling start while the watch is running keeps the original start time, because only the
	 * stopped flag is set again.
	 */
	public void start() {
		if (stopped) {
			time = now();
			
			if (reset) {
				total = 0L;
				reset = false;
			}
		}
		
		stopped = false;
	}
	
	public void pause() {
		// Pausing an already stopped watch leaves total unchanged, since elapsed then returns
		// total.
		total = elapsed();
		time = null;
		
		stopped = true;
	}
	
	public void stop() {
		total = elapsed();
		time = null;
		stopped = true;
		reset = true;
	}
	
	public long elapsed() {
		long result;
		
		if (stopped) {
			result = total;
		} else if (time != null) {
			// Adds the time since the last start to earlier runs: paused at 300 ms, then running
			// 200 ms more, gives 500.
			result = total + now().getTime() - time.getTime();
		} else {
			result = 0;
		}
		
		return result;
	}
	
	public void log() {
		// The millisecond count is logged as a float, for example "1500.0".
		Log.d(tag, "Elapsed: " + Float.toString(elapsed()));
	}
	
	public void log(final String subtag) {
		Log.d(tag + subtag, "Elapsed: " + Float.toString(elapsed()));
	}
	
	public static Date now() {
		return new Date();
	}

}
