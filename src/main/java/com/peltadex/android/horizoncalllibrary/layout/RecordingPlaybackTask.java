/*
 * Mixes the two sides of a recorded call and plays the result: it reads the player and microphone
 * PCM files from the recording's folder, sums them sample by sample into one 16-bit little-endian
 * buffer, and plays that buffer once through a static AudioTrack released at its end marker. Any
 * exception is logged and nothing plays.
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

class RecordingPlaybackTask implements Runnable {
    final RecordingItemClickListener listener;
    final File file;

    RecordingPlaybackTask(RecordingItemClickListener listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        DataInputStream dis;
        // A recording is a folder under Constants.recordingsPath named after the clicked file,
        // holding record_player.pcm and record_mic.pcm.
        String filePathPlayer = Constants.recordingsPath + file.getName() + "/record_player.pcm";
        int i = 0;
        File player = new File(filePathPlayer);
        int len = (int) player.length();
        byte bytesPlayer[] = new byte[len];
        String filePathMic = Constants.recordingsPath + file.getName() + "/record_mic.pcm";
        File mic = new File(filePathMic);
        int micLen = (int) mic.length();
        byte bytesMic[] = new byte[micLen];
        try {
            FileInputStream fis = new FileInputStream(filePathPlayer);
            BufferedInputStream bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            for (i = 0; i < len; i++) {
                bytesPlayer[i] = dis.readByte();
            }
            dis.close();
            fis = new FileInputStream(filePathMic);
            bis = new BufferedInputStream(fis);
            dis = new DataInputStream(bis);
            for (i = 0; i < micLen; i++) {
                bytesMic[i] = dis.readByte();
            }
            dis.close();
            // The mix is as long as the shorter stream, so extra audio at the end of the longer
            // one is dropped.
            byte[] motu = new byte[(bytesPlayer.length < bytesMic.length ? bytesPlayer.length : bytesMic.length)];
            short a, b;
            float val;
            byte[] ab;
            for (int index = 0; index < motu.length; index += 2) {               // Process one 16-bit sample (two bytes) at a time
                ab = new byte[2];
                ab[0] = bytesMic[index];
                ab[1] = bytesMic[index + 1];
                a = ByteBuffer.wrap(ab).order(ByteOrder.LITTLE_ENDIAN).getShort();
                ab = new byte[2];
                ab[0] = bytesPlayer[index];
                ab[1] = bytesPlayer[index + 1];
                b = ByteBuffer.wrap(ab).order(ByteOrder.LITTLE_ENDIAN).getShort();
                // Each sample is scaled to -1..1, summed and multiplied by 0.8 for headroom: two
                // samples of 16384 give (0.5 + 0.5) * 0.8 = 0.8, stored as 26214.
                val = (float) ((((float) a / 32768.0F) + ((float) b / 32768.0F)) * 0.8); // Mix the digital values.
                // Loud inputs can still overflow, for example 32767 twice gives about 1.6, so the
                // value is clamped before conversion.
                if (val > 1.0f) val = 1.0f;
                if (val < -1.0f) val = -1.0f;
                // Math.min caps +1.0 at 32767 because 32768 does not fit in a short, while -1.0
                // maps to -32768 exactly.
                short mixedShort = (short) Math.min(val * 32768.0F, 32767.0F);   // Return digital value to a short in the proper range.
                // Written back low byte first, matching the little-endian order used when reading.
                byte loByte = (byte) (mixedShort & 0xFF);
                byte hiByte = (byte) ((mixedShort >> 8) & 0xFF);
                motu[index] = loByte;
                motu[index + 1] = hiByte;
            }
            // MODE_STATIC at 8000 Hz mono 16-bit: the whole mix is the buffer and is written once
            // before play.
            @SuppressWarnings("deprecation") AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    motu.length, AudioTrack.MODE_STATIC);
            audioTrack.write(motu, 0, motu.length);
            // Free the track once the playback head reaches the last frame of the mix.
            audioTrack.setNotificationMarkerPosition(motu.length / 2);
            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    track.release();
                }

                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });
            audioTrack.play();
        } catch (Exception e) {
            Session.logError(SettingsMainActivity.className, "Error playing back mixed conversation", e);
        }
    }
}
