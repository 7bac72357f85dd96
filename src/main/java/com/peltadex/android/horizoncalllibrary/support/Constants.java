package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * Storage paths and file helpers. Everything lives under the app's external files directory, or
 * its internal files directory when there is no external storage. Every directory path ends in
 * "/", so callers append file names directly.
 * <ul>
 * <li>root: pictures, logos, profile pictures and exported conversations</li>
 * <li>Inbox/ (outgoing false): received voicemails, adverts and progress media</li>
 * <li>Outbox/ (outgoing true): recorded and sent voicemails</li>
 * <li>Recordings/: one folder per recorded call holding record_player.pcm and record_mic.pcm</li>
 * <li>Stickers/&lt;setId&gt;/&lt;locale&gt;: sticker images</li>
 * </ul>
 * The fields are set when the class loads, so it must first be used once Session has a context.
 */
public final class Constants
{
	private static final String TAG = "Constants";

	private static final String root = getRoot();

	public static final String recordingsFolder = root + "Recordings";
	public static final String recordingsPath = recordingsFolder + "/";
	public static final String recordingRoot = recordingsPath;
	public static final String basePath = recordingsPath;
	public static final String errorLogPath = root + "Errors/";

	/** The built-in sticker set made by createDefaultStickers. */
	private static final String DEFAULT_STICKER_SET = "000000";

	/** Sticker images "001" to "018", then the set icon "fff". */
	private static final int[] DEFAULT_STICKER_IMAGES = { DrawableIds.drawable_slot_01, DrawableIds.drawable_slot_02,
			DrawableIds.drawable_slot_03, DrawableIds.drawable_slot_04, DrawableIds.drawable_slot_05,
			DrawableIds.drawable_slot_06, DrawableIds.drawable_slot_07, DrawableIds.drawable_slot_08,
			DrawableIds.drawable_slot_09, DrawableIds.drawable_slot_10, DrawableIds.drawable_slot_11,
			DrawableIds.drawable_slot_12, DrawableIds.drawable_slot_13, DrawableIds.drawable_slot_14,
			DrawableIds.drawable_slot_15, DrawableIds.drawable_slot_16, DrawableIds.drawable_slot_17,
			DrawableIds.drawable_slot_18, DrawableIds.drawable_slot_last };

	private static final int[] DEFAULT_STICKER_TEXTS = { StringResourceIds.Text_Default_Sticker_1,
			StringResourceIds.Text_Default_Sticker_2, StringResourceIds.Text_Default_Sticker_3,
			StringResourceIds.Text_Default_Sticker_4, StringResourceIds.Text_Default_Sticker_5,
			StringResourceIds.Text_Default_Sticker_6, StringResourceIds.Text_Default_Sticker_7,
			StringResourceIds.Text_Default_Sticker_8, StringResourceIds.Text_Default_Sticker_9,
			StringResourceIds.Text_Default_Sticker_10, StringResourceIds.Text_Default_Sticker_11,
			StringResourceIds.Text_Default_Sticker_12, StringResourceIds.Text_Default_Sticker_13,
			StringResourceIds.Text_Default_Sticker_14, StringResourceIds.Text_Default_Sticker_15,
			StringResourceIds.Text_Default_Sticker_16, StringResourceIds.Text_Default_Sticker_17,
			StringResourceIds.Text_Default_Sticker_18, StringResourceIds.Text_Default_Sticker };

	private Constants()
	{
	}

	private static String getRoot()
	{
		Context context = Session.getContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
		{
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * True when the storage root exists (or can be made) and is writable.
	 */
	public static boolean isReady()
	{
		File dir = new File(root);
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	// Pictures, logos and profile pictures

	public static String getStorageDir()
	{
		return root;
	}

	public static String getStorageDirectory()
	{
		return getStorageDir();
	}

	public static String getPictureDir()
	{
		return getStorageDir();
	}

	public static String getPicturesPath()
	{
		return getStorageDir();
	}

	// Media: received (Inbox) or outgoing (Outbox)

	public static String getMediaPath(boolean outgoing)
	{
		return root + (outgoing ? "Outbox/" : "Inbox/");
	}

	public static String getMediaDir(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getMediaDirectory(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getStorageFolder(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getAppFolderPath(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getBasePath(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getPrefix(boolean outgoing)
	{
		return getMediaPath(outgoing);
	}

	public static String getAlternatePrefix()
	{
		return getMediaPath(true);
	}

	/**
	 * Received voicemails. Storage is per app install, so the account does not change the folder.
	 */
	public static String getInboxFolder(String accountNumber)
	{
		return getMediaPath(false);
	}

	public static String getOutboxFolder()
	{
		return getMediaPath(true);
	}

	// Voicemails being recorded go straight to the outbox

	public static String getVoicemailDirectory()
	{
		return getOutboxFolder();
	}

	public static String getVoicemailPath()
	{
		return getVoicemailDirectory();
	}

	public static String getRecordingDir()
	{
		return getVoicemailDirectory();
	}

	public static String getRecordingFolderPath()
	{
		return getVoicemailDirectory();
	}

	/**
	 * A name for a new voicemail to the given number, in the shape VoicemailEntry reads:
	 * unpl&lt;number&gt;_00_&lt;time&gt;.spx. "00" holds the contact's place until the send fills
	 * it in, and QuickMessageSender adds the recording's "_&lt;seconds&gt;" before the extension.
	 */
	public static String newVoicemailFileName(String number)
	{
		return "unpl" + number + "_00_" + System.currentTimeMillis() + ".spx";
	}

	// Stickers

	public static String getPathPrefix(String setId)
	{
		return root + "Stickers/" + setId + "/";
	}

	public static String getStickerPath(String setId, String stickerId)
	{
		return getPathPrefix(setId.toLowerCase()) + stickerId.toLowerCase();
	}

	/**
	 * Writes the sticker's image to its path. A sticker without image bytes writes nothing.
	 */
	public static void saveSticker(Activity activity, Sticker sticker, String setId, String locale)
	{
		if (sticker.getImageBytes() == null)
		{
			return;
		}
		try
		{
			writePath(getPathPrefix(setId.toLowerCase()), locale.toLowerCase(), sticker.getImageBytes(),
					sticker.getImageSize());
		}
		catch (IOException e)
		{
			Session.logError(TAG, "Cannot save sticker " + setId + locale, e);
		}
	}

	/**
	 * Builds the built-in sticker set from the bundled images: stickers "001" to "018" and the set
	 * icon "fff", each with its alt text. An image missing from the build is skipped. The set is
	 * stored as downloaded, with setJson as its JSON.
	 */
	public static void createDefaultStickers(Activity activity, String setJson) throws JSONException
	{
		Resources resources = activity.getResources();
		boolean created = false;
		for (int i = 0; i < DEFAULT_STICKER_IMAGES.length; i++)
		{
			Bitmap bitmap = BitmapFactory.decodeResource(resources, DEFAULT_STICKER_IMAGES[i]);
			if (bitmap == null)
			{
				continue;
			}
			String locale = i == DEFAULT_STICKER_IMAGES.length - 1 ? "fff" : String.format(Locale.US, "%03d", i + 1);
			Sticker sticker = new Sticker(DEFAULT_STICKER_SET, locale, "png", resources.getString(DEFAULT_STICKER_TEXTS[i]));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			try
			{
				writePath(getPathPrefix(DEFAULT_STICKER_SET), locale, bytes.toByteArray(), bytes.size());
			}
			catch (IOException e)
			{
				Session.logError(TAG, "Cannot save default sticker " + locale, e);
				continue;
			}
			sticker.saveToCache();
			created = true;
		}
		if (created)
		{
			Session.addOrUpdateStickerSet(DEFAULT_STICKER_SET, true, setJson);
		}
	}

	// File I/O: dir is one of the directory paths above, name a file name in it

	public static void saveFile(String dir, String name, byte[] data) throws IOException
	{
		writePath(dir, name, data, data.length);
	}

	public static void writeBytes(String dir, String name, byte[] data) throws IOException
	{
		saveFile(dir, name, data);
	}

	public static void writeFile(String dir, String name, byte[] data) throws IOException
	{
		saveFile(dir, name, data);
	}

	/**
	 * Writes the first length bytes of data.
	 */
	public static void writeFile(String dir, String name, byte[] data, int length) throws IOException
	{
		writePath(dir, name, data, length);
	}

	private static void writePath(String dir, String name, byte[] data, int length) throws IOException
	{
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try
		{
			out.write(data, 0, length);
		}
		finally
		{
			out.close();
		}
	}

	public static void deleteFile(String dir, String name)
	{
		new File(dir, name).delete();
	}

	/**
	 * True when name can be written in dir: the folder exists or is made, and is writable, and any
	 * file already there is writable.
	 */
	public static boolean isWritable(String dir, String name)
	{
		File folder = new File(dir);
		File file = new File(folder, name);
		return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite() && (!file.exists() || file.canWrite());
	}

	/**
	 * Writes the entries, each as given (they carry their own line ends), to fileName in the
	 * storage directory. A failure is logged.
	 */
	public static void writeLines(String fileName, String[] lines)
	{
		try
		{
			File folder = new File(getStorageDir());
			folder.mkdirs();
			FileWriter writer = new FileWriter(new File(folder, fileName));
			try
			{
				for (String line : lines)
				{
					writer.write(line);
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			Session.logError(TAG, "Cannot write " + fileName, e);
		}
	}
}
