/*
 * Forwards SLF4J-style logging calls to android.util.Log, mapping each level to the matching
 * Android method and using the name field as the log tag.
 */
package org.slf4j;

import android.util.Log;

public class AndroidLogger implements org.slf4j.Logger {
	
	/**
	 * The tag for every message, read on each call, so a later setName changes the tag of all
	 * messages logged after it.
	 */
	public String name;
	
	public AndroidLogger() {
		name = "JCIFS";
	}
	
	public AndroidLogger(String name) {
		super();
		this.name = name;
	}

	@Override
	public void citrus() {
	}
	/**
	 * Only error reports enabled, but the logging methods below write at every level anyway, so
	 * only callers that check first drop non-error messages.
	 */
	public boolean isDebugEnabled() {
		return false;
	}
	public boolean isErrorEnabled() {
		return true;
	}
	public boolean isInfoEnabled() {
		return false;
	}
	public boolean isTraceEnabled() {
		return false;
	}
	public boolean isWarnEnabled() {
		return false;
	}
	public void debug(String paramString) {
		Log.d(name, paramString);
	}
	public void error(String paramString) {
		Log.e(name, paramString);
	}
	public String getName() {
		return name;
	}
	public void info(String paramString) {
		Log.i(name, paramString);
	}
	public void setName(String name) {
		this.name = name;
	}
	public void trace(String paramString) {
		// Trace goes to Android's verbose level, because Android has no trace level.
		Log.v(name, paramString);
	}
	public void warn(String paramString) {
		Log.w(name, paramString);
	}
	public void debug(String paramString, Throwable paramThrowable) {
		Log.d(name, paramString, paramThrowable);
	}
	public void error(String paramString, Throwable paramThrowable) {
		Log.e(name, paramString, paramThrowable);
	}
	public void info(String paramString, Throwable paramThrowable) {
		Log.i(name, paramString, paramThrowable);
	}
	public void trace(String paramString, Throwable paramThrowable) {
		Log.v(name, paramString, paramThrowable);
	}
	public void warn(String paramString, Throwable paramThrowable) {
		Log.w(name, paramString, paramThrowable);
	}
}
