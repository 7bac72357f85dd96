package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.AbstractSignedTask;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

/**
 * The sticker store: banners and the sticker sets of the media server (StickerSetLoadTask). A
 * row opens the set's preview in place of the list; its status icon downloads the set
 * (StickerSetsLoadTask), after which it shows in the conversation's sticker menu. Back, or a swipe
 * right over the list, leaves the preview and then the store.
 */
public class StickerStoreActivity extends BaseActivity
{
	{
		activityCode = "Y";
	}

	/** The store's filter on the media server: every set. */
	static final String STORE_FILTER = "all";

	static ListView listViewStickerSets;
	static View stickerPreviewLayout;
	static View stickerPreviewView;

	ViewFlipper bannerFlipper;
	int bannerWidth;
	int bannerHeight;
	ArrayList stickerSets = new ArrayList();
	View emptyView;
	StickerListAdapter stickerListAdapter;
	float touchDownX;

	/** Shows the set's preview picture instead of the list, once it has loaded. */
	static void openStickerSet(Activity activity, String setId)
	{
		new StickerBackgroundLoadTask(activity, setId, true).executeTask((Object[]) new String[0]);
	}

	String formatDate(Date date)
	{
		return DateFormat.getDateFormat(this).format(date);
	}

	/** Downloads a set that is not on the phone yet; the server charges a set that has a price. */
	void handleStatusClick(Activity activity, String setId)
	{
		if (Session.isStickerSetDownloaded(setId) != 1)
		{
			new StickerSetsLoadTask(this, activity, setId, true).executeTask((Object[]) new String[0]);
		}
	}

	/** Reports a failed load from the media server; its 402 refuses a set the credit does not pay for. */
	void showLoadError(int responseCode)
	{
		if (!isFinishing())
		{
			new AlertDialogOK(this, "", responseCode == HttpURLConnection.HTTP_PAYMENT_REQUIRED ? StringResources.outOfCreditMessage
					: AbstractSignedTask.networkErrorText).show();
		}
	}

	/** Redraws the rows, e.g. the tick of a set just downloaded or a graphic just fetched. */
	void refresh()
	{
		if (stickerListAdapter != null)
		{
			stickerListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed()
	{
		if (stickerPreviewLayout.getVisibility() == View.VISIBLE)
		{
			stickerPreviewLayout.setVisibility(View.GONE);
			listViewStickerSets.setVisibility(View.VISIBLE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.sticker_store);

		listViewStickerSets = (ListView) findViewById(ViewIds.listViewStickerSets);
		stickerPreviewLayout = findViewById(ViewIds.PreviewLayout);
		stickerPreviewView = findViewById(ViewIds.imageViewPreviewSet);
		bannerFlipper = (ViewFlipper) findViewById(ViewIds.viewFlipperBanners);
		emptyView = findViewById(ViewIds.relativeLayoutNoStickers);

		listViewStickerSets.setOnTouchListener(new StickerStoreTouchListener(this));
		bannerFlipper.setOnTouchListener(new StickerStoreSwipeListener(this));
		// Taps on the preview and on the empty notice stop there instead of reaching the views below.
		stickerPreviewLayout.setOnClickListener(new StickerStoreIdleClickListener(this));
		emptyView.setOnClickListener(new StickerStoreNoopClickListener(this));
		((Button) findViewById(ViewIds.buttonBack)).setOnClickListener(new StickerStoreBackListener(this));

		new StickerSetLoadTask(this, this, STORE_FILTER, true).executeTask((Object[]) new String[0]);
	}
}
