/*
 * Holds localized UI texts and one highlight colour in public static fields, so code without a
 * Context can read them directly. load fills them in one pass: it takes the Resources of the given
 * Context, then makes one getString call per text field and ends with one getColor call. The
 * fields keep those values until the next load replaces them. Within this class only load writes
 * them, and the private constructor means the class has no instances. Readers depend on load
 * having run once, and on every id in StringResourceIds and ColourResources existing in the app's
 * resources.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.res.Resources;

/**
 * Localized texts (and the unread highlight colour) for code that has no Context at hand, read
 * from the string resources by load. Session.setContext calls load the first time it gets a
 * context; until then every field is null. Several classes copy a field in a static initializer,
 * so they must not be loaded before that.
 */
public final class StringResources
{
	/**
	 * The fields are public, static and not final so that load can assign them and any caller can
	 * read them without a getter. The text a field holds is fixed only by its assignment in load,
	 * so look there rather than at the field name. Several fields get the same resource id and
	 * therefore hold equal text. A class that copies a field into its own static field keeps the
	 * text from that moment, and a later reload does not change the copy.
	 */
	public static String acceptTermsPrompt, activationMessage, addLabel, addMemberFormat, addMemberSelfText,
			addPermissionsFormat, addPermissionsSelfText, adminAddedFormat, adminLabel,
			adminRemovedFormat, advertModeError, agreeRequiredText, alertTitle, appUnavailable,
			areaCodeHint, awaitingText, baseUrl, busyMessage, callingStatus, callTerminatedText,
			chooseAudioTitle, chooseImageText, chooseImageTitle, clipboardLabel, connectingText,
			conversationDatePrefix, countryCodeHint, createGroupFormat, creditAmountEmpty,
			creditExpiredPrefix, creditExpiredText, creditInfoPrefix, creditTransferFormat,
			creditTransferHint, days, defaultAltText, defaultErrorMessage, defaultProgressMedia,
			defaultResultMessage, defaultTopUpMessage, deleteContactMessage, deleteGroupFormat,
			deleteGroupSelfText, deleteMessagesConfirm, deliveredText, errorInfoPrefix, errorNoData,
			errorOutOfMemory, errorPlayVoicemail, errorPrefix, errorUnsupportedType,
			errorVoicemailStorage, exitConfirmMessage, failedText, fileLabel, fileMissingText,
			fileTooLarge, findingLocationMessage, forwardLabel, freeLabel, friendlyNameMessage,
			friendlyNameNotSet, friendlyNameTitle, geoFenceRefusedMessage, giftCentreBundlesLabel,
			giftCentreLabel, gpsDisabledMessage, greetingConfirmButton, greetingFinalButton,
			greetingIdleMessage, greetingMessageText, greetingRecordButton, greetingRecordingMessage,
			greetingSavingMessage, greetingStopButton, hours, IMAGE_STRING, imageLabel, infoMessage,
			insufficientCreditMessage, invalidAudioMessage, invalidAudioTitle, inviteMemberPrompt,
			inviteMessage, inviteMessageFormat, inviteTitle, joinGroupFormat, keyRequestFailed,
			keyServerError, lastSeenPrefix, lastSeenUnknown, leaveGroupFormat, leaveGroupSelfText,
			loadingText, locationCheckFailed, locationErrorMessage, locationTitle, mainScreenMessage,
			memberLeftFormat, messageTooLargeFormat, minutes, missedCallsText, missedCallText,
			networkLostText, newAdvertText, newMessagesText, noActivityFound, noCreditText, noExpiry,
			noNetworkError, noNumberSelected, noPreviewAltText, noPreviewText, notEnoughMemoryText,
			notRecordingMessage, noUnitsText, ongoingCallText, ongoingCallTickerFormat,
			outOfCreditMessage, ownerAddedFormat, ownerLabel, pictureLabel, progressMediaDialogMessage,
			progressMediaDialogTitle, rateUpdatePrefix, recordingButtonText, recordingConfirmText,
			recordingMenuLabel, recordingMessage, removeMembersFormat, removeMembersSelfText,
			removePermissionsFormat, removePermissionsSelfText, resendPromptPrefix, ringingText,
			screenshotNotice, selectBackground, selectGroupPicture, selectProfilePicture,
			sendFailedError, sendingText, serviceNumberName, statusCalling, statusRinging,
			topUpMessage, topUpPrefix, topUpPrompt, transferCreditPromptFormat, unitsLabel,
			unitsSuffix, unknownContactText, unknownName, unsupportedMessageText, usernameHint,
			VIDEO_STRING, videoLabel, videoThumbnailError, videoThumbnailUnavailable, VOICEMAIL_PREFIX,
			VOICEMAIL_STRING, voicemailGreetingMessage, voicemailGreetingTitle, voiceMailLabel,
			voicemailPlaybackError, voicemailText, zeroUnitsText;

	/**
	 * Text colour of the last message of a conversation with unread messages.
	 */
	public static int highlightColor;

	/**
	 * All members are static, so there is nothing to construct; the private constructor blocks
	 * instantiation from outside the class.
	 */
	private StringResources()
	{
	}

	/**
	 * Reads every field from the resources of context. Calling it again reloads them, for example
	 * after a locale change.
	 */
	public static void load(Context context)
	{
		// A null context fails here with a NullPointerException, before any field is touched. The
		// returned Resources reflect the context's current configuration, so a reload after a
		// locale change picks up the new texts.
		Resources res = context.getResources();
		// Assignments run in alphabetical order of field name, and no field depends on another, so
		// the order can change freely. If getString throws Resources.NotFoundException for a
		// missing id, load stops there. The fields above that call then hold new values, while the
		// rest keep their old ones, which are null on the first load.
		acceptTermsPrompt = res.getString(StringResourceIds.Error_Accept_Terms_And_Conditions);
		activationMessage = res.getString(StringResourceIds.Text_Activation_Failed);
		addLabel = res.getString(StringResourceIds.Menu_Add_Contact);
		addMemberFormat = res.getString(StringResourceIds.Text_Number_Was_Added_To_The_Group);
		addMemberSelfText = res.getString(StringResourceIds.Text_You_Were_Added_To_The_Group);
		addPermissionsFormat = res.getString(StringResourceIds.Text_Number_Has_Been_Made_An_Admin);
		addPermissionsSelfText = res.getString(StringResourceIds.Text_You_Have_Been_Made_An_Admin);
		adminAddedFormat = res.getString(StringResourceIds.Text_Promoted_To_Admin);
		adminLabel = res.getString(StringResourceIds.Text_Admin);
		adminRemovedFormat = res.getString(StringResourceIds.Text_Demoting_From_Admin);
		advertModeError = res.getString(StringResourceIds.Error_Not_Allowed);
		// Same id as acceptTermsPrompt, so both fields hold equal text.
		agreeRequiredText = res.getString(StringResourceIds.Error_Accept_Terms_And_Conditions);
		alertTitle = res.getString(StringResourceIds.Text_Information);
		appUnavailable = res.getString(StringResourceIds.Error_Not_Available);
		areaCodeHint = res.getString(StringResourceIds.Text_Area_Code);
		awaitingText = res.getString(StringResourceIds.Text_Sent);
		// baseUrl comes from a string resource like the other fields, so its value follows
		// whatever the resource set supplies for the current configuration.
		baseUrl = res.getString(StringResourceIds.app_protocol_link);
		busyMessage = res.getString(StringResourceIds.Error_SD_Card);
		// callingStatus and statusCalling both come from Text_Calling, and ringingText and
		// statusRinging both come from Text_Ringing.
		callingStatus = res.getString(StringResourceIds.Text_Calling);
		callTerminatedText = res.getString(StringResourceIds.Text_Call_Ended);
		chooseAudioTitle = res.getString(StringResourceIds.Text_Select_A_File);
		chooseImageText = res.getString(StringResourceIds.Text_Registration_3_Profile_Picture);
		chooseImageTitle = res.getString(StringResourceIds.Text_Select_Image);
		clipboardLabel = res.getString(StringResourceIds.Text_Number);
		connectingText = res.getString(StringResourceIds.Text_Connecting);
		conversationDatePrefix = res.getString(StringResourceIds.Text_Seen);
		countryCodeHint = res.getString(StringResourceIds.Text_Country_Code);
		createGroupFormat = res.getString(StringResourceIds.Text_Number_Created_A_Group);
		creditAmountEmpty = res.getString(StringResourceIds.Text_Enter_A_Value);
		creditExpiredPrefix = res.getString(StringResourceIds.Error_Credit_Expired);
		creditExpiredText = res.getString(StringResourceIds.Error_Credit_Expired_Message);
		creditInfoPrefix = res.getString(StringResourceIds.Text_Credit);
		creditTransferFormat = res.getString(StringResourceIds.Text_Has_Credited_Your_Account);
		creditTransferHint = res.getString(StringResourceIds.Text_Enter_Amount_To_Transfer);
		// days, hours and minutes are read from three separate ids. Any number or formatting is
		// added by the code that reads them, not here.
		days = res.getString(StringResourceIds.Text_Days_Ago);
		defaultAltText = res.getString(StringResourceIds.Text_Default_Sticker);
		defaultErrorMessage = res.getString(StringResourceIds.Error_Unknown_Error);
		defaultProgressMedia = res.getString(StringResourceIds.Text_CustomProgressMedia);
		defaultResultMessage = res.getString(StringResourceIds.Error_Try_Again);
		defaultTopUpMessage = res.getString(StringResourceIds.Text_Top_Up_Failed);
		deleteContactMessage = res.getString(StringResourceIds.Text_Delete_Contact);
		deleteGroupFormat = res.getString(StringResourceIds.Text_Number_Has_Deleted_The_Group);
		deleteGroupSelfText = res.getString(StringResourceIds.Text_You_Have_Deleted_The_Group);
		deleteMessagesConfirm = res.getString(StringResourceIds.Text_Delete_all_messages);
		deliveredText = res.getString(StringResourceIds.Text_Delivered);
		// Error_Error feeds three fields: errorInfoPrefix, errorPrefix and videoThumbnailError.
		errorInfoPrefix = res.getString(StringResourceIds.Error_Error);
		errorNoData = res.getString(StringResourceIds.Error_No_Items);
		// Text_Out_Of_Memory also feeds notEnoughMemoryText, and Error_Playback also feeds
		// voicemailPlaybackError.
		errorOutOfMemory = res.getString(StringResourceIds.Text_Out_Of_Memory);
		errorPlayVoicemail = res.getString(StringResourceIds.Error_Playback);
		errorPrefix = res.getString(StringResourceIds.Error_Error);
		// Error_Wrong_File_Format feeds errorUnsupportedType, invalidAudioTitle and
		// videoThumbnailUnavailable, so all three show the same text.
		errorUnsupportedType = res.getString(StringResourceIds.Error_Wrong_File_Format);
		errorVoicemailStorage = res.getString(StringResourceIds.Error_Recording_Voicemail);
		exitConfirmMessage = res.getString(StringResourceIds.Text_Please_Confirm);
		failedText = res.getString(StringResourceIds.Text_Unsent);
		// fileLabel and fileMissingText both come from Text_File.
		fileLabel = res.getString(StringResourceIds.Text_File);
		fileMissingText = res.getString(StringResourceIds.Text_File);
		fileTooLarge = res.getString(StringResourceIds.Text_Maximum_size_allowed);
		findingLocationMessage = res.getString(StringResourceIds.Text_Get_Location);
		forwardLabel = res.getString(StringResourceIds.Text_Forward);
		freeLabel = res.getString(StringResourceIds.Text_Avail_Free);
		friendlyNameMessage = res.getString(StringResourceIds.Text_Friendly_Name_Instructions);
		friendlyNameNotSet = res.getString(StringResourceIds.Text_Enter_Friendly_Name);
		friendlyNameTitle = res.getString(StringResourceIds.Text_Change_Friendly_Name);
		geoFenceRefusedMessage = res.getString(StringResourceIds.Error_GPS_Top_Up_Blocked);
		giftCentreBundlesLabel = res.getString(StringResourceIds.Text_Rewards);
		giftCentreLabel = res.getString(StringResourceIds.Text_Gift_Centre);
		gpsDisabledMessage = res.getString(StringResourceIds.Text_Turn_On_GPS);
		greetingConfirmButton = res.getString(StringResourceIds.Text_Confirm);
		greetingFinalButton = res.getString(StringResourceIds.Text_Save);
		// Text_Recorded also feeds notRecordingMessage. Text_Recording also feeds
		// recordingMessage, and Text_Stop_Recording also feeds recordingButtonText.
		greetingIdleMessage = res.getString(StringResourceIds.Text_Recorded);
		greetingMessageText = res.getString(StringResourceIds.Text_VoicemailBox);
		greetingRecordButton = res.getString(StringResourceIds.Text_Record);
		greetingRecordingMessage = res.getString(StringResourceIds.Text_Recording);
		greetingSavingMessage = res.getString(StringResourceIds.Text_Saving);
		greetingStopButton = res.getString(StringResourceIds.Text_Stop_Recording);
		hours = res.getString(StringResourceIds.Text_Hours_Ago);
		// IMAGE_STRING and imageLabel both come from Text_Image. The upper-case name does not make
		// the field a constant: it is reassigned on every load like the others.
		IMAGE_STRING = res.getString(StringResourceIds.Text_Image);
		imageLabel = res.getString(StringResourceIds.Text_Image);
		infoMessage = res.getString(StringResourceIds.Text_Info);
		insufficientCreditMessage = res.getString(StringResourceIds.Error_Insufficient_Credit);
		invalidAudioMessage = res.getString(StringResourceIds.Text_Allowed_File_Formats_Custom_Progress);
		invalidAudioTitle = res.getString(StringResourceIds.Error_Wrong_File_Format);
		inviteMemberPrompt = res.getString(StringResourceIds.Text_Send_Invite_To);
		inviteMessage = res.getString(StringResourceIds.Text_Invite_Simple);
		inviteMessageFormat = res.getString(StringResourceIds.Text_Invite_User);
		inviteTitle = res.getString(StringResourceIds.Text_Invite);
		joinGroupFormat = res.getString(StringResourceIds.Text_Number_Joined_The_Group);
		// keyRequestFailed and keyServerError both come from Error_Secure_Conversation_Failed.
		keyRequestFailed = res.getString(StringResourceIds.Error_Secure_Conversation_Failed);
		keyServerError = res.getString(StringResourceIds.Error_Secure_Conversation_Failed);
		lastSeenPrefix = res.getString(StringResourceIds.Text_Last_Seen);
		// lastSeenUnknown and unknownName both come from Text_Unknown.
		lastSeenUnknown = res.getString(StringResourceIds.Text_Unknown);
		leaveGroupFormat = res.getString(StringResourceIds.Text_Number_Has_Left_The_Group);
		leaveGroupSelfText = res.getString(StringResourceIds.Text_You_Have_Left_The_Group);
		loadingText = res.getString(StringResourceIds.Text_Typing);
		locationCheckFailed = res.getString(StringResourceIds.Error_GPS_Top_Up_Disabled);
		locationErrorMessage = res.getString(StringResourceIds.Text_GPS_Unavailable);
		locationTitle = res.getString(StringResourceIds.Text_My_Location);
		mainScreenMessage = res.getString(StringResourceIds.Text_Return_To_App);
		memberLeftFormat = res.getString(StringResourceIds.Text_Has_Left_The_Group);
		messageTooLargeFormat = res.getString(StringResourceIds.Text_Message_too_big);
		minutes = res.getString(StringResourceIds.Text_Minutes_Ago);
		missedCallsText = res.getString(StringResourceIds.Text_Missed_Calls_Text);
		missedCallText = res.getString(StringResourceIds.Text_Missed_Call_Text);
		networkLostText = res.getString(StringResourceIds.Text_No_Network);
		newAdvertText = res.getString(StringResourceIds.Text_New_Advert);
		newMessagesText = res.getString(StringResourceIds.Text_New_Messages);
		noActivityFound = res.getString(StringResourceIds.Text_Not_Supported);
		noCreditText = res.getString(StringResourceIds.Error_No_Credit);
		noExpiry = res.getString(StringResourceIds.Text_Never);
		noNetworkError = res.getString(StringResourceIds.Text_No_Connection);
		noNumberSelected = res.getString(StringResourceIds.Text_Please_Select_A_Number);
		noPreviewAltText = res.getString(StringResourceIds.Text_Recalled);
		noPreviewText = res.getString(StringResourceIds.Text_Message_Not_Available);
		notEnoughMemoryText = res.getString(StringResourceIds.Text_Out_Of_Memory);
		notRecordingMessage = res.getString(StringResourceIds.Text_Recorded);
		// noUnitsText and zeroUnitsText both come from Text_FREE, and unitsLabel and unitsSuffix
		// both come from Text_Units.
		noUnitsText = res.getString(StringResourceIds.Text_FREE);
		ongoingCallText = res.getString(StringResourceIds.Text_Tap_To_Open);
		ongoingCallTickerFormat = res.getString(StringResourceIds.Text_Ongoing_Call_Notification);
		outOfCreditMessage = res.getString(StringResourceIds.Error_Out_Of_Credit_Message);
		ownerAddedFormat = res.getString(StringResourceIds.Text_Promoted_To_Owner);
		ownerLabel = res.getString(StringResourceIds.Text_Owner);
		pictureLabel = res.getString(StringResourceIds.Text_Picture);
		progressMediaDialogMessage = res.getString(StringResourceIds.Text_Record_New_Color_Ring);
		progressMediaDialogTitle = res.getString(StringResourceIds.Text_Record_Ring_Back_Tune);
		rateUpdatePrefix = res.getString(StringResourceIds.Text_Rates);
		recordingButtonText = res.getString(StringResourceIds.Text_Stop_Recording);
		recordingConfirmText = res.getString(StringResourceIds.Text_Done);
		recordingMenuLabel = res.getString(StringResourceIds.Text_option_delete);
		recordingMessage = res.getString(StringResourceIds.Text_Recording);
		removeMembersFormat = res.getString(StringResourceIds.Text_Number_Has_Been_Removed);
		removeMembersSelfText = res.getString(StringResourceIds.Text_You_Have_Been_Removed);
		removePermissionsFormat = res.getString(StringResourceIds.Text_Number_Is_No_Longer_An_Admin);
		removePermissionsSelfText = res.getString(StringResourceIds.Text_You_Are_No_Longer_An_Admin);
		resendPromptPrefix = res.getString(StringResourceIds.Error_No_Route);
		ringingText = res.getString(StringResourceIds.Text_Ringing);
		screenshotNotice = res.getString(StringResourceIds.Text_Screenshot_Taken);
		selectBackground = res.getString(StringResourceIds.Text_Choose_Background);
		selectGroupPicture = res.getString(StringResourceIds.Text_Send_Group_Picture);
		selectProfilePicture = res.getString(StringResourceIds.Text_Send_My_Picture);
		sendFailedError = res.getString(StringResourceIds.Error_Upload_Failed);
		sendingText = res.getString(StringResourceIds.Text_Uploading);
		serviceNumberName = res.getString(StringResourceIds.Text_Help);
		statusCalling = res.getString(StringResourceIds.Text_Calling);
		statusRinging = res.getString(StringResourceIds.Text_Ringing);
		topUpMessage = res.getString(StringResourceIds.Text_Prompt_Top_Up);
		topUpPrefix = res.getString(StringResourceIds.Error_Out_Of_Credit);
		topUpPrompt = res.getString(StringResourceIds.Text_Coach_TopUp_Now);
		transferCreditPromptFormat = res.getString(StringResourceIds.Text_Credit_Transfer_Dialog);
		unitsLabel = res.getString(StringResourceIds.Text_Units);
		unitsSuffix = res.getString(StringResourceIds.Text_Units);
		unknownContactText = res.getString(StringResourceIds.Text_Unknown_User);
		unknownName = res.getString(StringResourceIds.Text_Unknown);
		unsupportedMessageText = res.getString(StringResourceIds.Text_Please_Update);
		usernameHint = res.getString(StringResourceIds.Text_Enter_Name);
		// VIDEO_STRING and videoLabel both come from Text_Video. Like IMAGE_STRING, it is
		// reassigned on each load despite its upper-case name.
		VIDEO_STRING = res.getString(StringResourceIds.Text_Video);
		videoLabel = res.getString(StringResourceIds.Text_Video);
		videoThumbnailError = res.getString(StringResourceIds.Error_Error);
		videoThumbnailUnavailable = res.getString(StringResourceIds.Error_Wrong_File_Format);
		// VOICEMAIL_PREFIX and VOICEMAIL_STRING come from different ids, Text_Record_Voicemail and
		// Text_Voicemail.
		VOICEMAIL_PREFIX = res.getString(StringResourceIds.Text_Record_Voicemail);
		// Text_Voicemail feeds three fields: VOICEMAIL_STRING, voiceMailLabel and voicemailText.
		VOICEMAIL_STRING = res.getString(StringResourceIds.Text_Voicemail);
		voicemailGreetingMessage = res.getString(StringResourceIds.Text_Record_New_Greeting);
		voicemailGreetingTitle = res.getString(StringResourceIds.Text_Record_Greeting);
		voiceMailLabel = res.getString(StringResourceIds.Text_Voicemail);
		voicemailPlaybackError = res.getString(StringResourceIds.Error_Playback);
		voicemailText = res.getString(StringResourceIds.Text_Voicemail);
		zeroUnitsText = res.getString(StringResourceIds.Text_FREE);
		// This is the only non-text field. getColor returns a packed ARGB int. Being an int,
		// highlightColor holds 0 before the first load rather than null, and 0 as ARGB is fully
		// transparent. As the last assignment, it is also left at its old value if any getString
		// above it throws.
		highlightColor = res.getColor(ColourResources.BlueHighlight);
	}
}
