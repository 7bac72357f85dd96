/*
 * Feeds a spinner from the static SettingsFragment.callerIds list, so the adapter holds no items
 * of its own and every count, item and row reads that shared list at the moment the spinner asks.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class CallerIdAdapter extends ArrayAdapter implements SpinnerAdapter {
    final SettingsFragment fragment;
    /**
     * Taken from MainActivity.instance when the adapter is built; getView uses it to get a layout
     * inflater.
     */
    protected Activity activity = MainActivity.instance;

    public CallerIdAdapter(SettingsFragment fragment) {
        super(MainActivity.instance, LayoutResources.spinner_caller_ids_textview);
        this.fragment = fragment;
    }

    public String getCallerId(int position) {
        return (String) SettingsFragment.callerIds.get(position);
    }

    @Override
    public int getCount() {
        // Reading the size from the shared list keeps getCount in step with getItem and getView,
        // which index the same list.
        return SettingsFragment.callerIds.size();
    }

    @Override
    public Object getItem(int pos) {
        return getCallerId(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View cnvrtView, ViewGroup prnt) {
        // A recycled row is reused as it is and only a missing row is inflated; both paths then
        // have their text reset for this position.
        if (cnvrtView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            cnvrtView = inflater.inflate(LayoutResources.spinner_caller_ids, prnt, false);
        }
        TextView tv = (TextView) cnvrtView.findViewById(ViewIds.textViewCallerId);
        tv.setText((String) SettingsFragment.callerIds.get(position));
        return cnvrtView;
    }
}
