// Stand-in for the support-v13 library's android.support.v13.app.FragmentTabHost (not available
// here): a TabHost whose tabs are framework fragments shown in a container.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Each tab names a Fragment class. The fragment of the current tab is created on first use and
 * attached to the container; the fragment of the tab left is detached. Tab changes are passed on to
 * the listener set with setOnTabChangedListener.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener
{
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private TabHost.OnTabChangeListener onTabChangeListener;
	private TabInfo lastTab;
	private boolean attached;

	static final class TabInfo
	{
		final String tag;
		final Class<?> fragmentClass;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> fragmentClass, Bundle args)
		{
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	/** Tab content of TabHost itself: an empty view, since the fragment is the real content. */
	static final class EmptyTabFactory implements TabHost.TabContentFactory
	{
		private final Context context;

		EmptyTabFactory(Context context)
		{
			this.context = context;
		}

		@Override
		public View createTabContent(String tag)
		{
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context)
	{
		super(context, null);
	}

	public FragmentTabHost(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId)
	{
		super.setup();
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l)
	{
		onTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args)
	{
		tabSpec.setContent(new EmptyTabFactory(context));
		TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
		if (attached)
		{
			// A fragment left from an earlier state of this tab must not stay shown.
			info.fragment = manager.findFragmentByTag(info.tag);
			if (info.fragment != null && !info.fragment.isDetached())
				manager.beginTransaction().detach(info.fragment).commit();
		}
		tabs.add(info);
		addTab(tabSpec);
	}

	@Override
	public void clearAllTabs()
	{
		if (manager != null && !tabs.isEmpty())
		{
			FragmentTransaction ft = manager.beginTransaction();
			for (TabInfo info : tabs)
			{
				if (info.fragment != null)
					ft.remove(info.fragment);
			}
			ft.commitAllowingStateLoss();
		}
		tabs.clear();
		lastTab = null;
		// Before setup there is no tab widget (Robolectric's TabHost finds one by id all the same).
		if (manager != null)
			super.clearAllTabs();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attached = true;
		FragmentTransaction ft = doTabChanged(getCurrentTabTag(), null);
		if (ft != null)
		{
			ft.commit();
			manager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		if (attached)
		{
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null)
				ft.commit();
		}
		if (onTabChangeListener != null)
			onTabChangeListener.onTabChanged(tabId);
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft)
	{
		TabInfo newTab = null;
		for (TabInfo info : tabs)
		{
			if (info.tag.equals(tabId))
				newTab = info;
		}
		if (newTab == null || lastTab == newTab || manager == null)
			return ft;
		if (ft == null)
			ft = manager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null)
			ft.detach(lastTab.fragment);
		if (newTab.fragment == null)
		{
			newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, newTab.tag);
		}
		else
		{
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
		return ft;
	}
}
