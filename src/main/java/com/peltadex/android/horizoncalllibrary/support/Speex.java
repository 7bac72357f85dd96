package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;

import org.xiph.speex.Bits;
import org.xiph.speex.NbDecoder;
import org.xiph.speex.NbEncoder;

import java.io.StreamCorruptedException;

/**
 * The app's codec: Speex narrowband, 8000 Hz mono, frames of 160 samples (320 bytes of 16-bit
 * little-endian PCM, 20 ms). The codec work is done by the pure-Java JSpeex (org.xiph.speex), so
 * no native library is loaded. JSpeex has no echo canceller: the echo parameters are accepted and
 * not applied.
 *
 * A call packet holds 5 frames (100 ms) packed one after another with no header; the decoder
 * reads them in the same order. A voicemail chunk is such a bit stream of any number of frames.
 */
public class Speex
{
	private static final String TAG = "Speex";
	/** Names of the manifest meta-data holding the REST user and password (see getData). */
	public static final String META_REST_USER = "com.peltadex.android.horizoncalllibrary.REST_USER";
	public static final String META_REST_PASSWORD = "com.peltadex.android.horizoncalllibrary.REST_PASSWORD";
	private static final int FRAME_SAMPLES = 160;
	private static final int FRAME_BYTES = FRAME_SAMPLES * 2;
	private static final int FRAMES_PER_PACKET = 5;
	/** Largest datagram the call sends; more of a receive buffer is never voice. */
	private static final int MAX_PACKET_BYTES = 1500;

	/** True once a codec is set up, until it is released. */
	public boolean ready;

	private NbEncoder encoder;
	private NbDecoder decoder;
	private final float[] samples = new float[FRAME_SAMPLES];
	private final PositionBits txBits = new PositionBits();
	private final PositionBits rxBits = new PositionBits();
	private final PositionBits chunkBits = new PositionBits();
	/** The 5 frames of the last received packet, decoded. */
	private final byte[] decodedPacket = new byte[FRAME_BYTES * FRAMES_PER_PACKET];
	private byte[] lastPacket;
	private byte[] chunkBuffer;

	/**
	 * A JSpeex bit stream that also counts its read or write position in bits, which the
	 * voicemail chunk code reads back (chunkCharPtr, chunkBitPtr).
	 */
	private static final class PositionBits extends Bits
	{
		int position;

		PositionBits()
		{
			init();
		}

		@Override
		public void init()
		{
			super.init();
			position = 0;
		}

		/** Loads length bytes of data to decode from the start. */
		void load(byte[] data, int length)
		{
			if (getBuffer().length < length)
			{
				setBuffer(new byte[length]);
			}
			read_from(data, 0, length);
			position = 0;
		}

		@Override
		public void pack(int data, int nbBits)
		{
			super.pack(data, nbBits);
			position += nbBits;
		}

		@Override
		public int unpack(int nbBits)
		{
			position += nbBits;
			return super.unpack(nbBits);
		}

		@Override
		public void advance(int n)
		{
			super.advance(n);
			position += n;
		}
	}

	/**
	 * Sets up the call codec at a Speex quality (0-10, see Session.getCallQualityRating). The echo
	 * tail, echo buffer and low-latency arguments have no counterpart in JSpeex.
	 */
	public synchronized void initEncoder(int quality, int echoTail, int echoBufferFrames, boolean lowLatency, boolean b)
	{
		open(quality);
	}

	/** Sets up the codec for playing voicemail chunks (same arguments as initEncoder). */
	public synchronized void init(int quality, int echoTail, int echoDelay, boolean lowLatency, boolean b)
	{
		open(quality);
	}

	/** Sets up the codec for recording voicemail chunks (same arguments as initEncoder). */
	public synchronized void start(int quality, int echoTail, int echoDelay, boolean lowLatency, boolean b)
	{
		open(quality);
	}

	private void open(int quality)
	{
		encoder = new NbEncoder();
		encoder.nbinit();
		encoder.setQuality(quality);
		decoder = new NbDecoder();
		decoder.nbinit();
		decoder.setPerceptualEnhancement(true);
		txBits.init();
		chunkBits.init();
		lastPacket = null;
		ready = true;
	}

	/** Changes the encoding quality from the next frame on; the decoder follows the stream. */
	public synchronized void setQuality(int quality)
	{
		if (encoder != null)
		{
			encoder.setQuality(quality);
		}
	}

	public synchronized void release()
	{
		ready = false;
		encoder = null;
		decoder = null;
		lastPacket = null;
	}

	public void close()
	{
		release();
	}

	public void stop()
	{
		release();
	}

	/**
	 * One 20 ms step of a call. Encodes mic (silence when mute) as frame frameIndex (0-4) of the
	 * outgoing packet in tx and returns the packet's length so far, which is complete after frame
	 * 4. Unless noRx, decodes received packet rx: its frame playbackIndex goes to slot
	 * (playbackIndex + 1) % 5 of speaker (5 slots of 320 bytes), the slot the caller plays after
	 * moving playbackIndex on. scratch receives the PCM that was encoded.
	 */
	public synchronized int appJNI(byte[] mic, byte[] rx, byte[] tx, byte[] speaker, int frameIndex, int playbackIndex,
			byte[] scratch, boolean echoCancel, boolean noRx, boolean mute)
	{
		if (!ready)
		{
			return 0;
		}
		if (mute)
		{
			java.util.Arrays.fill(scratch, 0, FRAME_BYTES, (byte) 0);
		}
		else
		{
			System.arraycopy(mic, 0, scratch, 0, FRAME_BYTES);
		}
		if (frameIndex == 0)
		{
			txBits.init();
		}
		toSamples(scratch, 0);
		encoder.encode(txBits, samples);
		int length = txBits.getBufferSize();
		System.arraycopy(txBits.getBuffer(), 0, tx, 0, length);

		if (!noRx && rx != null)
		{
			if (rx != lastPacket || playbackIndex == 0)
			{
				decodePacket(rx);
			}
			int slot = (playbackIndex + 1) % FRAMES_PER_PACKET;
			System.arraycopy(decodedPacket, (playbackIndex % FRAMES_PER_PACKET) * FRAME_BYTES, speaker, slot * FRAME_BYTES,
					FRAME_BYTES);
		}
		return length;
	}

	/** Decodes all frames of one packet; frames that cannot be decoded are concealed. */
	private void decodePacket(byte[] packet)
	{
		lastPacket = packet;
		rxBits.load(packet, Math.min(packet.length, MAX_PACKET_BYTES));
		boolean corrupt = false;
		for (int i = 0; i < FRAMES_PER_PACKET; i++)
		{
			if (!corrupt)
			{
				try
				{
					corrupt = decoder.decode(rxBits, samples) < 0;
				}
				catch (StreamCorruptedException e)
				{
					corrupt = true;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					corrupt = true;
				}
			}
			if (corrupt)
			{
				decoder.decodeLost(samples);
			}
			toPcm(samples, decodedPacket, i * FRAME_BYTES);
		}
	}

	// ---------------------------------------------------------------- voicemail chunks

	/** Starts a new chunk written into buffer. */
	public synchronized void startChunk(byte[] buffer)
	{
		chunkBits.init();
		chunkBuffer = buffer;
	}

	/** Makes buffer the one the chunk is written into, keeping the position. */
	public synchronized void getChunk(byte[] buffer)
	{
		chunkBuffer = buffer;
	}

	/** Appends one encoded frame (320 bytes of PCM) to the chunk. */
	public synchronized void encodeChunkPacket(byte[] pcm)
	{
		toSamples(pcm, 0);
		encoder.encode(chunkBits, samples);
		finishChunk(chunkBuffer);
	}

	/** Writes the chunk so far, including a partly used last byte, into buffer. */
	public synchronized void finishChunk(byte[] buffer)
	{
		if (buffer != null)
		{
			int length = Math.min(chunkBits.getBufferSize(), buffer.length);
			System.arraycopy(chunkBits.getBuffer(), 0, buffer, 0, length);
		}
	}

	/** Whole bytes of the chunk written (recording) or read (playback) so far. */
	public synchronized int chunkCharPtr()
	{
		return chunkBits.position / 8;
	}

	/** Bits used of the byte after chunkCharPtr. */
	public synchronized int chunkBitPtr()
	{
		return chunkBits.position % 8;
	}

	/** Takes the first length bytes of buffer as the chunk to decode, from its start. */
	public synchronized void setDecodeBuffer(byte[] buffer, int length)
	{
		chunkBits.load(buffer, length);
	}

	/** setDecodeBuffer copies the data, so the buffer is free at once. */
	public void releaseDecodeBuffer(byte[] buffer)
	{
	}

	/** Decodes the chunk's next frame into pcm (320 bytes); 0, or -1 when it cannot be decoded. */
	public synchronized int decodeChunk(byte[] pcm)
	{
		try
		{
			if (decoder.decode(chunkBits, samples) < 0)
			{
				return -1;
			}
		}
		catch (StreamCorruptedException e)
		{
			return -1;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return -1;
		}
		toPcm(samples, pcm, 0);
		return 0;
	}

	// ---------------------------------------------------------------- REST credentials

	/** The REST user, from the manifest meta-data META_REST_USER; "" when not configured. */
	public String getData()
	{
		return readMetaData(META_REST_USER);
	}

	/** The REST password, from the manifest meta-data META_REST_PASSWORD; "" when not configured. */
	public String getInfo()
	{
		return readMetaData(META_REST_PASSWORD);
	}

	private static String readMetaData(String name)
	{
		try
		{
			Context context = Session.getContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			String value = (metaData == null) ? null : metaData.getString(name);
			return (value == null) ? "" : value;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Session.logError(TAG, "No meta-data for " + name, e);
			return "";
		}
	}

	// ---------------------------------------------------------------- PCM conversion

	private void toSamples(byte[] pcm, int offset)
	{
		for (int i = 0; i < FRAME_SAMPLES; i++)
		{
			samples[i] = (short) ((pcm[offset + 2 * i] & 0xFF) | (pcm[offset + 2 * i + 1] << 8));
		}
	}

	private static void toPcm(float[] in, byte[] out, int offset)
	{
		for (int i = 0; i < FRAME_SAMPLES; i++)
		{
			float f = in[i];
			int s = (f > 32767f) ? 32767 : (f < -32768f) ? -32768 : Math.round(f);
			out[offset + 2 * i] = (byte) s;
			out[offset + 2 * i + 1] = (byte) (s >> 8);
		}
	}
}
