/*
 * AlertDialogOK variant that uses the out-of-credit layout and adds a cancel button, which closes
 * the dialog through dismiss. OK keeps the base behaviour.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class OutOfCreditDialog extends AlertDialogOK {

	protected Button cancelButton;
	
	public OutOfCreditDialog(Activity activity, String title, String message) {
		super(activity, title, message);
	}
	
	@Override
	protected View createView() {
		// The base builds the dialog and wires OK first. The cancel button is looked up only when
		// inflation produced a view.
		View view = super.createView();
		if(view != null)
		{
			cancelButton = (Button)view.findViewById(ViewIds.buttonCancel);
			cancelButton.setOnClickListener(new CancelClickListener(this));
		}
		return view;
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	protected int getLayoutId() {
		
		return LayoutResources.abbey_dialog_out_of_credit;
	}
}
