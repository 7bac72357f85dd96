package com.peltadex.android.horizoncalllibrary.support;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers: dates in the stored form, numbers, hex text and little-endian bytes.
 */
public final class DateFormatter
{
	/**
	 * The form dates are stored and compared in, always in UTC. Screens add the local offset when
	 * they show a stored date.
	 */
	private static final String STORAGE_PATTERN = "yyyy-MM-dd HH-mm-ss";

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private DateFormatter()
	{
	}

	// Dates

	/**
	 * The calendar's instant in the stored form, in UTC whatever the calendar's own zone.
	 */
	public static String format(Calendar calendar)
	{
		SimpleDateFormat format = new SimpleDateFormat(STORAGE_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(calendar.getTime());
	}

	public static String formatTimestamp(Calendar calendar)
	{
		return format(calendar);
	}

	public static String formatStartTime(Calendar calendar)
	{
		return format(calendar);
	}

	/**
	 * Local time for a call recording's folder name, "number_time_AM/PM" (RecordingsAdapter shows the
	 * two parts after the number), e.g. "Jan 31 2:25:00_PM".
	 */
	public static String formatFileTimestamp(Calendar calendar)
	{
		SimpleDateFormat format = new SimpleDateFormat("MMM d h:mm:ss_a", Locale.US);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * Turns a local "yyyy-MM-dd HH-mm-ss" date into the label shown on screen: "H:mm" for today,
	 * else "dd/MM H:mm".
	 */
	public static String formatDisplayDate(String date) throws ParseException
	{
		Date parsed = new SimpleDateFormat(STORAGE_PATTERN, Locale.getDefault()).parse(date);
		Calendar then = Calendar.getInstance();
		then.setTime(parsed);
		Calendar now = Calendar.getInstance();
		boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "H:mm" : "dd/MM H:mm", Locale.getDefault()).format(parsed);
	}

	public static String toDisplayDate(String date) throws ParseException
	{
		return formatDisplayDate(date);
	}

	/**
	 * Seconds from now until a stored (UTC) date; negative once it has passed, 0 when the text
	 * does not parse.
	 */
	public static int getSecondsRemaining(String storedDate)
	{
		SimpleDateFormat format = new SimpleDateFormat(STORAGE_PATTERN, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return longToInt((format.parse(storedDate).getTime() - System.currentTimeMillis()) / 1000);
		}
		catch (ParseException e)
		{
			return 0;
		}
	}

	// Numbers and text

	/**
	 * Two decimals with a point, e.g. 0.5 gives "0.50".
	 */
	public static String format(float value)
	{
		return String.format(Locale.US, "%.2f", value);
	}

	/**
	 * Labels come from StringResources, already in the user's language; null shows as "".
	 */
	public static String localize(String label)
	{
		return label == null ? "" : label;
	}

	public static boolean toBoolean(int value)
	{
		return value != 0;
	}

	// Hex text

	/**
	 * Upper-case hex, two digits a byte.
	 */
	public static String toHex(byte[] bytes)
	{
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			text[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			text[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(text);
	}

	public static String format(byte[] bytes)
	{
		return toHex(bytes);
	}

	public static String processBytes(byte[] bytes)
	{
		return toHex(bytes);
	}

	/**
	 * A digest as request-signature text.
	 */
	public static String encode(byte[] digest)
	{
		return toHex(digest);
	}

	// Little-endian bytes, as on the wire

	/**
	 * The low 32 bits as 4 bytes; a long (e.g. the UserExt setting) is cut to its int value.
	 */
	public static byte[] intToBytes(long value)
	{
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) value).array();
	}

	public static byte[] longToBytes(long value)
	{
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
	}

	/**
	 * The first 8 bytes as a long.
	 */
	public static Long toLong(byte[] bytes)
	{
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}

	/**
	 * Values outside the int range are held at its ends.
	 */
	public static int longToInt(long value)
	{
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}

	/**
	 * The byte as an unsigned code, 0 to 255.
	 */
	public static int toMetaCode(byte value)
	{
		return value & 0xFF;
	}
}
