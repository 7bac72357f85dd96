package com.peltadex.android.horizoncalllibrary.voicemail;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Vibrator;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.Speex;

/**
 * Records mic audio at 8 kHz mono 16-bit, encodes it to Speex and writes it to the voicemail
 * directory with the duration added to the name.
 */
public class VoicemailRecorder extends BaseAsyncTask
{
	private static final String TAG = VoicemailRecorder.class.getName();
	protected String fileName;
	protected long sessionId;
	protected volatile boolean recording;
	private boolean voicemailWriteFailed;
	protected AudioRecord audioRecord;
	protected Speex speex;
	protected int durationSeconds;

	public VoicemailRecorder(long sessionId, String fileName)
	{
		super();
		this.sessionId = sessionId;
		this.fileName = fileName;
	}

	@Override
	protected void onPreExecute()
	{

	}

	/**
	 * Called while already recording, this only clears the flag and returns false. Otherwise it
	 * records until stopped or until the buffer is full.
	 */
	protected Boolean recordInBackground(String... fileName)
	{
		Boolean written;

		if (this.recording)
		{
			this.recording = false;
			written = false;
		}
		else
		{
			this.recording = true;
			written = this.startRecording();
		}

		return written;
	}

	protected void onRecordingFinished(Boolean writeSuccessful)
	{

	}

	public void recordVoicemail(String fileName)
	{
		this.voicemailWriteFailed = false;
		try
		{
			long start = System.currentTimeMillis();
			// Create byte array for data input from mic
			byte playbackBuffer[] = new byte[320];
			int chunkLen = 0;

			byte chunkBuffer[] = new byte[3100];
			speex.startChunk(chunkBuffer);

			// The whole recording lives in 64 KB. Chunks are added while one more 3100-byte chunk
			// would still fit.
			byte[] writeBuffer = new byte[65536];
			int writeBufferPointer = 0;
			int chunkSizeBytes = 0;

			while (recording)
			{
				// Reset the chunk data pointers (keeps the header but not
				// chunk
				// data)
				speex.finishChunk(chunkBuffer);

				// Read data from mic into playbackBuffer
				audioRecord.read(playbackBuffer, 0, 320);

				// Encode the data into Speex format in the chunk buffer
				speex.getChunk(chunkBuffer);
				speex.encodeChunkPacket(playbackBuffer);

				// Once the chunk holds more than 3000 bytes it is written out
				chunkLen = speex.chunkCharPtr();
				// A partly filled last byte counts as a whole byte.
				if (speex.chunkBitPtr() > 0)
				{
					chunkLen++;
				}

				if (chunkLen > 3000)
				{
					// Finish chunk, ready to write it to file
					speex.finishChunk(chunkBuffer);
					chunkSizeBytes = chunkLen;

					System.arraycopy(chunkBuffer, 0, writeBuffer, writeBufferPointer, chunkSizeBytes);
					writeBufferPointer += chunkSizeBytes;

					// For example, 62000 + 3100 = 65100 fits and recording goes on, but 62500 +
					// 3100 = 65600 does not and recording ends.
					if (writeBufferPointer + 3100 <= 65536 && recording)
					{
						// Create new chunk buffer so data is not over written
						chunkBuffer = new byte[3100];

						// A recording has started, start the chunk
						// and calibrate the levels
						speex.startChunk(chunkBuffer);
						chunkLen = 0;
					}
					else
					{
						// The byte buffer that was reserved for the
						// recording
						// has been filled up with what is expected.
						// Vibrate
						// device and end the recording

						Context context = Session.getContext();
						if(context != null)
						{
							Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(1000);
						}

						// this chunk is already in the write buffer
						chunkLen = 0;
						break;
					}
				}
			}
			
			// Counted in whole seconds. Under one second gives 0, and the file name is then left
			// as it is.
			this.durationSeconds = DateFormatter.longToInt (( ( System.currentTimeMillis() - start ) / 1000));
			
			if(this.durationSeconds > 0)
			{
				String[] fileNameParts = fileName.split("\\.");
				if(fileNameParts != null && fileNameParts.length > 1)
				{
					// For example "vm.spx" recorded for 12 s becomes "vm_12.spx". Only the first
					// two dot-separated parts are kept.
					fileName = fileNameParts[0] + "_" + this.durationSeconds + "." + fileNameParts[1];
				}
			}
			

			// Writes a partial chunk left over when recording stopped.
			if (chunkLen != 0)
			{
				speex.finishChunk(chunkBuffer);
				System.arraycopy(chunkBuffer, 0, writeBuffer, writeBufferPointer, chunkLen);
				writeBufferPointer += chunkLen;
			}

			if (writeBufferPointer > 0)
			{

				// Any existing file with the same name is replaced.
				Constants.deleteFile(Constants.getVoicemailDirectory(), fileName);
				Constants.writeFile(Constants.getVoicemailDirectory(), fileName, writeBuffer, writeBufferPointer);

				// With a negative session id the file is written but not linked to a session.
				if (this.sessionId >= 0)
				{
					Session.updateMessageReference(sessionId, fileName);
				}
			}

			// Set even when nothing was written, so getFileName returns the name with the
			// duration.
			this.fileName = fileName;
			
		}
		catch (Exception ex)
		{
			this.voicemailWriteFailed = true;
			Session.logError(TAG, "Exception recording voicemail.", ex);
		}
	}

	protected boolean startRecording()
	{
		boolean written = false;
		int bufferSize = 160 * 4;

		try
		{
			bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			int minBufferSize = bufferSize;
			// Uses 640 bytes unless the device minimum is at least that large.
			bufferSize = 160 * 4;
			if (bufferSize <= minBufferSize)
			{
				bufferSize = minBufferSize;
			}

			// created
			speex = new Speex();
			// locate and initialize the new audio recorder
			boolean foundRecorder = this.initRecorder(bufferSize);

			if (!foundRecorder)
			{
				Session.logDebug(TAG, "Failed to find recording source.");
			}

			this.audioRecord.startRecording();

			int quality = Session.getCallQualityRating(SettingsStore.getInt(Setting.CallQuality));
			int echoTailLength = SettingsStore.getInt(Setting.EchoTailLength);
			int echoDelayBufferSize = SettingsStore.getInt(Setting.EchoDelayBufferSize);

			try
			{
				this.speex.start(quality, echoTailLength, echoDelayBufferSize, false, false);
			}
			catch (UnsatisfiedLinkError e)
			{
				Session.logError(TAG, "Unable to start Speex", e);
				return false;
			}

			this.recordVoicemail(fileName);

			written = !this.voicemailWriteFailed;
		}
		catch (Exception ex)
		{
			Session.logError(TAG, "Recording", ex);
		}
		finally
		{
			// The recorder is stopped only while it is still in the recording state, and always released.
			if (this.audioRecord != null)
			{
				if (this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
				{
					this.audioRecord.stop();
				}
				audioRecord.release();
			}
			if (speex != null)
			{
				speex.stop();
			}

			// Cleared on every exit so isRecording reports false.
			recording = false;
		}

		return written;
	}

	// tries each audio source in turn until a recorder initializes
	protected boolean initRecorder(int bufferSize)
	{
		boolean foundRecorder = false;

		// Tries source ids 0 through VOICE_RECOGNITION in order. The last AudioRecord created
		// stays in the field even if none initializes.
		for (int i = 0; i <= MediaRecorder.AudioSource.VOICE_RECOGNITION; i++)
		{
			this.audioRecord = new AudioRecord(i, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			int audioRecordResult = this.audioRecord.getState();

			if (audioRecordResult == AudioRecord.STATE_INITIALIZED)
			{
				foundRecorder = true;
				break;
			}
			Session.logDebug(TAG, "AudioRecord init failed with error: " + audioRecord.getState() + " for source: " + i);
			this.audioRecord.release();
		}
		return foundRecorder;
	}

	public int getDurationSeconds()
	{
		return durationSeconds;
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isRecording()
	{
		return recording;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return this.recordInBackground((String[])params);
	}

	public void stopRecording()
	{
		this.recording = false;

	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.onRecordingFinished((Boolean)result);

	}




}
