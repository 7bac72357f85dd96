package com.peltadex.android.horizoncalllibrary.features;

import java.io.IOException;

/**
 * An advert from the server: text, a logo, and either a large picture or a sound. The reference
 * is the picture path, or the path the sound is written to; the sound's name ends in
 * "_<duration>.spx" like a voicemail's, for the player.
 */
public class AdvertMessage extends ChatMessage
{
	private final long advertId;
	private final int duration;
	private final String logoPath;
	private final int balance;
	private final int validityDays;

	public AdvertMessage(AdvertSegment advert, String callId, TextSegment text, DurationSegment duration, String logoPath,
			String picturePath) throws IOException
	{
		super(callId);
		this.advertId = advert.getAdvertId();
		this.duration = duration.getDuration();
		this.logoPath = logoPath;
		this.balance = advert.getBalance();
		this.validityDays = advert.getValidityDays();
		this.text = text.toString();
		this.reference = picturePath;
	}

	public AdvertMessage(AdvertSegment advert, String callId, TextSegment text, VoiceMailSegment sound, DurationSegment duration,
			String logoPath) throws IOException
	{
		this(advert, callId, text, duration, logoPath,
				sound.save(sound.getMediaPath(), "advert_" + advert.getAdvertId() + "_" + System.currentTimeMillis() + "_"
						+ duration.getDuration() + ".spx"));
	}

	@Override
	public byte getType()
	{
		return MessageType.Advert.getCode();
	}

	public long getAdvertId()
	{
		return advertId;
	}

	public int getDuration()
	{
		return duration;
	}

	public String getLogoPath()
	{
		return logoPath;
	}

	/** The picture path, or the path the sound was written to. */
	public String getReference()
	{
		return reference;
	}

	/** The sponsor credit the advert gives, in cents. */
	public int getBalance()
	{
		return balance;
	}

	/** Days the advert stays valid; 0 means it does not expire. */
	public int getValidityDays()
	{
		return validityDays;
	}
}
