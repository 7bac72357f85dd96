/*
 * Builds and plays a mix of a recording's two tracks on whatever thread runs it. It reads the
 * player PCM file and the microphone PCM file fully into memory. It then sums them sample by
 * sample as 16-bit little-endian mono at reduced gain, clips each result to the sample range, and
 * cuts the mix to the shorter file. The mix is streamed through an AudioTrack on the music stream,
 * and the thread polls until the data has played before the track is stopped and released.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PlaybackRunnable implements Runnable
{
	final SpeakerPlaybackItemClickListener owner;
	final File file;
	
	PlaybackRunnable(final SpeakerPlaybackItemClickListener owner, final File file)
	{
		this.owner = owner;
		this.file = file;
	}
	
	public void run() 
	{
		// Each recording is a folder under the recordings path named after the chosen file, and it
		// holds a player track and a microphone track.
		final String player = Constants.recordingsPath + file.getName() + "/record_player.pcm";	    
		final int playerSize = (int) new File(player).length();
		int musicLength = playerSize;
		final byte[] playerData = new byte[musicLength];
		final String mic = Constants.recordingsPath + file.getName() + "/record_mic.pcm";	    
		final int micSize = (int) new File(mic).length();
		musicLength = micSize;
		final byte[] micData = new byte[musicLength];
		
	    try 
	    {          
	      final FileInputStream stream = new FileInputStream(player);
	      final BufferedInputStream bufs = new BufferedInputStream(stream);
	      final DataInputStream dis = new DataInputStream(bufs);
	
	      int i;
	      for (i = 0; i < playerSize; i++) 
	      {
	         byte val = dis.readByte();
	         playerData[i] = val;
	      }
	      dis.close();
	      
	      final FileInputStream stream2 = new FileInputStream(mic);
	      final BufferedInputStream bufs2 = new BufferedInputStream(stream2);
	      final DataInputStream dis2 = new DataInputStream(bufs2);
	
	      for (i = 0; i < micSize; i++) 
	      {
	         byte val = dis2.readByte();
	         micData[i] = val;
	      }
	      dis2.close();
	      
	      // The mix stops at the shorter track. For example, a 16000-byte player file and a
	      // 12000-byte mic file give 12000 mixed bytes.
	      final int minArraySize = playerData.length < micData.length ? playerData.length : micData.length;
	      final byte[] finalData = new byte[minArraySize];
	      
	      // The loop steps two bytes at a time because each sample is one 16-bit value with its
	      // low byte first.
	      for(i=0;i<finalData.length;i = i+2)	    	  	    	  
	      {	    		
	    	  final byte[] mByte = new byte[2];
	    	  final byte url1 = micData[i];
	    	  final byte url2 = micData[i + 1];
	    	  mByte[0] = url1;
	    	  mByte[1] = url2;
	    	  
	    	  final ByteBuffer micBuffer = ByteBuffer.wrap(mByte).order(ByteOrder.LITTLE_ENDIAN);
	    	  final short micVal = micBuffer.getShort();
	    	  final float micVal2 = micVal / 32768.0f; // Dividing with max value of short
	    	  
	    	  final byte[] pByte = new byte[2];
	    	  final byte pUrl1 = playerData[i];
	    	  final byte pUrl2 = playerData[i + 1];
	    	  pByte[0] = pUrl1;
	    	  pByte[1] = pUrl2;
	    	  
	    	  final ByteBuffer playerBuffer = ByteBuffer.wrap(pByte).order(ByteOrder.LITTLE_ENDIAN);
	    	  final short playerVal = playerBuffer.getShort();
	    	  final float playerVal2 = playerVal / 32768.0f; // Dividing with max value of short
	    	  
	    	  
	    	  
	    	  // Example: mic 16384 and player 16384 each scale to 0.5 and sum to 1.0. The 0.8
	    	  // factor turns that into 0.8, which converts back to 26214.
	    	  final double factor = 0.8;
	    	  float floatSample = micVal2 + playerVal2;
	    	  floatSample =(float) (floatSample * factor);
	    	  
	    	  if (floatSample > 1.0f)
	    	    {
	    	      floatSample = 1.0f;  // Limiting to maximum value
	    	    }
	    	  if (floatSample < -1.0f)
	    	    {
	    	      floatSample = -1.0f;  // Limiting to minimum value
	    	    }
	    	  // Full scale 1.0 maps to 32768, one past the largest short, so the next check brings
	    	  // it back to 32767. The value -1.0 maps to -32768, which fits.
	    	  int iSample = (int)(floatSample * 32768.0f);
	    	  if (iSample > 32767)
	    	    {
	    	      iSample = 32767;  // Keep full scale inside the 16-bit range
	    	    }
	    	  final byte[] data1 = new byte[2];
	    	  // Writes the sample back in the order it was read: the low eight bits first, then
	    	  // the next eight.
	    	  data1[0] = (byte)iSample;
	    	  data1[1] = (byte)(iSample >> 8);
	    	  
	    	  finalData[i] = data1[0];
	    	  finalData[i + 1] = data1[1];    	  
	    	  
	      }
	   
	      // The track plays 8000 mono 16-bit samples per second, so each second of mix is 16000
	      // bytes. The buffer size is the whole mix length.
	      final AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
	              AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minArraySize,
	               AudioTrack.MODE_STREAM);
	      try
	      {
	    	  at.play();	      
	    	  
	    	  // write returns a byte count. Halving it gives frames, which is the unit the
	    	  // playback head position counts.
	    	  final int written = at.write(finalData, 0, minArraySize);
	    	  // Waits until the written mix has played out before the track is released.
	    	  while (at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
	    			  && at.getPlaybackHeadPosition() < written / 2)
	    	  {
	    		  Thread.sleep(100);
	    	  }
	    	  at.stop();
	      }
	      finally
	      {
	    	  // The track is released in finally, so it is freed even if play, write or the sleep
	    	  // throws.
	    	  at.release();
	      }
	    } 
	    catch (Exception e) 
	    {
	    	// Any failure, such as a missing file or an interrupted sleep, is only logged and is
	    	// not reported to the caller.
	    	Session.logError(MoreActivity.TAG, "Error playing back mixed conversation", e);
	    }
	    
		
	}
}
