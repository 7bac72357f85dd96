package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer;

import java.util.Date;

/**
 * The gift centre's list of active adverts (credit left, not expired), most credit first, in
 * AdvertCursorAdapter rows: play, show large, open the link, delete.
 */
public class ActivationType extends BaseFragment
{
	static
	{
		fragmentId = "C4";
	}

	static final String logTag = ActivationType.class.getName();

	/** The newest advert header shown in the list, and when it was shown. */
	static long lastHeaderId;
	static Date lastHeaderShown;

	/** The advert sound playing from the list. */
	private static VoicemailPlayer playback;

	protected ListView advertList;
	protected View noAdvertsLayout;
	protected AdvertCursorAdapter adapter;

	static void updateHeaderTimestamp(long headerId, Date shown)
	{
		if (headerId > lastHeaderId)
		{
			lastHeaderId = headerId;
			lastHeaderShown = shown;
		}
	}

	/** Playback waits while a contact sync runs (Session.isSecureMode). */
	boolean isSecureMode()
	{
		return Session.isSecureMode();
	}

	/** A gift drawn in the list counts as seen, which clears the gift badge. */
	void recordCall(String date, String data2, Date shown)
	{
		if (SettingsStore.getBoolean(Setting.HasUnseenGifts))
		{
			SettingsStore.setBoolean(Setting.HasUnseenGifts, false);
			MainActivity.updateGiftBadge();
		}
	}

	/**
	 * Plays the advert's sound, or stops the one playing. A received advert counts as heard once
	 * played.
	 */
	void startPlayback(Activity activity, int messageId, int direction, boolean isNew, int status, String path)
	{
		if (playback != null && playback.isPlaying())
		{
			playback.stop();
			return;
		}
		playback = new VoicemailPlayer(messageId, direction, isNew, status, path);
		playback.executeTask(new VoicemailPlayParams[0]);
		if (isNew && direction == 0)
		{
			Session.setMessageNew(messageId, false);
		}
	}

	/** Reloads the list, e.g. after a delete. */
	void refresh()
	{
		if (adapter != null)
		{
			adapter.changeCursor(AdvertActivity.queryAdverts(true, false));
			noAdvertsLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.active_adverts_fragment, container, false);
		advertList = (ListView) view.findViewById(ViewIds.listViewAdverts);
		noAdvertsLayout = view.findViewById(ViewIds.relativeLayoutNoAdverts);
		adapter = new AdvertCursorAdapter(this, getActivity(), AdvertActivity.queryAdverts(true, false));
		advertList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView()
	{
		if (playback != null && playback.isPlaying())
		{
			playback.stop();
		}
		adapter.changeCursor(null);
		adapter = null;
		super.onDestroyView();
	}
}
