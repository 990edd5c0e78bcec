package com.selneria.jetaudio;

import com.selneria.jetaudio.networkBrowser.JDavFile;

import unnamed.FeatureFlags;

public class JDav {

	static {
		// The shared C++ runtime is loaded first, so it is already in the process when JDAV loads.
		System.loadLibrary("gnustl_shared");
		// With both flags off, JDAV is not loaded, and any native call below throws
		// UnsatisfiedLinkError.
		if (FeatureFlags.isNetworkBrowserEnabled() || FeatureFlags.isServerBrowserEnabled()) {
			System.loadLibrary("JDAV");
		}
	}

	public static native long JServerConnect(String url, String user, int port, String password, String keyFile);

	public static native void JServerDisconnect(long phandle);

	public static native JDavFile[] JServerListFiles(long phandle, String path);

	public static native JDavFile JServerOpenFile(long phandle, String path);

	public static native void JFileClose(long phandle, long hfile);

	public static native int JFileRead(long phandle, long hfile, byte[] buffer, int count);

	public static native long JFileSeek(long phandle, long hfile, long offset, int origin);

	public static native void JFileDoAction(long phandle, long hfile, int action);

	/**
	 * The returned handle must be passed as phandle to every other call until it is passed to
	 * disconnect.
	 */
	public static long connect(String url, String user, int port, String password, String keyFile) {
		return JServerConnect(url, user, port, password, keyFile);
	}

	public static void disconnect(long phandle) {
		JServerDisconnect(phandle);
	}

	public static JDavFile[] listFiles(long phandle, String path) {
		return JServerListFiles(phandle, path);
	}

	/**
	 * Each hfile comes from a file opened on the same phandle and is released through closeFile.
	 */
	public static JDavFile openFile(long phandle, String path) {
		return JServerOpenFile(phandle, path);
	}

	public static void closeFile(long phandle, long hfile) {
		JFileClose(phandle, hfile);
	}

	public static int read(long phandle, long hfile, byte[] buffer, int count) {
		return JFileRead(phandle, hfile, buffer, count);
	}

	public static long seek(long phandle, long hfile, long offset, int origin) {
		return JFileSeek(phandle, hfile, offset, origin);
	}

	public static void doAction(long phandle, long hfile, int action) {
		JFileDoAction(phandle, hfile, action);
	}

}
