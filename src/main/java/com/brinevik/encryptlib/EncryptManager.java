package com.brinevik.encryptlib;

public class EncryptManager {

	/*
	 * this is used to load the jni library on the fly
	 */
	static {
		// Runs once, on first use of the class; until the library loads, the native methods throw
		// UnsatisfiedLinkError.
		System.loadLibrary("EncryptLib");
	}
	
	public native static  String getLocalKey();

	public native static String getUserKey();

}
