package com.peltadex.android.horizoncalllibrary.features;

/**
 * A location. The text is the sender's caption; the reference holds "latitude;longitude;accuracy".
 */
public class GpsCoordsMessage extends ChatMessage
{
	public GpsCoordsMessage(String callId, GpsCoordsSegment segment)
	{
		super(callId);
		this.text = segment.getText();
		this.reference = segment.getCoordinates();
	}

	@Override
	public byte getType()
	{
		return MessageType.GpsCoords.getCode();
	}
}
