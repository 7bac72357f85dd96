/*
 * OK-style alert whose confirm button is relabelled with ProvisioningActivity.retryText. Its
 * cancelDialog override calls activate with the stored ProvisioningActivity.token before letting
 * the base class cancel the dialog, so each cancel restarts activation.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

class RetryActivationDialog extends AlertDialogOK {
	final ProvisioningActivity provisioningActivity;

	public RetryActivationDialog(ProvisioningActivity provisioningActivity, Activity activity, String title, String message) {
		super(activity,  title,  message);
		
		this.provisioningActivity = provisioningActivity;
		okButton = (Button) view.findViewById(ViewIds.buttonConfirm);
		okButton.setText(ProvisioningActivity.retryText);
	}
	
	@Override	
	public boolean cancelDialog() {
    	provisioningActivity.activate(ProvisioningActivity.token);
		return super.cancelDialog();
	}

}
