/*
 * Sends the accumulated statistics log to the node as a RecordStatistics admin command, run on its
 * own thread by Statistics.sendLogAndClear.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.node.AdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;

import java.util.concurrent.Callable;

final class RecordStatisticsTask implements Callable<ResponseStatus> {

    @Override
    public ResponseStatus call() {
        return recordStatistics();
    }

    public ResponseStatus recordStatistics() {
        AdminRequest request = new AdminRequest(UserCommand.RecordStatistics, Statistics.log.toString());
        request.execute2();
        // A missing response counts as Error, and any status other than Error is reported as OK.
        return request.getResponse() != null && request.getResponse().getStatus() != ResponseStatus
                .Error ? ResponseStatus.OK : ResponseStatus.Error;
    }
}
