/*
 * Builds and sends one outgoing chat message as a background task: uploadMessage picks a main
 * payload by message type, gathers extra typed ByteSegments (receipt flags, carbon copy, duration,
 * time to live, group, caller id, profile request), wraps them in a MessageEnvelope and hands it
 * to RoutingHelper. The setters must be called before the task is started, because doInBackground
 * reads those fields on a worker thread. Some branches rewrite messageType on the way (EmailTo,
 * VoiceMailGreeting), and that changes how the later steps treat the message. Results are small
 * status codes (OK, -2, -7, 6, the size-limit code). The shared uploading flag is cleared on every
 * exit.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.NamedDate;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.IdentityDisplay;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.ReceiptFlags;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.ProfileImageTask;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.node.KeyRequest;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataUploadTask extends MessageTask
{
	private static final String TAG = DataUploadTask.class.getName();
	
	/**
	 * Used in three places: a Duration segment for text, the fallback length of a voicemail
	 * greeting, and the trailing int of a credit-transfer payload.
	 */
	protected int duration = 0;
	/**
	 * Sent as the 8-byte payload of a RecallMessage.
	 */
	protected long timestamp2;
	
	private String emailTo = "", emailSubject = "";
	/**
	 * Written with groupName as "id;name" (for example "42;Team") in GroupDetails payloads and in
	 * group segments.
	 */
	protected long groupId2;
	protected String groupName; 

	/**
	 * Chooses the single byte sent for TypingOrSeen.
	 */
	private boolean seen;
	/**
	 * Leads the friendly-name and progress-media payloads. When it is positive, a successful path
	 * also refreshes the conversation.
	 */
	private long messageId;
	private long payloadSize = 0;
	/**
	 * Read only by the MetaData branch. It picks JPEG or PNG for the thumbnail and becomes that
	 * segment's type code.
	 */
	protected byte mediaType;
	/**
	 * Must be set before a Sticker message is uploaded, because its id bytes are the payload.
	 */
	private Sticker sticker;

	public DataUploadTask(Activity activity,
			long groupId, ChatThread chatThread, long timestamp, boolean deliverable, int priority)
	{
		super(activity, groupId, chatThread, timestamp, deliverable, priority);
		
	}
	
	public DataUploadTask(Activity activity,
			long messageId2, String recipient2, String timestamp2, byte messageType2, String messageText2,
			String messageBody2, long recipientGroupId, boolean deliverable2, int priority)
	{
		super(activity, messageId2, recipient2, timestamp2, messageType2, messageText2, messageBody2, recipientGroupId, 
				deliverable2, priority);
	}

	/**
	 * Decodes the image at path in two passes. The first reads only the bounds. The second decodes
	 * with a power-of-two sample size, so the shorter side stays at least DESIRED_PIXELS when the
	 * source was that big. Example with 4000x3000 and 320: halving stops at scale 8 because
	 * 4000/8/2=250 is below 320, giving about 500x375. EXIF orientation 6, 3 and 8 is then undone
	 * by rotating 90, 180 or 270 degrees. Returns null when the file can't be opened or read. If
	 * rotation runs out of memory, it returns the unrotated bitmap.
	 */
	public static Bitmap decodeScaledBitmap(String path, final int DESIRED_PIXELS)
	{
		Bitmap resizedImage = null;

		try
		{
			File f = new File(path);

			int orientation = 0;
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE = DESIRED_PIXELS;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			while (true)
			{
				// Checks whether one more halving would drop either side below the target. If so,
				// the current scale is kept.
				if (o.outWidth / scale / 2 < REQUIRED_SIZE || o.outHeight / scale / 2 < REQUIRED_SIZE)
				{
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			resizedImage = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			
			ExifInterface exif;
			try
			{
				//media type is ambiguous but currently this is only used for images
				exif = new ExifInterface(path);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				
				// Orientation 1 means upright, so no extra bitmap is made. Other values with no
				// case get an identity matrix but are still copied.
				if(orientation != 1)
				{
					Matrix matrix = new Matrix();
					switch (orientation)
					{
						case 6:
							matrix.postRotate(90);
							break;
						case 3:
							matrix.postRotate(180);
							break;
						case 8:
							matrix.postRotate(270);
							break;
					}
					// rotate bitmap
					resizedImage = Bitmap.createBitmap(resizedImage, 0, 0, resizedImage.getWidth(),
							resizedImage.getHeight(), matrix, true);
				}
				return resizedImage;
			}
			catch (OutOfMemoryError e)
			{
				Session.logError(TAG, "Unable to rotate, out of memory", e);
				return resizedImage;
			}
			
		}
		catch (FileNotFoundException e)
		{
			Session.logError(TAG, "File Not Found", e);
		}
		catch (IOException e)
		{
			Session.logError(TAG, "File Not Found", e);
		}

		return null;
	}



	/**
	 * Adds a MetaDataRequest segment asking the recipient for picture and friendly name. This
	 * happens only when the recipient parses as a positive number, the feature is allowed, neither
	 * a cached png nor a cached jpg exists for that number, and the type passes isMediaType.
	 */
	private void addProfilePictureRequest(List<ByteSegment> body)
	{
		long activeUserExt = -1;
		// A non-numeric recipient leaves the value at -1, so no request is added.
		try
		{
			activeUserExt = Long.parseLong(recipient);
		}
		catch (Exception e)
		{
		}
		if (activeUserExt > 0)
		{
			String path = Constants.getPicturesPath() + activeUserExt + "_profile_picture.png";
			String path2 = Constants.getPicturesPath() + activeUserExt + "_profile_picture.jpg";
			File file = new File(path);
			File file2 = new File(path2);

			boolean scsrcpProxy = CallRouter.chargeCalculator.isAllowed(MessageType.MetaDataRequest.getCode());
			boolean pngExists = file.exists();
			boolean jpegExists = file2.exists();
			boolean isMediaType = isMediaType(this.messageType);
			
			if (scsrcpProxy && !pngExists && !jpegExists && isMediaType)
			{
				// do the request for metadata
				ByteSegment friendlyNameRequestSegment = new ByteSegment(MessageType.MetaDataRequest.getCode(),
						new byte[] { IdentityDisplay.PictureAndFriendlyName.getCode() });
				body.add(friendlyNameRequestSegment);
			}
		}
	}

	/**
	 * Despite the name, plain Text counts here too, so ordinary text messages can also trigger the
	 * profile request and profile display.
	 */
	private boolean isMediaType(byte messageType)
	{
		return 	(messageType == MessageType.Binary.getCode() ||
				messageType == MessageType.Jpeg.getCode() || 
				messageType == MessageType.Png.getCode() || 
				messageType == MessageType.Mp4.getCode() || 
				messageType == MessageType.Text.getCode() || 
				messageType == MessageType.VoiceMail.getCode());
	}

	/**
	 * After an OK send of an isMediaType message to a recipient that isn't a phone number, reloads
	 * the local profile picture into the open messages screen, if that file exists.
	 * MessagesActivity.instance must be non-null at that point or requireNonNull throws.
	 */
	private void displayProfilePicture(int sendResult)
	{
		String path = Constants.getPicturesPath() + "/profile_picture.png";
		File file = new File(path);
		
		boolean isMediaType = isMediaType(this.messageType);
		boolean isPhoneNumber = Session.isPhoneNumber(this.recipient);
		
		boolean sentOk = (sendResult == ResponseStatus.OK.getCode());
		 
		boolean pngExists = file.exists();
		if (isMediaType &&
				sentOk && 
				!isPhoneNumber && 
				pngExists)
		{
			ProfileImageTask pi = new ProfileImageTask(Objects.requireNonNull(MessagesActivity.instance),
					MessagesActivity.instance, path, false, false,
					false);
			pi.executeTask((Object[]) new String[0]);
		}
	}

	/**
	 * Appends the chosen caller id as an 8-byte little-endian long. This applies only to valid
	 * phone-number recipients, and only when shouldAddCallerId allows it for the current type.
	 */
	private void addCallerIdPart(List<ByteSegment> body)
	{
		if (PhoneNumbers.isValidNumber(this.recipient))
		{
			String callerId = new NodeMessage().pickCallerId(Long.valueOf(recipient));
			if (StringUtils.isNotBlank(callerId) && shouldAddCallerId(this.messageType))
				body.add(new ByteSegment(MessageType.CallerId.getCode(), ByteBuffer.allocate(8)
						.order(ByteOrder.LITTLE_ENDIAN).putLong(Long.valueOf(callerId)).array()));
		}
	}

	/**
	 * Caller id is left off when the feature is not allowed, and for SMS, EmailTo and
	 * RecallMessage, even when it is allowed.
	 */
	private boolean shouldAddCallerId(byte messageType)
	{
		boolean scSrcpProxy = CallRouter.chargeCalculator.isAllowed(MessageType.CallerId.getCode());
		boolean isSMSorEmailOrRecall = (messageType == MessageType.Sms.getCode() || messageType == MessageType.EmailTo.getCode() || messageType == MessageType.RecallMessage.getCode());
		return  (scSrcpProxy && !isSMSorEmailOrRecall);
	}

	/**
	 * Layout: 8-byte messageId, 4-byte name length, then the name bytes, all little-endian. A
	 * blank setting sends length 0. Example: name "Ann" gives 8+4+3 = 15 bytes.
	 */
	private byte[] getFriendlyNameBytes()
	{
		byte[] bytes;
		String friendlyName = StringUtils.isBlank(SettingsStore.getString(Setting.FriendlyName)) ? "" : SettingsStore.getString(Setting.FriendlyName);
		byte[] fneBytes = friendlyName.getBytes();
		
		ByteBuffer data = ByteBuffer.allocate(fneBytes.length + 12).order(ByteOrder.LITTLE_ENDIAN).putLong(messageId)
				.putInt(fneBytes.length).put(fneBytes);
		bytes = data.array();
		return bytes;
	}

	/**
	 * Same 8+4+n layout as the friendly-name payload, but it carries messageText (normally a file
	 * path), or the default name when that is blank.
	 */
	private byte[] getProgressMediaBytes()
	{
		byte[] profileImageBytes;
		String progressMedia = "progress_media.spx";

		if (!StringUtils.isBlank(messageText))
			progressMedia = messageText;

		profileImageBytes = progressMedia.getBytes();

		ByteBuffer data = ByteBuffer.allocate(profileImageBytes.length + 12).order(ByteOrder.LITTLE_ENDIAN)
				.putLong(this.messageId)
				.putInt(profileImageBytes.length).put(profileImageBytes);

		return data.array();
	}

	private byte[] getTypingBytes()
	{
		// One byte: 1 while typing, 0 for seen (the conversation is open).
		return seen == true ? new byte[] { 1 } : new byte[] { 0 };

	}

	private byte[] getScreenshotBytes()
	{
		return new byte[] { 0 };
	}

	/**
	 * A recall carries only timestamp2, as a little-endian long.
	 */
	private byte[] getRecallBytes()
	{
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(timestamp2).array();

	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}
	
	public void setSticker(Sticker sticker)
	{
		this.sticker = sticker;
	}
	
	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	/**
	 * Entry point used by callers. The params array is passed on as the task's execute arguments.
	 */
	@Override
	@SuppressLint("NewApi")
	public void executeTask(Object[] params)
	{
		runUpload((Void[]) params);
	}

	/**
	 * From API 11 the thread-pool executor is used, so uploads run in parallel instead of queuing
	 * on the serial default. Older platforms take the plain execute path.
	 */
	@SuppressLint("NewApi")
	public void runUpload(Void... dummy)
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dummy);
		}
		else
			super.execute(dummy);

	}
	

	/**
	 * Builds the preview sent in place of the full image: decoded to about 320 pixels and
	 * compressed at quality 80. Returns null when the image can't be decoded, and uploadMessage
	 * then returns 6.
	 */
	protected byte[] getThumbnailBytes(CompressFormat format)
	{
		byte[] bytes;
		Bitmap thumbnailBitmap = decodeScaledBitmap(this.messageText, 320);
		if (thumbnailBitmap != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			thumbnailBitmap.compress(format, 80, baos);
			bytes = baos.toByteArray();
		}
		else
			bytes = null;
		return bytes;
	}
	
	/**
	 * Runs on the worker thread. The send-gate checks come first: offline gives -2, a type the
	 * charge calculator doesn't allow is reported as OK and not sent, and blocked sending gives -7
	 * except for GroupDetails. Next the type branch fills payload and segments. After that come
	 * the null-payload, size and group checks, then the envelope is sent. TypingOrSeen failures
	 * are softened to OK throughout, so typing indicators never surface errors.
	 */
	protected Integer uploadMessage(Void... params)
	{
		
		// Stays -2 unless a send completes. Early exceptions therefore report -2.
		byte sendResult = -2;

		long activeUserSubId = 0;
		long activeUserExt = 0;
		// Only phone-number recipients get a subscriber id. For anyone else it stays 0, so the
		// carbon-copy segments fall back to the user's own extension when PhoneNumbers.isInvalid
		// rejects "0".
		if (PhoneNumbers.isValidNumber(recipient))
		{
			activeUserSubId = Long.parseLong(Session.getSubscriberId(recipient));
			activeUserExt = Long.valueOf(recipient);
		}
		else
		{
			String.valueOf(activeUserSubId);
		}

		// Counts email subject plus body bytes. These never go into payload, so the size check
		// needs this count separately.
		long emailToCount = 0;

		try
		{
			List<ByteSegment> body = new ArrayList<ByteSegment>();

			try
			{
				String UserExt;
				// For group chats, key setup is started first. With no cached display name a
				// KeyRequest is issued; otherwise, if no key list is stored for the recipient, an
				// EncryptionKeyRequester is asked for one. Neither blocks the send below.
				if (isGroupChat())
				{
					if (Session.getCachedDisplayName(recipient) == null)
					{
						new KeyRequest((Activity) activityRef.get(), activeUserExt).execute();
					}
					else if ((Session.getKeyList(recipient)) == null)
					{
						String symmetricAesKey = Session.getCachedDisplayName(recipient);
						UserExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));

						EncryptionKeyRequester pkr = new EncryptionKeyRequester(
								UserExt, String.valueOf(activeUserExt), symmetricAesKey);
						pkr.requestKey(false);
						
					}
				}
		 		if (!Session.isNetworkAvailable())
				{

					if (messageType == MessageType.TypingOrSeen.getCode())
						return (int) ResponseStatus.OK.getCode();
					else
						return -2;
				}
				else if (!CallRouter.chargeCalculator.isAllowed(messageType))
					return (int) ResponseStatus.OK.getCode();
				else if (Session.isSendingBlocked() && this.messageType != MessageType.GroupDetails.getCode())
				{
					return -7;
				}
				else
				{

					byte[] payload = null;
					
					// add groups segment
					if (StringUtils.isNotEmpty(groupId)) 
							body.add(new ByteSegment(MessageType.From.getCode(), groupId.getBytes()));

					// Progress media sends the name payload from getProgressMediaBytes and
					// attaches the whole file as an Mp3 or VoiceMail segment, chosen by the .mp3
					// suffix. A read failure is logged and reported as OK, so nothing is sent and
					// no error appears.
					if (messageType == MessageType.ProgressMedia.getCode())
					{
						payload = getProgressMediaBytes();
					
						try
						{
							File file = new File(messageText);
							byte[] readBuffer = new byte[(int) file.length()];
							DataInputStream din = new DataInputStream(new FileInputStream(file));
							din.readFully(readBuffer);
							din.close();
							byte type = messageText.endsWith(".mp3") ? MessageType.Mp3.getCode() : MessageType.VoiceMail.getCode();
							body.add(new ByteSegment(type, readBuffer));
						}
						catch (Exception e)
						{
							Session.logError(TAG,
									"Error reading progress media file to a byte array to add to the data message: "
											+ messageText + ", will return ok to supress any error messages", e);
							return (int) ResponseStatus.OK.getCode();
						}
					}
					else if (messageType == MessageType.Sticker.getCode())
					{
						payload = getStickerBytes();
					
						// Receipt flags request both an ack and a read receipt. The same pair is
						// used by the text, voicemail and media branches below.
						ByteSegment segment = new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
								| ReceiptFlags.ReadReceipt.getValue()));
						body.add(segment);
						
						segment = new ByteSegment(MessageType.Text.getCode(), StringUtils.isEmpty(messageBody) ? "".getBytes()
								: messageBody.getBytes());
						body.add(segment);
						
						// Carbon copy holds the recipient's subscriber id as a long, or the user's
						// own extension as an int when that id is invalid. This choice repeats in
						// each later branch that adds it.
						segment = new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId));
						body.add(segment);
						
					}
					else if (messageType == MessageType.MetaData.getCode())
					{
						payload = getFriendlyNameBytes();

						// The metadata thumbnail is smaller (150) and compressed at full quality.
						// A decode failure returns 6 before anything is sent.
						Bitmap thumbnailBitmap = decodeScaledBitmap(messageText, 150);
						if (thumbnailBitmap == null)
							return 6;
						CompressFormat format = mediaType == MessageType.Jpeg.getCode() ? CompressFormat.JPEG
								: CompressFormat.PNG;

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						thumbnailBitmap.compress(format, 100, baos);
						byte[] imageBytes = baos.toByteArray();

						body.add(new ByteSegment(mediaType, imageBytes));
						
						body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId)));
					}
					else if (messageType == MessageType.TypingOrSeen.getCode())
						payload = getTypingBytes();
					else if (messageType == MessageType.Screenshot.getCode())
						payload = getScreenshotBytes();
					else if (messageType == MessageType.RecallMessage.getCode())
						payload = getRecallBytes();
					else if (messageType == MessageType.Text.getCode() || messageType == MessageType.Sms.getCode()
							|| messageType == MessageType.EmailTo.getCode())
					{
						// A non-empty emailTo turns any Text or SMS message into EmailTo. In that
						// case the address is the payload and the subject and body travel as
						// separate segments.
						if (StringUtils.isEmpty(emailTo))
						{
							payload = getTextBytes();
							ByteSegment segment;
							if (duration > 0)
							{
								byte[] durationBytes = DateFormatter.intToBytes(duration);
								segment = new ByteSegment(MessageType.Duration.getCode(), durationBytes);
								body.add(segment);
							}

							segment = new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
									| ReceiptFlags.ReadReceipt.getValue()));
							body.add(segment);

							segment = new ByteSegment(MessageType.CarbonCopy.getCode(),
									PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
											.getLong(Setting.UserExt))
											: DateFormatter.longToBytes(activeUserSubId));
							body.add(segment);
						}
						else
						{
							// Rewriting messageType here changes the type that is sent, the
							// caller-id rule and the final send type.
							this.messageType = MessageType.EmailTo.getCode();

							payload = getEmailToBytes();
							ByteSegment segment = new ByteSegment(MessageType.EmailSubject.getCode(),
									StringUtils.isEmpty(emailSubject) ? "".getBytes() : emailSubject.getBytes());
							body.add(segment);

							segment = new ByteSegment(MessageType.Text.getCode(), StringUtils.isEmpty(messageBody) ? "" .getBytes()
									: messageBody.getBytes());
							body.add(segment);

							segment = new ByteSegment(MessageType.CarbonCopy.getCode(),
									PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
											.getLong(Setting.UserExt))
											: DateFormatter.longToBytes(activeUserSubId));
							body.add(segment);
							
							emailToCount = (StringUtils.isEmpty(emailSubject) ? 0 : emailSubject.getBytes().length)
									+ (StringUtils.isEmpty(messageBody) ? 0 : messageBody.getBytes().length);

						}

					}
					else if (messageType == MessageType.VoiceMail.getCode() || messageType == MessageType.VoiceMailGreeting.getCode())
					{
						payload = readFileBytes();
						// The duration comes from the voicemail entry named by the path relative
						// to the voicemail folder. A greeting with no known length falls back to
						// the duration field.
						String fileName = messageText.replace(Constants.getVoicemailPath(), "");
						int vmLength = new VoicemailEntry(fileName, VoicemailAction.OUTBOUND).getDurationSeconds();
						
						
						if (vmLength > 0)
						{
							byte[] durationBytes;
			
							durationBytes = DateFormatter.intToBytes(vmLength);
							body.add(new ByteSegment(MessageType.Duration.getCode(), durationBytes));
						}
						else if (messageType == MessageType.VoiceMailGreeting.getCode() && duration > 0)
						{
							byte[] durationBytes = DateFormatter.intToBytes(duration);
							body.add(new ByteSegment(MessageType.Duration.getCode(), durationBytes));
						}


						if (messageType == MessageType.VoiceMail.getCode())
						{
							body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
									| ReceiptFlags.ReadReceipt.getValue())));
							
							body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
									PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
											.getLong(Setting.UserExt))
											: DateFormatter.longToBytes(activeUserSubId)));
						}
						else if (messageType == MessageType.VoiceMailGreeting.getCode())
						{
							// A greeting is marked by a VoiceMailGreeting segment with value 0,
							// then sent as an ordinary VoiceMail, so every later step sees
							// VoiceMail.
							body.add(new ByteSegment(MessageType.VoiceMailGreeting.getCode(), DateFormatter.intToBytes(0)));
							messageType = MessageType.VoiceMail.getCode();
						}
					}
					else if (messageType == MessageType.Jpeg.getCode())
					{
						payload = getThumbnailBytes(CompressFormat.JPEG);
						body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
								| ReceiptFlags.ReadReceipt.getValue())));
						
						body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId)));
					}
					else if (messageType == MessageType.Png.getCode())
					{
						payload = getThumbnailBytes(CompressFormat.PNG);
						body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
								| ReceiptFlags.ReadReceipt.getValue())));
						
						body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId)));
					}
					else if (messageType == MessageType.Mp4.getCode())
					{
						payload = readFileBytes();
						body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
								| ReceiptFlags.ReadReceipt.getValue())));

						body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId)));
					}
					else if (messageType == MessageType.Binary.getCode())
					{
						// Binary files also carry their bare file name, so the receiver can
						// restore it.
						payload = readFileBytes();
						
						File file = new File(messageText);
						String fileName = file.getName();
						body.add(new ByteSegment(MessageType.FileName.getCode(), fileName.getBytes()));
						
						body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
								| ReceiptFlags.ReadReceipt.getValue())));

						body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
								PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
										.getLong(Setting.UserExt))
										: DateFormatter.longToBytes(activeUserSubId)));
						
					}
					else if (messageType == MessageType.GpsCoords.getCode())
					{
						// Coordinates go both in the main segment and in a GpsCoords segment. A
						// malformed messageText gives a null payload, and the method returns 6.
						payload = getGpsCoordsBytes();
						if (payload != null)
						{
							body.add(new ByteSegment(MessageType.GpsCoords.getCode(), payload));

							body.add(new ByteSegment(MessageType.Receipt.getCode(), DateFormatter.intToBytes(ReceiptFlags.Ack.getValue() 
									| ReceiptFlags.ReadReceipt.getValue())));

							body.add(new ByteSegment(MessageType.CarbonCopy.getCode(),
									PhoneNumbers.isInvalid(String.valueOf(activeUserSubId)) ? DateFormatter.intToBytes(SettingsStore
											.getLong(Setting.UserExt))
											: DateFormatter.longToBytes(activeUserSubId)));
						}
					}
					else if (messageType == MessageType.CreditTransfer.getCode())
					{
						// Credit transfer puts the target's subscriber id and amount (the duration
						// field) in its own segment. The main payload becomes the message body and
						// is sent with type Text and no receipt flags. If the target can't be
						// resolved, the payload is null and the method returns 6.
						payload = getRecipientBytes(this.messageText);

						if (payload != null)
						{
							body.add(new ByteSegment(MessageType.CreditTransfer.getCode(), payload));
							payload = getTextBytes();
							ByteSegment segment = new ByteSegment(MessageType.Receipt.getCode(),
									DateFormatter.intToBytes(ReceiptFlags.None.getValue()));
							body.add(segment);
						}
					}
					else if (messageType == MessageType.GroupDetails.getCode() || messageType == MessageType.GroupManagement.getCode())
					{
						payload = getGroupDetailsBytes();
					}

					// Time to live is the priority plus 2, so priority 1 sends 3. Priority 0 or
					// less adds no segment.
					if (priority > 0)
					{
						byte[] ttlBytes = DateFormatter.intToBytes(priority + 2);
						body.add(new ByteSegment(MessageType.TimeToLive.getCode(), ttlBytes));
					}

					// A null payload ends the upload before sending: OK for TypingOrSeen,
					// otherwise 6.
					if (payload == null)
						if (messageType == MessageType.TypingOrSeen.getCode())
							return (int) ResponseStatus.OK.getCode();
						else
							return 6;
					
					// When messageText is non-empty (except for stickers), the checked size is the
					// length of the file at that path, not the payload. For a path that doesn't
					// exist, File.length gives 0.
					payloadSize = 	payload.length;
					if (messageType != MessageType.Sticker.getCode() && (StringUtils.isNotEmpty(messageText)))
						payloadSize = new File(messageText).length();
					int maxSize = SettingsStore.getInt(Setting.MaxUploadMessageBytes);
					// The limit is exclusive. A payload exactly equal to MaxUploadMessageBytes is
					// already rejected.
					if ((payloadSize >= maxSize || emailToCount >= maxSize))
					{
						return (int) maxBytesErrorCode;
					}
					
					// Non-GroupDetails messages with a group name carry the same "id;name" text as
					// a GroupDetails segment.
					if (!(messageType == MessageType.GroupDetails.getCode()) && StringUtils.isNotEmpty(groupName))
					{
						ByteSegment groupSegment = new ByteSegment(MessageType.GroupDetails.getCode(), 
								(groupId2 + ";" + groupName).getBytes());
						body.add(groupSegment);
						
					}
					
					addProfilePictureRequest(body);
					addCallerIdPart(body);
					
					// Credit transfers go out as Text. The same mapping is repeated in the
					// non-group send call below.
					byte s = (messageType == MessageType.CreditTransfer.getCode()) ? MessageType.Text.getCode()
							: messageType;
					ByteSegment segment = new ByteSegment(s, payload);

					// The main payload segment is inserted at index 0, so it always comes before
					// the extra segments gathered above.
					body.add(0, segment);
					MessageEnvelope msgEnvelope = new MessageEnvelope(String.valueOf(SettingsStore.getLong(Setting.UserExt)),
							body, deliverable);

					// Metadata envelopes get an extra createMessage call with the user's extension
					// before sending.
					if (messageType == MessageType.MetaData.getCode())
						msgEnvelope.createMessage(String.valueOf(SettingsStore.getLong(Setting.UserExt)));

					if (isGroupChat())
					{
						// The key list for a group is stored under the subscriber id prefixed with
						// "00". The last entry's key (its name) encrypts.
						List<NamedDate> keyList= Session.getKeyList("00" + activeUserSubId);
						// If no key is stored, a KeyRequest is run and the list is read again
						// before the last key's name is used to encrypt.
						if (keyList == null || keyList.size() == 0)
						{
							new KeyRequest((Activity) activityRef.get(), activeUserSubId).execute();
							keyList = Session.getKeyList("00" + activeUserSubId);
						}
						String key_date = keyList.get(keyList.size()-1).getName();
						this.sendResult = RoutingHelper.sendEncryptedMessage(activeUserSubId, msgEnvelope, timestamp,
								key_date);
					}
					else
					{
						this.sendResult = RoutingHelper.sendMessageRequest(
								activeUserSubId,
								msgEnvelope,
								messageType == MessageType.CreditTransfer.getCode() ? (int) MessageType.Text.getCode()
										: messageType, timestamp);
					}
					
					// The status code reported by the router becomes the task's result, subject to
					// the TypingOrSeen adjustment below.
					sendResult = this.sendResult.getStatus().getCode();

					// update the view message panel if necessary
					displayProfilePicture(sendResult);

					// adjust the send result for the delivery requirements if
					// not delivered successfully
					if (sendResult != ResponseStatus.OK.getCode())
					{
						if (messageType == MessageType.TypingOrSeen.getCode())
						{
							sendResult = ResponseStatus.OK.getCode();
						}

					}

					// A positive messageId marks a stored message, so its conversation is
					// refreshed after the send.
					if (messageId > 0)
						Session.updateConversation(String.valueOf(recipient));

					return (sendResult == -2 && messageType == MessageType.TypingOrSeen.getCode()) ? (int) ResponseStatus.OK.getCode()
							: (int) sendResult;
				}
			}
			catch (IllegalArgumentException e)
			{
				return (int) sendResult;
			}
			catch (Exception e)
			{
				Session.logError("Data Message Uploader", "Error sending message to " + recipient, e);
			}

			// Reached only after a logged general exception. The result is the code held at that
			// point.
			return (sendResult == -2 && messageType == MessageType.TypingOrSeen.getCode()) ? (int) ResponseStatus.OK.getCode() : (int) sendResult;
		}
		finally
		{
			// Cleared in finally so the flag is reset on every return path, including early
			// returns and exceptions.
			uploading = false;
		}

	}
	

	protected byte[] getGroupDetailsBytes()
	{
		byte[] recientIdBytes = (groupId2 + ";" + groupName).getBytes();
		return recientIdBytes;
	}

	public void setGroupId(long id)
	{
		groupId2 = id;
	}

	public void setSeen(boolean seen)
	{
		this.seen = seen;
	}

	/**
	 * Group handling is keyed on the deliverable flag passed to the constructor.
	 */
	protected boolean isGroupChat()
	{
		return deliverable;
	}

	/**
	 * Resolves the normalized number to a subscriber id and packs it with the duration field.
	 * Layout is 12 little-endian bytes: an 8-byte id then a 4-byte int. Returns null when the id
	 * isn't numeric.
	 */
	protected byte[] getRecipientBytes(String s)
	{
		byte[] post;
		long activeUserSubId = 0;

		try
		{
			activeUserSubId = Long.parseLong(Session.getSubscriberId(PhoneNumbers.normalize(s)));

		}
		catch (NumberFormatException e)
		{
			Session.logError(TAG, "Invalid uploader userext", e);
			return null;
		}

		post = new byte[12];
		ByteBuffer bb = ByteBuffer.wrap(post);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong(activeUserSubId);
		bb.putInt(duration);

		return post;
	}

	public void setMessageId(long sentMessageId)
	{
		this.messageId = sentMessageId;
	}

	public void setEmailTo(String emailTo)
	{
		this.emailTo = emailTo;
	}

	/**
	 * Returns null for a null body, and uploadMessage then returns 6 instead of sending an empty
	 * text.
	 */
	protected byte[] getTextBytes()
	{

		return messageBody == null ? null : messageBody.getBytes();
	}

	public void setEmailSubject(String emailSubject)
	{
		this.emailSubject = emailSubject;
	}

	protected byte[] getEmailToBytes()
	{
		return emailTo == null ? null : emailTo.getBytes();
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return uploadMessage((Void[]) params);
	}

	/**
	 * Reads the whole file named by messageText into one array. It refuses with null when the heap
	 * left to use is below the file size. For example, with 256 MB max and 200 MB used, a 60 MB
	 * file is refused. A missing file also gives null, and so does a failed close.
	 */
	protected byte[] readFileBytes()
	{
		FileInputStream fileInputStream = null;
		File file;
		byte[] test = null;
		try
		{
			file = new File(messageText);
			// When the heap that can still be used is below the file size, the method returns null,
			// so the upload reports that no payload could be built.
			Runtime rt = Runtime.getRuntime();
			if (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) < file.length())
				return null;
			test = new byte[(int) file.length()];
			fileInputStream = new FileInputStream(messageText);

		}
		catch (FileNotFoundException e)
		{
			Session.logError(TAG, "Voicemail File Not Found", e);
	    	return null;
		}
		try
		{
			fileInputStream.read(test);
		}
		catch (IOException e)
		{
			Session.logError(TAG, "Voicemail Write Error", e);
		}

		try
		{
			fileInputStream.close();
		}
		catch (IOException e)
		{
			Session.logError(TAG, "Voicemail Stream Closing Error", e);
			return null;
		}
		return test;
	}



	/**
	 * The sticker's id bytes are the whole payload, so setSticker must run first.
	 */
	protected byte[] getStickerBytes()
	{
		return sticker.getIdBytes();
	}

	/**
	 * Expects messageText as "latitude;longitude;accuracy". Layout: float, float, int accuracy,
	 * int body length, then the body bytes, little-endian. Example: "51.5;-0.12;10" with body
	 * "Home" gives 16+4 = 20 bytes. Any other part count returns null.
	 */
	protected byte[] getGpsCoordsBytes()
	{
		byte[] payload = null;
		
		String body = messageBody == null ? "" : messageBody; // need error handling
		String text = messageText;
		int metaDataSize = 16;
		// The 16 covers the two floats and the two ints placed before the body text.
		int length = body.getBytes().length + metaDataSize;
		String[] latLngAccuracy = text.split(";");
		if (latLngAccuracy.length == 3)
		{
			float latitude = Float.parseFloat(latLngAccuracy[0]);
			float longitude = Float.parseFloat(latLngAccuracy[1]);
			int accuracy = Integer.parseInt(latLngAccuracy[2]);

			payload = new byte[length];
			ByteBuffer data = ByteBuffer.wrap(payload);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putFloat(latitude);
			data.putFloat(longitude);
			data.putInt(accuracy);
			data.putInt(body.getBytes().length);
			data.put(body.getBytes());
		}
		return payload;

	}

}
