package com.selneria.jetaudio.common;

/**
 * Labels of the MAXX licence state that JpMAXXSettingWnd.getLicenseState returns, as the
 * protector's checks report it: primaryState for the first and third check, secondaryState for the
 * second. Their text is not in these sources, so both are empty.
 */
public class MaxxFeatures {
	public static String primaryState = "";
	public static String secondaryState = "";
}
