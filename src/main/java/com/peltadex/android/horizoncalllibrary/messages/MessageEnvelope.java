/*
 * Packs and unpacks a message envelope: one protocol byte, one segment-count byte, then for each
 * segment a type byte, a little-endian four-byte length and the payload. The list constructor
 * serialises ByteSegment objects into that layout, and the byte constructor parses such bytes back
 * into segments, accepting protocols 0 and 2. createMessage checks which segment types are present
 * and builds the first matching ChatMessage kind in a fixed priority order, writing media to
 * storage where a branch needs it. It then applies the optional group-management, time-to-live,
 * sender and credit-update segments. getSegment, findSegment and hasSegment are the lookups it
 * relies on.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.features.AdvertMessage;
import com.peltadex.android.horizoncalllibrary.features.AdvertSegment;
import com.peltadex.android.horizoncalllibrary.features.AttachmentDecoder;
import com.peltadex.android.horizoncalllibrary.features.BinaryMessage;
import com.peltadex.android.horizoncalllibrary.features.BinarySegment;
import com.peltadex.android.horizoncalllibrary.features.ChatMessage;
import com.peltadex.android.horizoncalllibrary.features.CreditTransferSegment;
import com.peltadex.android.horizoncalllibrary.features.CreditUpdateSegment;
import com.peltadex.android.horizoncalllibrary.features.DataFileSegment;
import com.peltadex.android.horizoncalllibrary.features.DurationSegment;
import com.peltadex.android.horizoncalllibrary.features.EmailFromSegment;
import com.peltadex.android.horizoncalllibrary.features.EmailMessage;
import com.peltadex.android.horizoncalllibrary.features.EmailSubjectSegment;
import com.peltadex.android.horizoncalllibrary.features.EncryptionKeySegment;
import com.peltadex.android.horizoncalllibrary.features.FileNameSegment;
import com.peltadex.android.horizoncalllibrary.features.FileSegment;
import com.peltadex.android.horizoncalllibrary.features.GpsCoordsMessage;
import com.peltadex.android.horizoncalllibrary.features.GpsCoordsSegment;
import com.peltadex.android.horizoncalllibrary.features.GroupDetailsSegment;
import com.peltadex.android.horizoncalllibrary.features.GroupEventMessage;
import com.peltadex.android.horizoncalllibrary.features.GroupInviteMessage;
import com.peltadex.android.horizoncalllibrary.features.GroupManagementSegment;
import com.peltadex.android.horizoncalllibrary.features.JpegMessage;
import com.peltadex.android.horizoncalllibrary.features.JpegSegment;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.Mp4Message;
import com.peltadex.android.horizoncalllibrary.features.Mp4Segment;
import com.peltadex.android.horizoncalllibrary.features.MetaDataMessage;
import com.peltadex.android.horizoncalllibrary.features.MetaDataSegment;
import com.peltadex.android.horizoncalllibrary.features.NewJoinerMessage;
import com.peltadex.android.horizoncalllibrary.features.NewJoinerSegment;
import com.peltadex.android.horizoncalllibrary.features.PngMessage;
import com.peltadex.android.horizoncalllibrary.features.PngSegment;
import com.peltadex.android.horizoncalllibrary.features.ProgressMediaMessage;
import com.peltadex.android.horizoncalllibrary.features.ProgressMediaSegment;
import com.peltadex.android.horizoncalllibrary.features.RecallMessageItem;
import com.peltadex.android.horizoncalllibrary.features.RecallMessageSegment;
import com.peltadex.android.horizoncalllibrary.features.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.features.ScreenshotSegment;
import com.peltadex.android.horizoncalllibrary.features.SenderSegment;
import com.peltadex.android.horizoncalllibrary.features.StickerMessage;
import com.peltadex.android.horizoncalllibrary.features.StickerSegment;
import com.peltadex.android.horizoncalllibrary.features.TextMessage;
import com.peltadex.android.horizoncalllibrary.features.TextSegment;
import com.peltadex.android.horizoncalllibrary.features.TimeToLiveSegment;
import com.peltadex.android.horizoncalllibrary.features.TypingMessage;
import com.peltadex.android.horizoncalllibrary.features.TypingOrSeenSegment;
import com.peltadex.android.horizoncalllibrary.features.VoiceMailSegment;
import com.peltadex.android.horizoncalllibrary.call.CreateKeyTask;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.protocol.MediaKind;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.GroupMember;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageEnvelope {
	
	private static final String TAG = MessageEnvelope.class.getName();
	/**
	 * Total encoded length in bytes. Only the segment-list constructor assigns it; an envelope
	 * parsed from bytes keeps the default 0 here even though its data array is not empty.
	 */
	private int size;
	private byte[] data;
	/**
	 * sender is overwritten by createMessage for email envelopes. recipient is "" after parsing,
	 * stays null after the list constructor until setRecipient runs, and is passed into
	 * GroupEventMessage.
	 */
	private String sender, recipient;
	/**
	 * Passed to the media segment constructors and to Constants.getMediaPath, so it decides where
	 * voice mail and attachments are written.
	 */
	private boolean outgoing = false;
	/**
	 * Maps a protocol byte to the amount added to the declared segment length to get the number of
	 * payload bytes actually read. Keys are stored as Byte, so the parser's lookup with a byte
	 * protocol autoboxes to a matching key; an Integer key would never match and unboxing the null
	 * result would throw.
	 */
	private static final Map LENGTH_OFFSETS;
		static {
			@SuppressLint("UseSparseArrays")
			Map aMap = new HashMap();
			aMap.put((byte)0x00, -5);
			aMap.put((byte)0x02, 0);
			LENGTH_OFFSETS=Collections.unmodifiableMap(aMap);
		}
	protected List segments;
	
	public MessageEnvelope(String sender, List segments, boolean outgoing) {
		// Keeps its own copy of the list, so later changes to the caller's list do not alter
		// segments.
		this.segments = new ArrayList(segments);
		this.sender = sender;
		this.outgoing = outgoing;
		//Always use protocol 2
		size=2;
		// Each segment costs 5 header bytes plus its payload. For example, payloads of 3 and 10
		// bytes give 2 + (5+3) + (5+10) = 25 bytes.
		for(ByteSegment s : (List<ByteSegment>)segments) {
			//type 1, size 4, plus length
			size = size+5+s.getSize();
		}

		data = new byte[size];
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		//Always use protocol 2
		buffer.put((byte)0x02);
		// The count is narrowed to one byte, so a list of more than 255 segments would wrap. The
		// parser also reads it as a signed byte, so any count above 127 decodes as negative and
		// yields no segments.
		buffer.put((byte)segments.size());
		for(ByteSegment s : (List<ByteSegment>)segments) {
			buffer.put(s.getType());
			// getSize must equal getData().length for each segment, otherwise the buffer sized
			// above overflows or is left with trailing zero bytes.
			buffer.putInt(s.getSize());
			buffer.put(s.getData());
		}
	}
	
	public MessageEnvelope(String sender, byte[] bytes, boolean outgoing) {
		data = bytes;
		this.sender = sender;
		this.recipient = "";
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		this.outgoing = outgoing;
		
		byte protocol = buffer.get();
		// Signed byte; a negative value makes the loop below run zero times and leaves an empty
		// list.
		byte segmentCount = buffer.get();
		if(protocol == (byte)0x00 || protocol == (byte)0x02) {
			segments = new ArrayList(segmentCount);
			for(int i=0;i<segmentCount;i++) {
				// If fewer than 5 bytes remain, this iteration reads nothing; later iterations
				// find the same shortfall, so the loop only runs out its count.
				if(buffer.remaining() >= 5) {
					byte type = buffer.get();
					int len = buffer.getInt();
					// Protocol 2 reads exactly len bytes. Protocol 0 reads len - 5: a declared
					// length of 12 reads 7 bytes. The lookup cannot return null here because the
					// protocol was checked to be 0 or 2 just above.
					int readLen = len + (Integer)LENGTH_OFFSETS.get(protocol);
					// A negative length, a negative adjusted length or a payload longer than what
					// remains stops parsing. Segments decoded before it are kept and the rest are
					// dropped without an error.
					if(len < 0 || readLen < 0 || readLen > buffer.remaining()) {
						break;
					}
					// The array is sized by the declared length, not the bytes read, so for
					// protocol 0 its last five bytes stay zero.
					byte[] segdata=new byte[len];
					buffer.get(segdata,0,readLen);
					segments.add(new ByteSegment(type,segdata));
				}				
			}
		}
		else {
			segments = new ArrayList(0);
		}
	}
	
	/**
	 * Returns the seq-th segment of the given type, counting from 1. For example, findSegment(Png,
	 * 2) skips the first Png segment and returns the second one. Returns null when there are fewer
	 * matches or when seq is 0 or negative.
	 */
	public ByteSegment findSegment(byte type,int seq) {
		int foundSegmentCount = 0;
		for(int i=0; i<segments.size(); i++) {
			if (((ByteSegment) segments.get(i)).getType() == type) {
				foundSegmentCount++;
				if (foundSegmentCount == seq) {
					return (ByteSegment)segments.get(i);
				}
			}
		}
		return null;
	}
	
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	/**
	 * Linear scan over the segment list. createMessage calls it before each getSegment, so
	 * branches can dereference the segment without a null check.
	 */
	public boolean hasSegment(byte tag) {
		for(ByteSegment s : (List<ByteSegment>)segments) {
			if(s.getType()==tag) return true;
		}
		return false;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public int getSize() {
		return size;
	}

	/**
	 * Branches are tested in a fixed order: email, encryption key, sticker, advert, metadata,
	 * progress media, new joiner, typing, encrypted, screenshot, recall, text, voice mail, jpeg,
	 * png, mp4, binary, GPS and group details. Only the first present type is handled, so an
	 * envelope with both Sticker and Text becomes a sticker. Branches that return early skip the
	 * trailing group-management, time-to-live, sender and credit-update handling. Returns null
	 * when no branch yields a message.
	 */
	public ChatMessage createMessage(String callId) {
		ByteSegment segment;
		ChatMessage message = null;
        EmailMessage emailMessage;
        EmailFromSegment emailFromSegment;
        EmailSubjectSegment emailSubjectSegment;
        TextSegment emailTextSegment;
        SenderSegment senderSegment;

		if(hasSegment(MessageType.EmailFrom.getCode())) {
			// An email needs all four segments. If any is missing, the method returns null without
			// running the trailing handlers.
			if(!hasSegment(MessageType.EmailSubject.getCode()) || !hasSegment(MessageType.Text.getCode())
					|| !hasSegment(MessageType.From.getCode())) {
				return message;
			}
			segment = getSegment(MessageType.EmailFrom.getCode());
			emailFromSegment = new EmailFromSegment(segment.getData());

			segment = getSegment(MessageType.EmailSubject.getCode());
			emailSubjectSegment = new EmailSubjectSegment(segment.getData());

			segment = getSegment(MessageType.Text.getCode());
			emailTextSegment = new TextSegment(segment.getData());

			segment = getSegment(MessageType.From.getCode());
			senderSegment = new SenderSegment(segment.getData());

			emailMessage = new EmailMessage(emailFromSegment, emailSubjectSegment,
					emailTextSegment, senderSegment);

			message = emailMessage;

			emailMessage.setFrom(senderSegment.toString());
			// The envelope's sender field is replaced with the sender carried inside the email.
			sender = emailMessage.getFrom();

			return message;

		} else if(hasSegment(MessageType.EncryptionKey.getCode())) {
			segment = getSegment(MessageType.EncryptionKey.getCode());
			EncryptionKeySegment keySegment = new EncryptionKeySegment(segment.getData());
			// The numeric key id is turned into a string and stored against callId, then used for
			// the key task. message stays null, but the trailing handlers still run, so a
			// GroupManagement invite can still be returned.
			String key = String.valueOf(keySegment.getKeyId());
			Session.cacheDisplayName(callId, key);
			CreateKeyTask createKeyTask = new CreateKeyTask(MainActivity.getInstance(), callId, key,true, false);
			createKeyTask.execute(new String[0]);

		} else if(hasSegment(MessageType.Sticker.getCode())) {
			segment = getSegment(MessageType.Sticker.getCode());
			StickerSegment stickerSegment = new StickerSegment(segment.getData());

			TextSegment textSegment = null;
			if(hasSegment(MessageType.Text.getCode())) {
				segment = getSegment(MessageType.Text.getCode());
				textSegment = new TextSegment(segment.getData());
			}

			try {
				message = new StickerMessage(stickerSegment, callId, textSegment);
			} catch (IOException e) {
				Session.logDebug(TAG,"Error parsing Stickers message");
			}

		} else if(hasSegment(MessageType.Advert.getCode())) {
			segment = getSegment(MessageType.Advert.getCode());
			AdvertSegment advertSegment = new AdvertSegment(segment.getData());
			ChatMessage ret = null;
			try {
				// Text and Duration are required. VoiceMail is optional and decides which
				// AdvertMessage constructor is used below.
				if (!hasSegment(MessageType.Text.getCode()) || !hasSegment(MessageType.Duration.getCode())) {
					return message;
				}
				segment = getSegment(MessageType.Text.getCode());
				TextSegment textSegment = new TextSegment(segment.getData());

				VoiceMailSegment vmSegment = null;
				segment = getSegment(MessageType.VoiceMail.getCode());
				if (segment != null) {
					vmSegment = new VoiceMailSegment(segment.getData(), Constants.getMediaPath(false), outgoing);
				}

				/* Duration */
				segment = getSegment(MessageType.Duration.getCode());
				DurationSegment durationSegment = new DurationSegment(segment.getData());

				String date = "";
				String fileName = "";
				String logoFilePath = "";

				segment = getSegment(MessageType.Png.getCode());
				ByteSegment segmentJpeg = getSegment(MessageType.Jpeg.getCode());

				// The logo path is built from the current time in milliseconds whether or not an
				// image exists. If there is neither a Png nor a Jpeg segment, the message receives
				// a path to a file that was never written. Png wins over Jpeg when both are
				// present.
				date = String.valueOf(Calendar.getInstance().getTimeInMillis());
				fileName = "LOGO" + date;
				logoFilePath = Constants.getStorageDir() + fileName;
				if (segment != null) {
					Constants.saveFile(Constants.getStorageDir(), fileName, segment.getData());
				} else if (segmentJpeg != null) {
					Constants.saveFile(Constants.getStorageDir(), fileName, segmentJpeg.getData());
				}
				if (vmSegment == null) {
					date = String.valueOf(Calendar.getInstance().getTimeInMillis());
					fileName = "LARGE" + date;
					String view_pictureFilePath = Constants.getStorageDir() + fileName;

					// Without voice mail, the second Png or Jpeg segment, found with seq 2,
					// becomes the large picture. The first one was already used as the logo.
					segment = findSegment(MessageType.Png.getCode(),2);
					segmentJpeg = findSegment(MessageType.Jpeg.getCode(),2);

					if (segment != null) {
						Constants.saveFile(Constants.getStorageDir(), fileName, segment.getData());
					} else if (segmentJpeg != null) {
						Constants.saveFile(Constants.getStorageDir(), fileName, segmentJpeg.getData());
					}

					ret = new AdvertMessage(advertSegment, callId, textSegment, durationSegment, logoFilePath, view_pictureFilePath);
				} else {
					ret = new AdvertMessage(advertSegment, callId, textSegment, vmSegment, durationSegment, logoFilePath);
				}

				if (hasSegment(MessageType.From.getCode())) {
					segment = getSegment(MessageType.From.getCode());
					SenderSegment fromSegment = new SenderSegment(segment.getData());
					if (fromSegment != null) {
						ret.setFrom(fromSegment.toString());
					}
				}

				message = ret;
				return message;
			} catch (IOException e) {
				Session.logError(TAG, "Error writing file when creating AdvertMessage",e);
				return message;
			}

		} else if(hasSegment(MessageType.MetaData.getCode())) {
			segment = getSegment(MessageType.MetaData.getCode());
			MetaDataSegment metaSegment = new MetaDataSegment(segment.getData());
			try {

				String filePath = "";
				// A picture is stored only for a positive profile id; otherwise filePath stays ""
				// and MetaDataMessage gets an empty path.
				if(metaSegment.getProfileId()>0) {
					segment = getSegment(MessageType.Png.getCode());
					ByteSegment segmentJpeg = getSegment(MessageType.Jpeg.getCode());

					File file;
					// The extension follows which image segment exists: png if a Png segment is
					// present, jpg otherwise. fileName2 is the same name with the other extension.
					String fileName = String.valueOf(metaSegment.getProfileId()) + "_profile_picture.";

					if (segment != null) {
						fileName += "png";
					} else {
						fileName += "jpg";
					}

					String fileName2 = String.valueOf(metaSegment.getProfileId()) + "_profile_picture.";
					if (segment != null) {
						fileName2 += "jpg";
					} else {
						fileName2 += "png";
					}

					filePath = Constants.getStorageDir() + fileName;

					file = new File(Constants.getStorageDir(), fileName);

					// Both extensions are deleted before writing, so one profile keeps at most one
					// picture. For profile 42 with a Png segment, any 42_profile_picture.jpg is
					// removed and 42_profile_picture.png is rewritten.
					if (file.exists()) {
						file.delete();
					}
					file = new File(Constants.getStorageDir(), fileName2);

					if (file.exists()) {
						file.delete();
					}

					if (segment != null) {
						Constants.saveFile(Constants.getStorageDir(), fileName, segment.getData());
					} else if (segmentJpeg != null) {
						Constants.saveFile(Constants.getStorageDir(), fileName, segmentJpeg.getData());
					}
				}

				message = new MetaDataMessage(callId, metaSegment, filePath);

				return message;
			} catch (IOException e) {
				Session.logError(TAG, "Error writing file when creating MetaData Message",e);
				return message;
			}

		} else if(hasSegment(MessageType.ProgressMedia.getCode())) {
			segment = getSegment(MessageType.ProgressMedia.getCode());
			ProgressMediaSegment progressMediaSegment = new ProgressMediaSegment(segment.getData());
			try {

				String filePath = "";
				// Audio is written only when the segment carries a non-blank file id; otherwise
				// filePath stays "".
				if(StringUtils.isNotBlank(progressMediaSegment.getFileId())) {
					segment = getSegment(MessageType.VoiceMail.getCode());
					ByteSegment segmentMp3 = getSegment(MessageType.Mp3.getCode());

					File file;
					String fileName = String.valueOf(callId) + "_progress_media.";

					// fileName ends in mp3 when an Mp3 segment exists, otherwise spx. fileName2
					// ends in spx when a VoiceMail segment exists, otherwise mp3. For callId 77
					// with only a VoiceMail segment, both names are 77_progress_media.spx, so
					// filePath matches the file written below.
					if (segmentMp3 != null) {
						fileName += "mp3";
					} else {
						fileName += "spx";
					}

					String fileName2 = String.valueOf(callId) + "_progress_media.";
					if (segment != null) {
						fileName2 += "spx";
					} else {
						fileName2 += "mp3";
					}

					filePath = Constants.getMediaPath(false) + fileName;
					String filePath2 = Constants.getMediaPath(false) + fileName2;

					file = new File(Constants.getMediaPath(false), fileName);

					if (file.exists()) {
						file.delete();
					}
					file = new File(Constants.getMediaPath(false), fileName2);

					if (file.exists()) {
						file.delete();
					}

					// Mp3 data takes precedence over voice mail. When neither segment exists,
					// nothing is written but filePath still names the .spx file.
					if (segmentMp3 != null) {
						Constants.saveFile(Constants.getMediaPath(false), fileName, segmentMp3.getData());
					} else if (segment != null) {
						Constants.saveFile(Constants.getMediaPath(false), fileName2, segment.getData());
					}
				}

				message = new ProgressMediaMessage(callId, progressMediaSegment, filePath);

				return message;
			} catch (IOException e) {
				Session.logError(TAG, "Error writing progress media file when creating MetaData Message for " + callId,e);
				return message;
			}
		}
		else if(hasSegment(MessageType.NewJoiner.getCode())) {
			segment = getSegment(MessageType.NewJoiner.getCode());
			NewJoinerSegment newJoinerSegment = new NewJoinerSegment(segment.getData());
			try {
				message = new NewJoinerMessage(callId, newJoinerSegment, newJoinerSegment.getUserExt());
				return message;
			} catch (Exception e) {
				Session.logError(TAG, "Error getting new joiner user ext from segment " + callId, e);
				return message;
			}
		} else if(hasSegment(MessageType.TypingOrSeen.getCode())) {
			segment = getSegment(MessageType.TypingOrSeen.getCode());
			TypingOrSeenSegment typingOrSeenSegment = new TypingOrSeenSegment(segment.getData());
			try {
				message = new TypingMessage(String.valueOf(callId), typingOrSeenSegment);
				return message;
			} catch (Exception e) {
				Session.logError(TAG, "Error processing TypingOrSeen DM", e);
				return message;
			}
		} else if(hasSegment(MessageType.Encrypted.getCode())) {
            // The decoder is only constructed here. This branch always returns null and skips the
            // trailing handlers.
            segment = getSegment(MessageType.Encrypted.getCode());
            new AttachmentDecoder(callId, segment.getData());
            return message;
		} else if(hasSegment(MessageType.Screenshot.getCode())) {
			segment = getSegment(MessageType.Screenshot.getCode());
			ScreenshotSegment screenshotSegment = new ScreenshotSegment(segment.getData());
			try {
				message = new ScreenshotMessage(String.valueOf(callId), screenshotSegment);
				return message;
			} catch (Exception e) {
				Session.logError(TAG, "Error processing Screenshot DM", e);
				return message;
			}
		} else if(hasSegment(MessageType.RecallMessage.getCode())) {
			segment = getSegment(MessageType.RecallMessage.getCode());
			RecallMessageSegment recallMessageSegment = new RecallMessageSegment(segment.getData());
			try {
				message = new RecallMessageItem(String.valueOf(callId), recallMessageSegment);
				return message;
			} catch (Exception e) {
				Session.logError(TAG, "Error processing RecallMessage DM", e);
				return message;
			}
		} else if(hasSegment(MessageType.Text.getCode())) {
			segment = getSegment(MessageType.Text.getCode());
			TextSegment textSegment = new TextSegment(segment.getData());
			message = new TextMessage(callId, textSegment.toString());

			// When a credit transfer accompanies the text, the text message is discarded.
			// Returning null here also skips the trailing time-to-live, sender and credit-update
			// handling.
			if(hasSegment(MessageType.CreditTransfer.getCode())) {
				segment = getSegment(MessageType.CreditTransfer.getCode());
				CreditTransferSegment creditTransferSegment = new CreditTransferSegment(segment.getData());

				float limit = creditTransferSegment.getAmount() + (CallRouter.chargeCalculator.getBalance() * 100.0F);
				// Credit transfers produce no message
				return null;
			}
        } else if(hasSegment(MessageType.VoiceMail.getCode())) {
			segment = getSegment(MessageType.VoiceMail.getCode());
			// Unlike the advert branch, which always uses getMediaPath(false), this one stores the
			// voice mail under the path chosen by outgoing.
			VoiceMailSegment vmSegment = new VoiceMailSegment(segment.getData(), Constants.getMediaPath(outgoing), outgoing);
			try {
                /* Duration */
				if (hasSegment(MessageType.Duration.getCode())) {
					segment = getSegment(MessageType.Duration.getCode());
					DurationSegment durationSegment = new DurationSegment(segment.getData());
					if (durationSegment != null) {
						message = new DataFileSegment(callId, vmSegment, durationSegment);
					}
				} else {
					message = new DataFileSegment(callId, vmSegment);
				}
			} catch (IOException e) {
				// A write failure returns null right away, so the trailing handlers do not run for
				// this envelope.
				Session.logError(TAG, "Error writing file when creating DataFileMessageType",e);
				return message;
			}

		}

        /* Jpeg */
		else if(hasSegment(MessageType.Jpeg.getCode())) {
			// The media branches build a message only when chargeCalculator permits the type. When
			// it does not, message stays null but the trailing handlers still run.
			if (CallRouter.chargeCalculator.isAllowed(MessageType.Jpeg.getCode())) {
				segment = getSegment(MessageType.Jpeg.getCode());
				JpegSegment jpegSegment = new JpegSegment(segment.getData(), outgoing);
				try {
					message = new JpegMessage(callId, jpegSegment);
				} catch (IOException e) {
					Session.logError(TAG, "Unable to write file.",e);
				}
			}
		}

        /* Png */
		else if(hasSegment(MessageType.Png.getCode())) {
			// Same permission gate as the Jpeg branch. A write failure is only logged, so message
			// stays null and processing continues.
			if (CallRouter.chargeCalculator.isAllowed(MessageType.Png.getCode())) {
				segment = getSegment(MessageType.Png.getCode());
				PngSegment pngSegment = new PngSegment(segment.getData(), outgoing);
				try {
					message = new PngMessage(callId, pngSegment);
				} catch (IOException e) {
					Session.logError(TAG, "Unable to write file.",e);
				}
			}
		}

        /* mp4 */
		else if(hasSegment(MessageType.Mp4.getCode())) {
			// Same permission gate as the Jpeg branch. A write failure is only logged, so message
			// stays null and processing continues.
			if (CallRouter.chargeCalculator.isAllowed(MessageType.Mp4.getCode())) {
				segment = getSegment(MessageType.Mp4.getCode());
				Mp4Segment mp4Segment = new Mp4Segment(segment.getData(), outgoing);
				try {
					message = new Mp4Message(callId, mp4Segment);
				} catch (IOException e) {
					Session.logError(TAG, "Unable to write file.",e);
				}
			}
		}

        /* Binary file */
		else if(hasSegment(MessageType.Binary.getCode())) {
			if (CallRouter.chargeCalculator.isAllowed(MessageType.Binary.getCode())) {
				// A binary attachment needs a FileName segment with a non-empty name. Without one,
				// no message is built even when the type is permitted.
				FileSegment fileNameSegment = null;
				if(hasSegment(MessageType.FileName.getCode())) {
					segment = getSegment(MessageType.FileName.getCode());
					fileNameSegment = new FileNameSegment(segment.getData());
				}
				if (fileNameSegment != null) {
					String sFileName = fileNameSegment.toString();
					if (StringUtils.isNotEmpty(sFileName)) {
						segment = getSegment(MessageType.Binary.getCode());
						BinarySegment binarySegment = new BinarySegment(segment.getData(), sFileName, outgoing);
						try {
							message = new BinaryMessage(callId, binarySegment);
						} catch (IOException e) {
							Session.logError(TAG, "Unable to write binary file", e);
						}
					}
				}
			}
		}

        /* GPS Coords */
		else if(hasSegment(MessageType.GpsCoords.getCode())) {
			segment = getSegment(MessageType.GpsCoords.getCode());
			GpsCoordsSegment gpsCoordsSegment = new GpsCoordsSegment(segment.getData());
			message = new GpsCoordsMessage(callId, gpsCoordsSegment);
		}

        /* Group settings */
		else if(hasSegment(MessageType.GroupDetails.getCode())) {
			segment = getSegment(MessageType.GroupDetails.getCode());
			GroupDetailsSegment groupDetailsSegment = new GroupDetailsSegment(segment.getData());
			GroupEventMessage groupEventMessage = new GroupEventMessage(callId,groupDetailsSegment.toString(),sender,recipient);
			message = groupEventMessage;

			// The fourth field holds the member permissions
			String fields[] = groupEventMessage.getData().split(";");
			if(fields.length>3) {
				Map<Long,Integer> users = GroupOperation.parsePermissions(fields[3]);
				List<GroupMember> members = new ArrayList<GroupMember>(users.keySet().size());
				// Each id from the parsed permissions becomes a member. Permissions carrying a
				// group role map to OWNER or ADMIN, and all others map to a plain member.
				for(long cc : users.keySet()) {
					int permission = users.get(cc);
					if(FeatureFlags.hasGroupRole(permission)) {
						if(FeatureFlags.isGroupOwner(permission)) {
							members.add(new GroupMember(String.valueOf(cc), MediaKind.OWNER));
						}
						else {
							members.add(new GroupMember(String.valueOf(cc), MediaKind.ADMIN));
						}
					}
					else {
						members.add(new GroupMember(String.valueOf(cc)));
					}
				}
				MessagesActivity.updateGroupMembers(callId,members);
			}
		}

		// Handle group management segment, if present.
		if(hasSegment(MessageType.GroupManagement.getCode())) {
			segment = getSegment(MessageType.GroupManagement.getCode());
			GroupManagementSegment groupManagementSegment = new GroupManagementSegment(segment.getData());

			// If there are any members, update the members.
			if(groupManagementSegment.getMemberCount() > 0) {
				MessagesActivity.updateGroupMembers(callId,groupManagementSegment.getMembers());
			}

			// If the action is an invite, create the invite message.
			else if(groupManagementSegment.getAction() == 2) {
				return new GroupInviteMessage(callId, "[Invite]");
			}
		}

		// Handle time to live messages.
		if(hasSegment(MessageType.TimeToLive.getCode())) {
			segment = getSegment(MessageType.TimeToLive.getCode());
			TimeToLiveSegment ttlSegment = new TimeToLiveSegment(segment.getData());
			if (ttlSegment != null) {
				int timeToLive = ttlSegment.getDuration();
				if (message != null) {
					message.setTimeToLive(timeToLive);
				}
			}
		}
        
        /* From */

		if(hasSegment(MessageType.From.getCode())) {
            segment = getSegment(MessageType.From.getCode());
            senderSegment = new SenderSegment(segment.getData());
            if(senderSegment != null) {
                String fromPhoneNum = senderSegment.toString();
				if (message != null) {
					message.setFrom(fromPhoneNum);
				}
            }
        }
		
		// Only triggers a settings screen refresh. Any exception from it is logged and does not
		// prevent the message from being returned.
		if(hasSegment(MessageType.CreditUpdate.getCode())) {
			segment = getSegment(MessageType.CreditUpdate.getCode());
			CreditUpdateSegment creditUpdateSegment = new CreditUpdateSegment(segment.getData());
			if(creditUpdateSegment != null) {
				try {
                    SettingsFragment.requestScreenUpdate();
				} catch (Exception e) {
					Session.logError(TAG,"Credit Update failed:",e);
				}
			}
		}

		return message;
	}
	
	/**
	 * Returns the first segment of the given type, or null when none exists. Use findSegment to
	 * reach later segments of the same type.
	 */
	public ByteSegment getSegment(byte tag) {
		for(int i=0; i<segments.size(); i++) {
			if(((ByteSegment)segments.get(i)).getType()==tag) {
				return (ByteSegment)segments.get(i);
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Joins each segment's value with a trailing '|'. An envelope with no segments gives "".
		String s = "";
		for(ByteSegment seg : (List<ByteSegment>)segments) {
			s = s + seg.getValue()+"|";
		}
		return s;
	}
}
