/*
 * Fetches transaction ids for the first of the given users that yields any, only when online
 * status sharing is enabled and the app is not SMS-only.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;

public class ShareStatusTask extends BaseAsyncTask {

	protected Long[] userIds;

	public ShareStatusTask(Long... ids) {
		this.userIds = ids;
	}

	protected long[] fetchShareStatus(Void... params) {
		long[] users = null;
		
		if(SettingsStore.getBoolean(Setting.ShareOnlineStatus) && !Session.isSmsOnlyApp){
			if(this.userIds != null && userIds.length != 0){
				// Ids are tried in order. With {null, 5, 7}, null is skipped and 5 is tried; 7 is
				// tried only if 5 gives null. "Failed" is published only when ids were given and
				// none gave a result.
				for(int i = 0; i < this.userIds.length; ++i){
					if(userIds[i] != null){
						Long userExt = Session.getUserExtFromAlias(userIds[i].longValue());
						users = RoutingHelper.fetchTransactionIds(new Long[]{userExt});
						if(users != null){
							break;
						}
					}
				}
				if(users == null){
					publishProgress(new String[]{"Failed"});
				}
			}
		}
		return users;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchShareStatus();
	}
}
