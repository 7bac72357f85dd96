/*
 * Plays audio through an AudioTrack on the voice-call stream, alongside a Speex instance to which
 * the buffer and chunk methods delegate. The constructor passes the CallQuality, EchoTailLength
 * and EchoDelayBufferSize settings to speex.init. It then builds an 8000 Hz mono 16-bit stream
 * track and starts it only if it initialised. Callers pass data in through setDecodeBuffer and
 * decodeChunk and push PCM out through write. release stops and frees both; after that the object
 * cannot be used, since track and speex are null.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

public class SpeexPlayer
        {
        protected Speex speex=new Speex();
        protected AudioTrack track=null;
        public void releaseDecodeBuffer(byte[] bytes)
                {
                speex.releaseDecodeBuffer(bytes);
                }
        public void setDecodeBuffer(byte[] bytes,int n)
                {
                speex.setDecodeBuffer(bytes,n);
                }
        public int getChunkLength()
                {
                // Rounds a position given as whole bytes plus a bit offset up to bytes: charPtr 20
                // with bitPtr 3 gives 21, and with bitPtr 0 gives 20.
                int charPtr=speex.chunkCharPtr();
                return speex.chunkBitPtr()>0 ? charPtr+1 : charPtr;
                }
        public int decodeChunk(byte[] bytes)
                {
                return speex.decodeChunk(bytes);
                }
        public void write(byte[] buffer)
                {
                // Must not be called after release, which sets track to null; in stream mode write
                // blocks until the whole buffer is queued.
                track.write(buffer,0,buffer.length);
                }
        public void pause()
                {
                // pause and resume each act only from the opposite state, so calling either twice
                // in a row has no further effect.
                if (track.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
                        {
                        track.pause();
                        }
                }
        public void resume()
                {
                if (track.getPlayState()==AudioTrack.PLAYSTATE_PAUSED)
                        {
                        track.play();
                        }
                }
        public SpeexPlayer()
                {
                int quality=SettingsStore.getInt(Setting.CallQuality);
                int echoTail=SettingsStore.getInt(Setting.EchoTailLength);
                int echoDelay=SettingsStore.getInt(Setting.EchoDelayBufferSize);
                speex.init(quality,echoTail,echoDelay,false,false);
                int sampleRate=8000;
                int channelConfig=AudioFormat.CHANNEL_OUT_MONO;
                int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
                // At least 640 bytes, which is 320 samples or 40 ms at 8000 Hz, even if the device
                // minimum is lower.
                int bufferSize=Math.max(640,AudioTrack.getMinBufferSize(sampleRate,channelConfig,audioFormat));
                track=new AudioTrack(AudioManager.STREAM_VOICE_CALL,sampleRate,channelConfig,audioFormat,bufferSize,AudioTrack.MODE_STREAM);
                int state=track.getState();
                // A track that failed to initialise is only logged; it is kept but never started,
                // and later calls still go to it.
                if (state!=AudioTrack.STATE_INITIALIZED)
                        {
                        Session.logDebug("SpeexPlayer","AudioRecord failed with error: " + track.getState());
                        }
                else
                        {
                        track.play();
                        }
                }
        public void release()
                {
                // release can be called more than once: each part is freed only while its field is
                // non-null, and is then set to null.
                if (track!=null)
                        {
                        if (track.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
                                {
                                track.stop();
                                }
                        track.release();
                        track=null;
                        }
                if (speex!=null)
                        {
                        try
                                {
                                // An UnsatisfiedLinkError from close is logged rather than thrown,
                                // so speex is still set to null.
                                speex.close();
                                }
                        catch (UnsatisfiedLinkError e)
                                {
                                Session.logError("SpeexPlayer","Speex stopped failed",e);
                                }
                        speex=null;
                        }
                }
        }
