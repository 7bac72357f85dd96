package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The floating action menu of the contact screens: nine buttons in slot order message, SMS,
 * voicemail, camera, video, gallery, location, send file and add. Each button sits in its own
 * item frame. configureItems picks the buttons a screen uses, the set*Visible calls hide those
 * the account cannot use, and the item frames are hidden for rows (e-mail addresses) that cannot
 * take the action. The two contact screens name the same slots differently.
 */
public class FloatingMenuController
{
	private static final int[] buttonIds = { ViewIds.buttonOptionMessage, ViewIds.buttonOptionSMS, ViewIds.buttonOptionVoicemail,
			ViewIds.buttonOptionCamera, ViewIds.buttonOptionVideo, ViewIds.buttonOptionGallery, ViewIds.buttonOptionLocation,
			ViewIds.buttonOptionSendFile, ViewIds.buttonOptionAdd };
	private static final int MESSAGE = 0, SMS = 1, VOICEMAIL = 2, CAMERA = 3, VIDEO = 4, GALLERY = 5, LOCATION = 6, FILE = 7, ADD = 8;

	protected final Activity activity;
	protected final View rootView;
	protected final LinearLayout menu;
	protected final Button[] buttons = new Button[buttonIds.length];
	protected final boolean[] configured = new boolean[buttonIds.length];

	public FloatingMenuController(Activity activity, View rootView, LinearLayout menu)
	{
		this.activity = activity;
		this.rootView = rootView;
		this.menu = menu;
		for (int i = 0; i < buttonIds.length; i++)
		{
			buttons[i] = (Button) menu.findViewById(buttonIds[i]);
			configured[i] = true;
		}
	}

	/** One flag per slot, in slot order; an unused slot stays hidden whatever the other calls set. */
	public void configureItems(boolean message, boolean sms, boolean voicemail, boolean camera, boolean video, boolean gallery,
			boolean location, boolean file, boolean add)
	{
		boolean[] flags = { message, sms, voicemail, camera, video, gallery, location, file, add };
		for (int i = 0; i < flags.length; i++)
		{
			configured[i] = flags[i];
			buttons[i].setVisibility(flags[i] ? View.VISIBLE : View.GONE);
		}
	}

	protected void setVisible(int slot, boolean visible)
	{
		buttons[slot].setVisibility(configured[slot] && visible ? View.VISIBLE : View.GONE);
	}

	public boolean isOpen()
	{
		return menu.getVisibility() == View.VISIBLE;
	}

	public void open()
	{
		menu.setVisibility(View.VISIBLE);
	}

	public void close()
	{
		menu.setVisibility(View.GONE);
	}

	public void toggle()
	{
		if (isOpen())
		{
			close();
		}
		else
		{
			open();
		}
	}

	public void setMediaVisible(boolean visible)
	{
		setVisible(CAMERA, visible);
		setVisible(VIDEO, visible);
		setVisible(GALLERY, visible);
	}

	public void setFileVisible(boolean visible)
	{
		setVisible(FILE, visible);
	}

	public void setSmsVisible(boolean visible)
	{
		setVisible(SMS, visible);
	}

	public void setLocationVisible(boolean visible)
	{
		setVisible(LOCATION, visible);
	}

	public void setVoicemailVisible(boolean visible)
	{
		setVisible(VOICEMAIL, visible);
	}

	public void setQuickMessageVisible(boolean visible)
	{
		setVisible(MESSAGE, visible);
	}

	// Slot buttons as ViewContactActivity names them.
	public Button getTextButton() { return buttons[MESSAGE]; }
	public Button getSmsButton() { return buttons[SMS]; }
	public Button getVoicemailButton() { return buttons[VOICEMAIL]; }
	public Button getPictureButton() { return buttons[CAMERA]; }
	public Button getActionButton() { return buttons[VIDEO]; }
	public Button getShareButton() { return buttons[GALLERY]; }
	public Button getLocationButton() { return buttons[LOCATION]; }
	public Button getCallButton() { return buttons[FILE]; }

	// The same slots as ContactHistoryActivity names them.
	public Button callButton() { return buttons[MESSAGE]; }
	public Button editButton() { return buttons[SMS]; }
	public Button refreshButton() { return buttons[VOICEMAIL]; }
	public Button smsButton() { return buttons[CAMERA]; }
	public Button emailButton() { return buttons[VIDEO]; }
	public Button viewButton() { return buttons[GALLERY]; }
	public Button locationButton() { return buttons[LOCATION]; }
	public Button inviteButton() { return buttons[FILE]; }

	// Item frames around the buttons, shown or hidden per selected number.
	protected View item(int slot) { return (View) buttons[slot].getParent(); }
	public View getSmsItem() { return item(SMS); }
	public View getAudioItem() { return item(VOICEMAIL); }
	public View getPictureItem() { return item(CAMERA); }
	public View getVideoItem() { return item(VIDEO); }
	public View getVideoCallItem() { return item(GALLERY); }
	public View getLocationItem() { return item(LOCATION); }
	public View getFileItem() { return item(FILE); }
	public View getInviteItem() { return item(FILE); }
	public View getCallItem() { return item(ADD); }
}
