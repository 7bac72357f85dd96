package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * What the device's Android version and hardware allow for audio modes and the proximity sensor.
 * Before Honeycomb there is no MODE_IN_COMMUNICATION, so calls use MODE_IN_CALL.
 */
public final class ApiSupport
{
	private ApiSupport()
	{
	}

	/**
	 * MODE_IN_COMMUNICATION is available.
	 */
	public static boolean isSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isLegacyDevice()
	{
		return !isSupported();
	}

	/**
	 * Calls run in MODE_IN_CALL.
	 */
	public static boolean needsVoiceCallMode()
	{
		return isLegacyDevice();
	}

	/**
	 * Calls run in MODE_IN_COMMUNICATION.
	 */
	public static boolean needsAlternateAudioMode()
	{
		return isSupported();
	}

	/**
	 * Earpiece playback outside a call needs MODE_IN_CALL.
	 */
	public static boolean requiresAudioMode()
	{
		return isLegacyDevice();
	}

	public static boolean isLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasNoProximitySensor()
	{
		SensorManager sensorManager = (SensorManager) Session.getContext().getSystemService(Context.SENSOR_SERVICE);
		return sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null;
	}
}
