/*
 * Plays a Speex file in the background, decoding it chunk by chunk and publishing percent
 * progress. A static flag shared by all instances lets only one playback run at a time.
 * playInBackground claims the flag under a lock, stop clears it, and the decode loops check it to
 * end early. The whole file is read into memory, copied out in chunks of up to 3100 bytes, and
 * each chunk is decoded into 320-byte frames that are written out. Progress is measured by elapsed
 * time when the file name carries a duration, otherwise by bytes decoded.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.SpeexPlayer;

import java.io.File;
import java.io.RandomAccessFile;

public class VoicemailPlayer extends BaseAsyncTask
{
	private static Object lock = new Object();
	
	private static final String TAG = VoicemailPlayer.class.getName();
	/**
	 * Shared by every instance, so stopping or finishing any playback clears it for all.
	 */
	protected static boolean playing = false;

	protected int startIndex;
	protected int endIndex;
	protected boolean deleteOnFinish;
	protected int maxDuration;
	protected String filePath;
	/**
	 * While true, the inner loop calls pause on the player instead of decoding.
	 */
	protected boolean paused;
	/**
	 * Set when the player is built and not updated afterwards, so elapsed-time progress is
	 * measured from construction, not from the start of playback.
	 */
	protected long lastProgressTime = System.currentTimeMillis();
	protected long progressIntervalMs = 100;
	/**
	 * Filled from the file name when playback starts; 0 switches progress to bytes decoded.
	 */
	protected int durationSeconds;

	public VoicemailPlayer(int startIndex, int endIndex, boolean deleteOnFinish, int maxDuration, String filePath)
	{
		super();
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.deleteOnFinish = deleteOnFinish;
		this.maxDuration = maxDuration;
		this.filePath = filePath;
	}

	protected Boolean playInBackground(VoicemailPlayParams... params)
	{
		// The check and the set sit under one lock, so two tasks cannot both claim playback.
		synchronized (VoicemailPlayer.lock)
		{
			if (VoicemailPlayer.playing)
				// preventing another play back from starting
			{
				return false;
			}

			VoicemailPlayer.playing = true;
		}

		// Parsed before playback, so the progress mode stays fixed for the whole file.
		this.durationSeconds = this.parseDuration();
		return this.playFile(this.filePath);
	}

	public void stop()
	{
		// Ends whichever playback is running, not only this instance's.
		VoicemailPlayer.playing = false;
	}

	protected boolean playFile(String fileName)
	{
		boolean noErrors = false;

		try
		{
			File file = new File(fileName);
			byte[] b = new byte[(int)file.length()];
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try
			{
				f.readFully(b);
			}
			finally
			{
				f.close();
			}

			noErrors = playBytes(b);
		}
		catch (Exception ex)
		{
			Session.logError(TAG, "PlayVoicemail Exception", ex);

		}
		finally
		{
			// Cleared even when reading the file fails, so a later playback can start.
			VoicemailPlayer.playing = false;

		}

		return noErrors;
	}

	protected boolean playBytes(byte[] data)
	{
		boolean blnSuccess = true;

		SpeexPlayer sp = null;
		try
		{
			try
			{
				sp = new SpeexPlayer();
			}
			catch (UnsatisfiedLinkError e)
			{
				Session.logError(TAG, "Unable to load Speex", e);
				return false;
			}

			// Play back audio
			int bytesRemaining = data.length;
			// Both sizes match the recorder's buffers: 3100 for a chunk and 320 per packet.
			byte[] chunkBuffer = new byte[3100];
			byte[] playbackBuffer = new byte[320];
			int playbackProgress = 0;
			int totalDecoded = 0;
			int percentComplete = 0;
			long startTime = lastProgressTime;
			
			while (VoicemailPlayer.playing && bytesRemaining > 0)
			{
				// Takes at most 3100 bytes from the current position; with 4000 left, 3100 are
				// copied.
				int decodeChunk = bytesRemaining > chunkBuffer.length ? chunkBuffer.length : bytesRemaining;
				System.arraycopy(data, playbackProgress, chunkBuffer, 0, decodeChunk);

				sp.setDecodeBuffer(chunkBuffer, decodeChunk);
				sp.releaseDecodeBuffer(chunkBuffer);
				int soundByteLocation = 0;
				// Decodes until getChunkLength reaches the chunk length or passes 3000, or playback
				// stops. While paused this loop keeps calling pause.
				while ((soundByteLocation < decodeChunk) && (soundByteLocation < 3001) && VoicemailPlayer.playing)
				{
					if (paused)
					{
						sp.pause();
					}
					else
					{
						sp.resume();

						int chunkOffset = sp.decodeChunk(playbackBuffer);

						// decoding failed: treat the whole file as played
						if (chunkOffset < 0)
						{
							// Progress set to the file length makes bytesRemaining zero or less
							// once this chunk is added, which ends the outer loop.
							playbackProgress = data.length;
							percentComplete = 100;
							break;
						}

						// The decoder's position in the chunk; it bounds the inner loop and sets
						// how far playbackProgress advances.
						soundByteLocation = sp.getChunkLength() ;
						totalDecoded = playbackProgress + soundByteLocation;
						sp.write(playbackBuffer);
						
						long currentTime = System.currentTimeMillis();
						// Progress is published at most once per progressIntervalMs, and startTime
						// resets after each update.
						if(currentTime >= (startTime + this.progressIntervalMs))
						{
							if(this.durationSeconds == 0)
							{
								// By bytes: 1500 decoded out of 6000 gives 25.
								percentComplete = (int)(100 * totalDecoded) / data.length;
							}
							else
							{
								// By time: 4500 ms since lastProgressTime on a 9-second voicemail
								// gives 100*4500/9000 = 50.
								percentComplete = DateFormatter.longToInt (( 100 * (System.currentTimeMillis() - this.lastProgressTime ) ) / (this.durationSeconds * 1000));
							}
							this.publishProgress(new Integer[] { percentComplete });
							startTime = System.currentTimeMillis();
						}
					}
				}
				// The next chunk starts where the decoder stopped, which can be short of the
				// copied chunk's end.
				playbackProgress += soundByteLocation;
				bytesRemaining = data.length - playbackProgress;
			}

			// A final update, so listeners see the last percentage, which is 100 after a decode
			// failure.
			this.publishProgress(new Integer[] { percentComplete });
		}
		catch (Exception ex)
		{
			blnSuccess = false;
			Session.logError(TAG, "Speex Playback", ex);
		}
		finally
		{

			// Cleared here as well, so a playback that ends on its own frees the slot.
			VoicemailPlayer.playing = false;
			if (sp != null)
			{
				try
				{
					if (sp != null)
					{
						sp.release();
					}

				}
				catch (UnsatisfiedLinkError e)
				{
					Session.logError(TAG, "Speex stopped failed", e);
					blnSuccess = false;
				}

			}
		}

		return blnSuccess;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// The params are ignored; everything comes from the constructor.
		return this.playInBackground((VoicemailPlayParams[])params);
	}

	protected int parseDuration()
	{
		int durationSeconds = 0;
		String strippedFileName = filePath.replace(".spx", "");
		// The directory paths are removed before splitting on '_', and the duration is the fourth
		// part. For example, unpl123_456_789_12.spx under the voicemail directory gives 12.
		strippedFileName = strippedFileName.replace(Constants.getMediaDirectory(false), "");
		strippedFileName = strippedFileName.replace(Constants.getVoicemailDirectory(), "");
		
		String[] parts = strippedFileName.split("_");
		if(parts != null && parts.length > 3)
		{
			// A non-numeric fourth part leaves the duration at zero.
			try
			{
				durationSeconds = Integer.parseInt(parts[3]);
			}
			catch (NumberFormatException e)
			{
				durationSeconds = 0;
			}
		}
		
		return durationSeconds;
	}

	/**
	 * Reads the shared flag, so this is true while any instance is playing.
	 */
	public boolean isPlaying()
	{
		return VoicemailPlayer.playing;
	}

}
