/*
 * Handler that reads msg.obj as a Boolean call-active flag; a null obj throws on unboxing. While a
 * call is active it shows the dialpad panel, the record panel only when recording is enabled and
 * not already in progress, and the join-conference panel when that is allowed. Otherwise it hides
 * all three panels.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

final class RecordingStateHandler extends Handler {


	@Override
	public void handleMessage(Message msg) {
		
        boolean callActive = (Boolean)msg.obj;
        
		if(callActive)
		{
			CallActivity.showPanel(CallActivity.showDialpadPanel);
			if (SettingsStore.getBoolean(Setting.RecordingEnabled) && !SettingsStore.getBoolean(Setting.IsRecording))
				CallActivity.showPanel(CallActivity.recordPanel);
			if (SettingsStore.getBoolean(Setting.AllowClientJoinConference)) 
				CallActivity.showPanel(CallActivity.joinConferencePanel);
		}
		else
		{
			CallActivity.hidePanel(CallActivity.showDialpadPanel);
			CallActivity.hidePanel(CallActivity.recordPanel);
			CallActivity.hidePanel(CallActivity.joinConferencePanel);
		}
    }

}
