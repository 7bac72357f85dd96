/*
 * List adapter over recording names, each naming a directory under Constants.recordingsPath.
 * getView splits a name on underscores into the name and time text and attaches row-click,
 * play-button and long-press listeners that receive the recording and its row views. playRecording
 * runs MixPlaybackTask, showRecordingMenu shows a popup with one button wired to
 * DeleteRecordingClickListener, and deleteRecording removes the recording's two PCM files, then
 * its directory, then the list entry.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordingsAdapter extends ArrayAdapter
{
  final String TAG = RecordingsAdapter.class.getName();

  protected Activity activity = null;
  /**
   * The popup last opened by showRecordingMenu.
   */
  protected ContactListAdapter currentPopup;
  /**
   * The same list given to the base class, so removing from it here also changes what the adapter
   * shows.
   */
  protected List items;

  public RecordingsAdapter(Activity activity, int resource, int textViewResourceId, List objects)
  {
    super(activity, resource, textViewResourceId, objects);
    this.activity = activity;
    this.items = objects;
  }

  /**
   * The two PCM files are deleted before the directory because File.delete only removes an empty
   * directory; position must still index this recording in items, since the entry is removed by
   * index.
   */
  protected void deleteRecording(int position, String recording)
  {
    String dir = Constants.recordingsPath + recording + "/" + "record_player.pcm";
    File file = new File(dir);
    if (file != null && file.exists())
    {
      file.delete();
    }

    dir = Constants.recordingsPath + recording + "/" + "record_mic.pcm";
    file = new File(dir);
    if (file != null && file.exists())
    {
      file.delete();
    }

    dir = Constants.recordingsPath + recording;
    file = new File(dir);
    if (file != null && file.exists())
    {
      file.delete();
    }

    items.remove(position);

    notifyDataSetChanged();
  }

  protected void playRecording(String recordItem, ProgressBar progressBarPlayback, Button buttonPlay)
  {
    // The task receives an empty argument array; the recording name and the two views travel
    // through its constructor.
    new MixPlaybackTask(this, recordItem, progressBarPlayback, buttonPlay).execute(new Integer[0]);
  }

  /**
   * Builds a popup with one button sized from the MenuButtonWidth and MenuButtonHeight dimensions
   * with a 3-pixel top margin, whose click is wired to delete this recording at this position.
   */
  protected void showRecordingMenu(int position, String recordItem)
  {
    final ArrayList<LabelButton> layouts = new ArrayList<LabelButton>();

    LabelButton messageButton = new LabelButton(activity, StringResources.recordingMenuLabel);
    int width = (int) activity.getResources().getDimension(DimenResources.MenuButtonWidth);
    int height = (int) activity.getResources().getDimension(DimenResources.MenuButtonHeight);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    params.setMargins(0, 3, 0, 0);
    messageButton.setLayoutParams(params);
    messageButton.setOnClickListener(new DeleteRecordingClickListener(this, position, recordItem));

    layouts.add(messageButton);

    currentPopup = new ContactListAdapter(activity, "", layouts);
    currentPopup.show();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    View v = view;
    if (v == null)
    {
      LayoutInflater layoutInflater = LayoutInflater.from(getContext());
      v = layoutInflater.inflate(LayoutResources.recording_listitem, parent, false);
    }

    final ProgressBar progressBarPlayback = (ProgressBar) v.findViewById(ViewIds.progressBarPlayback);
    TextView textViewDisplayName = (TextView) v.findViewById(ViewIds.textViewDisplayName);
    TextView textViewDateTime = (TextView) v.findViewById(ViewIds.textViewDateTime);
    final Button buttonPlay = (Button) v.findViewById(ViewIds.buttonPlay);

    // Names must contain at least two underscores: X_1030_PM shows X with the text 1030 PM, and
    // fewer parts throw ArrayIndexOutOfBoundsException.
    final String recordingItem = (String) items.get(position);

    String[] recArray = recordingItem.split("_");

    String name = recArray[0];
    String timeStamp = recArray[1];
    String amPm = recArray[2];

    textViewDisplayName.setText(name);
    textViewDateTime.setText(timeStamp + " " + amPm);

    v.setOnClickListener(new ReplayClickListener(this, recordingItem, progressBarPlayback, buttonPlay));

    buttonPlay.setOnClickListener(new MixClickListener(this, recordingItem, progressBarPlayback, buttonPlay));

    v.setOnLongClickListener(new ContactLongClickListener(this, position, recordingItem));

    // The base class reuses v and writes the item's text into the view whose id was given to the
    // constructor.
    return super.getView(position, v, parent);
  }
}
