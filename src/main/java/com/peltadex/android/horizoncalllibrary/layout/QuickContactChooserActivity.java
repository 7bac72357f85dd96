package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Chooses who gets a quick message, picture, video or voice mail: one of the five latest
 * conversations, or (more contacts) any contact who uses the app. The content comes in the
 * extras: messageText, voicemailFile, or quickType ("takePicture", "captureVideo") with
 * EXTRA_FILEPATH.
 */
public class QuickContactChooserActivity extends BaseActivity
{
	{
		activityCode = "Q2";
	}

	protected static QuickContactChooserActivity instance = null;

	protected RecentContactsLoader recentContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.quick_contact_chooser);
		instance = this;

		recentContacts = new RecentContactsLoader(this);
		findViewById(ViewIds.buttonCancelContactChooser).setOnClickListener(new CloseContactChooserListener(this));
		findViewById(ViewIds.linearLayoutMoreContacts).setOnClickListener(new ConfirmContactChooserListener(this));
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * The extras in the form QuickMessageSender reads: a picture or video path from quickType and
	 * EXTRA_FILEPATH goes under newImageSaveFileName or newVideoSaveFileName.
	 */
	public Bundle getExtrasBundle()
	{
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
		String type = extras.getString("quickType");
		String path = extras.getString("EXTRA_FILEPATH");
		if ("takePicture".equals(type))
		{
			extras.putString("newImageSaveFileName", path);
		}
		else if ("captureVideo".equals(type))
		{
			extras.putString("newVideoSaveFileName", path);
		}
		return extras;
	}

	/** Hands the content to be sent over to the list of all contacts, where the recipient is picked. */
	static void saveSelection()
	{
		if (instance != null)
		{
			Intent intent = new Intent(instance, QuickAllContactsChooserActivity.class);
			intent.putExtras(instance.getExtrasBundle());
			instance.startActivity(intent);
		}
	}
}
