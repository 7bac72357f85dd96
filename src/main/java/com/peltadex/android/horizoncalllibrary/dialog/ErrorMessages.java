/*
 * Turns a server response status and its info string into user-facing text. Both methods start
 * from the cannot-connect string. For an Error status they take the text from a non-empty info;
 * for any other status they use the status's own message when that is not empty. The full form
 * takes the second comma-separated field and restores escaped commas, while the short form takes
 * the first field.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

public class ErrorMessages {

    /**
     * Gets the error message.
     *
     * @param responseStatus the response status
     * @param info           Full info string.
     * @return the error message
     */
    public final String getErrorMessage(ResponseStatus responseStatus, String info) {
        String errorMessage
                = Session.getContext().getResources().getString(StringResourceIds.Error_Cannot_Connect);

        if (responseStatus == ResponseStatus.Error) {
            if (StringUtils.isNotEmpty(info)) {
                // Info that already starts with the error prefix is shown whole.
                if (info.startsWith(StringResources.errorInfoPrefix)) {
                    errorMessage = info;
                } else {
                    // Split on commas that are not escaped with a backslash
                    String[] infoArray = info.split("(?<!\\\\),");

                    // Take the info code,Disk full\, retry: the split gives code and Disk full\,
                    // retry, and the replace below turns the second into Disk full, retry. Fields
                    // after the second are dropped, and a single field such as abc is used as it
                    // is.
                    if (infoArray.length > 1) {
                        errorMessage = infoArray[1];
                    } else if (infoArray.length > 0) {
                        errorMessage = infoArray[0];
                    }

                    errorMessage = errorMessage.replaceAll("\\\\,", ",");
                }
            }
        } else {
            // The status text is resolved with the main activity as context. An empty result keeps
            // the cannot-connect default.
            String status = responseStatus.getMessage(MainActivity.getInstance());

            if (!StringUtils.isEmpty(status)) {
                errorMessage = status;
            }
        }

        return errorMessage;
    }

    /**
     * Gets the short error message.
     *
     * @param responseStatus the response status
     * @param info           Full info string.
     * @return the short error message
     */
    public final String getShortErrorMessage(ResponseStatus responseStatus, String info) {
        String errorMessage
                = Session.getContext().getResources().getString(StringResourceIds.Error_Cannot_Connect);

        if (responseStatus == ResponseStatus.Error) {
            if (StringUtils.isNotEmpty(info)) {
                if (info.startsWith(StringResources.errorInfoPrefix)) {
                    errorMessage = info;
                } else {
                    // Splits on every comma, escaped or not, and keeps the first field: code,Disk
                    // full gives code. A leading comma gives an empty message.
                    String[] infoArray = info.split(",");

                    if (infoArray.length > 0) {
                        errorMessage = infoArray[0];
                    }
                }
            }
        } else {
            String status = responseStatus.getMessage(MainActivity.getInstance());

            if (!StringUtils.isEmpty(status)) {
                errorMessage = status;
            }
        }

        return errorMessage;
    }
}
