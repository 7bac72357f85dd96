/*
 * Mixes two recordings from one directory under Constants.basePath, record_player.pcm and
 * record_mic.pcm, and plays the mix once through an AudioTrack. On the background thread, both
 * files are read whole into memory as little-endian 16-bit mono samples, then summed, scaled by
 * 0.8, clamped and played at 8000 Hz. onPreExecute swaps the button for the progress bar on the UI
 * thread, and onPostExecute swaps them back when mixAndPlay returns. The track stops and releases
 * itself from a marker listener on the main looper.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class MixPlaybackTask extends AsyncTask
        {
        final RecordingsAdapter owner;
        protected String directory;
        protected ProgressBar progressBar;
        protected Button button;
        public MixPlaybackTask(RecordingsAdapter owner,String directory,ProgressBar progressBar,Button button)
                {
                this.owner=owner;
                this.directory=directory;
                this.progressBar=progressBar;
                this.button=button;
                }
        @Override
        protected Object doInBackground(Object[] objects)
                {
                // The execute arguments are cast to Integer[], but mixAndPlay does not read them.
                return mixAndPlay((Integer[])objects);
                }
        protected Boolean mixAndPlay(Integer[] integers)
                {
                int size=0;
                String infile=Constants.basePath + directory + "/record_player.pcm";
                File sizetest=new File(infile);
                // Each array is sized from its file's length; File.length is 0 for a missing file.
                byte bytes[]=new byte[(int)sizetest.length()];
                size=bytes.length;
                infile=Constants.basePath + directory + "/record_mic.pcm";
                sizetest=new File(infile);
                byte bytes2[]=new byte[(int)sizetest.length()];
                // size becomes the shorter length, so the mix ends with the shorter recording; the
                // rest of the longer one is read but not played.
                if(bytes.length>bytes2.length)
                        {
                        size=bytes2.length;
                        }
                DataInputStream dis=null;
                try
                        {
                        FileInputStream fis=new FileInputStream(Constants.basePath + directory + "/record_player.pcm");
                        BufferedInputStream bis=new BufferedInputStream(fis);
                        dis=new DataInputStream(bis);
                        // readByte throws EOFException if the file ends early; that lands in the
                        // catch below and nothing is played.
                        for (int i=0;i<bytes.length;i++)
                                {
                                bytes[i]=dis.readByte();
                                }
                        dis.close();
                        fis=new FileInputStream(Constants.basePath + directory + "/record_mic.pcm");
                        bis=new BufferedInputStream(fis);
                        dis=new DataInputStream(bis);
                        for (int i=0;i<bytes2.length;i++)
                                {
                                bytes2[i]=dis.readByte();
                                }
                        dis.close();
                        byte bytes3[]=new byte[size];
                        //Using pcm_16bit which requires two bytes per single sample:
                        for (int i=0;i<size;i+=2)
                                {
                                // size is expected to be even: each pass takes one sample from
                                // each file, at bytes i and i+1.
                                byte[] buf1=new byte[2];
                                buf1[0]=bytes2[i];
                                buf1[1]=bytes2[i+1];
                                ShortBuffer sbuf1=ByteBuffer.wrap(buf1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                short[] audioShorts=new short[1];
                                sbuf1.get(audioShorts);
                                // Scales to about -1..1: 16384 gives 0.5 and -32768 gives -1.0.
                                float f=audioShorts[0]/32768.0f;
                                byte[] buf2=new byte[2];
                                buf2[0]=bytes[i];
                                buf2[1]=bytes[i+1];
                                ShortBuffer sbuf2=ByteBuffer.wrap(buf2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                short[] audioShorts2=new short[1];
                                sbuf2.get(audioShorts2);
                                float f2=audioShorts2[0]/32768.0f;
                                double d=(f+f2);
                                //adjust volume
                                d*=0.80;
                                // The sum can reach 2.0 before scaling. Two samples of 0.5 give
                                // 0.8 after the 0.8 scale, or 26214 once converted back. Only sums
                                // beyond 1.25 are cut by the clamp: 0.9 plus 0.8 gives 1.36, which
                                // is clamped to 1.0.
                                float val=(float)d;
                                if(val>1.0f)
                                        {
                                        val=1.0f;
                                        }
                                if(val<-1.0f)
                                        {
                                        val=-1.0f;
                                        }
                                // keep a full-scale positive sample from wrapping to the negative limit
                                short amp=(short)Math.min((int)(val*32768.0f),Short.MAX_VALUE);
                                // Written back low byte first, the same little-endian order the
                                // samples were read in.
                                bytes3[i+1]=(byte)((amp>>8)&0xff);
                                bytes3[i]=(byte)(amp&0xff);
                                }
                        int size2=bytes3.length;
                        // The buffer size is the whole mixed clip in bytes, so the clip fits in
                        // the track's buffer.
                        AudioTrack track=new AudioTrack(AudioManager.STREAM_MUSIC,8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,size,AudioTrack.MODE_STREAM);
                        // The marker counts frames, two bytes each for mono 16-bit, so it falls at
                        // the clip's end: 16000 bytes give frame 8000, one second at 8000 Hz.
                        track.setNotificationMarkerPosition(size2/2);
                        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
                                {
                                @Override
                                public void onMarkerReached(AudioTrack t)
                                        {
                                        // Runs on the main thread through the handler passed
                                        // below, once the last frame is reached; no other code
                                        // here releases the track.
                                        t.stop();
                                        t.release();
                                        }
                                @Override
                                public void onPeriodicNotification(AudioTrack t)
                                        {
                                        }
                                },new Handler(Looper.getMainLooper()));
                        // play comes before write: in stream mode the data plays as it is queued,
                        // and write blocks this background thread until all of it is handed over.
                        track.play();
                        track.write(bytes3,0,size2);
                        }
                catch (Exception e)
                        {
                        Session.logError(owner.TAG,"Error playing back mixed conversation",e);
                        }
                finally
                        {
                        // After a normal run dis is already closed; closing it again is harmless.
                        if(dis!=null)
                                {
                                try
                                        {
                                        dis.close();
                                        }
                                catch (Exception e)
                                        {
                                        Session.logError(owner.TAG,"Error closing recording",e);
                                        }
                                }
                        }
                // true is returned even when playback failed and was only logged, so onPostExecute
                // cannot tell the two apart.
                return true;
                }
        protected void showPlaybackDone(Boolean responses)
                {
                // button is assumed non-null whenever progressBar is.
                if(progressBar != null)
                        {
                        progressBar.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        }
                super.onPostExecute(responses);
                }
        @Override
        protected void onPostExecute(Object responses)
                {
                showPlaybackDone((Boolean)responses);
                }
        @Override
        protected void onPreExecute()
                {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground; with no progress bar the button
                // stays visible.
                if(progressBar != null)
                        {
                        progressBar.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                        }
                }
        }
