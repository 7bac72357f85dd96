/*
 * Refreshes whether a contact's numbers belong to online app users. A lookup in ShareStatusTask
 * returns ids indexed in step with the activity's numbers list. processResults marks each positive
 * id and its alias as an app user with status 1, and drops known users with a non-positive id to
 * status 0. The refresh button spins from onPreExecute until results arrive; then the activity
 * learns whether any number was online and the shared adapter redraws.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.ShareStatusTask;

public class ContactLookupTask extends ShareStatusTask{

	final ViewContactActivity activity;

	protected float startAngle=0.0f;
	protected float endAngle=1800.0f;
	protected long duration=3000;

	/**
	 * Turns five full rotations (1800 degrees) about the view's centre every 3000 ms. The fields
	 * above are already set because field initializers run in declaration order. Duration and
	 * endless repeat are applied in the constructor.
	 */
	protected RotateAnimation spinAnimation=new RotateAnimation(startAngle,endAngle,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);

	public ContactLookupTask(final ViewContactActivity activity, final Long... longs) {
		super(longs);
		this.activity = activity;
		
		spinAnimation.setDuration(duration);
		spinAnimation.setRepeatCount(Animation.INFINITE);
	}

	protected void processResults(final long[] result){
		// Calls the base onPostExecute directly. Calling this class's own override would come
		// straight back here.
		super.onPostExecute(result);

		// Clears every selection before statuses are rewritten and the adapter redraws.
		activity.deselectAll();

		boolean online=false;
		if (result!=null){
			for (int i=0;i<result.length;i++){
				long[] peerId=result;
				final String number=String.valueOf(peerId[i]);
				final String alias=Session.formatNumber(String.valueOf(Session.getAliasFromUserExt(peerId[i])), true);
				if (peerId[i]>0){
					Session.addNumberToAppUsers(number);
					Session.updateHorizonUserStatus(number, 1);

					activity.showLastSeen(new String[]{number});

					Session.addNumberToAppUsers(alias);
					Session.updateHorizonUserStatus(alias, 1);

					activity.showLastSeen(new String[]{alias});
					online=true;
				}
				else {
					if (Session.isAppUser(number)){
						Session.updateHorizonUserStatus(number, 0);
					}
					if (Session.isAppUser(alias)){
						Session.updateHorizonUserStatus(alias, 0);
					}
				}
				// Requires the activity's numbers list to have an entry at every index of result.
				Session.getLastSeen(((ContactEntry)activity.numbers.get(i)).getNumber());
			}
		}
		activity.refreshStatusButton.clearAnimation();
		// online is true when at least one returned id was positive.
		activity.onOnlineChanged(online);
		if (ViewContactActivity.adapter!=null){
			ViewContactActivity.adapter.notifyDataSetChanged();
		}
	}

    @Override
    protected void onPostExecute(Object result){
        processResults((long[])result);
    }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.refreshStatusButton.startAnimation(spinAnimation);
	}
}
