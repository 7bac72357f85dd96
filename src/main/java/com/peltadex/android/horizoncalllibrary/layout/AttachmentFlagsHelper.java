/*
 * Shows or hides attachment and messaging options according to which message types the shared
 * charge calculator allows. Each check asks CallRouter.chargeCalculator whether a message type's
 * code is allowed, then sets the matching control to visible or hidden. Every option is set on
 * each call, in both branches, so no option keeps a state from an earlier call. One overload
 * drives an option-buttons holder and the other drives a floating menu controller.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

public class AttachmentFlagsHelper
{
	/**
	 * Camera shows when either image type, Jpeg or Png, is allowed. This overload does not read
	 * mainView or chevronVisible.
	 */
	public static void applyFlags(View mainView,OptionButtonsHolder holder,boolean chevronVisible)
	{		
		if(CallRouter.chargeCalculator.isAllowed(MessageType.Jpeg.getCode()) || CallRouter.chargeCalculator.isAllowed(MessageType.Png.getCode()))
		{
			holder.setCameraVisible(true);
		}
		else
		{
			holder.setCameraVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.Mp4.getCode()))
		{
			holder.setVideoVisible(true);
		}
		else
		{
			holder.setVideoVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.VoiceMail.getCode()))
		{
			holder.setVoicemailVisible(true);
		}
		else
		{
			holder.setVoicemailVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.Text.getCode()))
		{
			holder.setQuickMessageVisible(true);
		}
		else
		{
			holder.setQuickMessageVisible(false);
		}		
	}

	public static void applyFlags(View mainView, FloatingMenuController controller, boolean chevronVisible) 
	{
		// Media covers images and video together, so it shows if any one of Jpeg, Png or Mp4 is
		// allowed.
		if(CallRouter.chargeCalculator.isAllowed(MessageType.Jpeg.getCode()) || CallRouter.chargeCalculator.isAllowed(MessageType.Png.getCode()) || CallRouter.chargeCalculator.isAllowed(MessageType.Mp4.getCode()))
		{
			controller.setMediaVisible(true);
		}
		else
		{
			controller.setMediaVisible(false);
		}
    	
		if(CallRouter.chargeCalculator.isAllowed(MessageType.Binary.getCode()))
		{
			controller.setFileVisible(true);
		}
		else
		{
			controller.setFileVisible(false);
		}
    	
		// Sms shows only when the type is allowed and chevronVisible is true. If either is false,
		// the option is hidden.
		if(CallRouter.chargeCalculator.isAllowed(MessageType.Sms.getCode()) && chevronVisible)
		{
			controller.setSmsVisible(true);
		}
		else
		{
			controller.setSmsVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.GpsCoords.getCode()))
		{
			controller.setLocationVisible(true);
		}
		else
		{
			controller.setLocationVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.VoiceMail.getCode()))
		{
			controller.setVoicemailVisible(true);
		}
		else
		{
			controller.setVoicemailVisible(false);
		}

		if(CallRouter.chargeCalculator.isAllowed(MessageType.Text.getCode()))
		{
			controller.setQuickMessageVisible(true);
		}
		else
		{
			controller.setQuickMessageVisible(false);
		}		
	}
}
