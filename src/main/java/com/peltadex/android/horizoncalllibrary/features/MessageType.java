package com.peltadex.android.horizoncalllibrary.features;

/**
 * Message types: the type byte of each envelope segment, and the Type column of stored messages.
 * Unknown (0) is the type of requests that carry no message.
 */
public enum MessageType
{
	Unknown((byte) 0),
	Text((byte) 1),
	VoiceMail((byte) 2),
	Sms((byte) 3),
	Jpeg((byte) 4),
	Png((byte) 5),
	Mp4((byte) 6),
	Binary((byte) 7),
	FileName((byte) 8),
	GpsCoords((byte) 9),
	Sticker((byte) 10),
	EmailTo((byte) 11),
	EmailFrom((byte) 12),
	EmailSubject((byte) 13),
	From((byte) 14),
	CarbonCopy((byte) 15),
	Receipt((byte) 16),
	Duration((byte) 17),
	TimeToLive((byte) 18),
	TypingOrSeen((byte) 19),
	Screenshot((byte) 20),
	RecallMessage((byte) 21),
	GroupDetails((byte) 22),
	GroupManagement((byte) 23),
	NewJoiner((byte) 24),
	MetaData((byte) 25),
	MetaDataRequest((byte) 26),
	CallerId((byte) 27),
	ProgressMedia((byte) 28),
	Mp3((byte) 29),
	VoiceMailGreeting((byte) 30),
	CreditTransfer((byte) 31),
	CreditUpdate((byte) 32),
	EncryptionKey((byte) 33),
	Encrypted((byte) 34),
	Advert((byte) 35);

	private final byte code;

	private MessageType(byte code)
	{
		this.code = code;
	}

	public byte getCode()
	{
		return code;
	}
}
