/*
 * Reads node replies from a TcpConnection in a little-endian framed format, and keeps the last
 * decoded info text, field count and values for NodeRequest to read after a call. Each frame
 * starts with an 8-byte header (payload size, info length, field count, end byte). Its payload
 * holds the ciphered info bytes and then that many short-length-prefixed ciphered values, and
 * receivePayload limits how much of it is buffered. NodeRequest calls readHeader to get the seed
 * bytes its packet is built from, then receiveReply on the same instance.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.content.res.Resources;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.CountryListLoader;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeMessage {
	private int         length;
	private byte[]      payload;
	private byte        flags;
	private String      info;
	private ArrayList   values;

	/**
	 * Builds a semicolon-separated device string; only width and height are joined by a comma, so
	 * it ends like "1080,1920;".
	 */
	public static String getDeviceInfo()
	{
		String ret = "";

		ret += Build.MANUFACTURER		+";";
		ret += Build.BRAND				+";";
		ret += Build.MODEL				+";";
		ret += Build.VERSION.RELEASE	+";";
		ret += Session.appName			+";";
		ret += Session.appVersion			+";";
		ret += Session.appBuild+";";
		ret += Session.language+";";
		ret += Session.screenWidth+",";
		ret += Session.screenHeight+";";

		return ret;
	}

	protected ResponseStatus toStatus(byte rawStatus) {
		return ResponseStatus.fromCode(rawStatus);
	}

	/**
	 * When aShouldClose is true a status byte is read first; when false, aPreviousStatus is kept
	 * and carried through.
	 */
	public ResponseStatus receiveReply(TcpConnection lConnection,boolean aShouldClose,ResponseStatus aPreviousStatus) throws IOException
	{
		ResponseStatus reply = null;
		reply = aPreviousStatus;
		if (aShouldClose)
		{
			byte nReply = lConnection.readDefaultByte();
			reply = ResponseStatus.fromCode(nReply);
		}

		// Decided before the frames are read, because reply is later overwritten by the hand-off
		// result.
		boolean keepOpen = (reply == ResponseStatus.KeepOpen);

		byte eof = 0;
		byte[] payload = new byte[4+2+1+1]; // size + infolen + flags + eof
		ByteBuffer data = ByteBuffer.wrap(payload);
		data.order(ByteOrder.LITTLE_ENDIAN);

		// Each pass overwrites info and values with the latest frame that carried them, so only
		// the final such data remains; the loop ends only when a header's end byte equals 1.
		do
		{
			lConnection.receiveFully(payload,payload.length, TcpConnection.readTimeout);
			data.rewind();
			int nInfoSize = data.getInt();
			short nInfoLen = data.getShort();
			this.setFlags(data.get());
			eof = data.get();

			// A zero or negative size means the frame has no payload, and earlier info and values
			// are left as they were.
			if (nInfoSize > 0)
			{
				byte[] payload2 = receivePayload(lConnection, nInfoSize, nInfoLen, getFlags());
				ByteBuffer data2 = ByteBuffer.wrap(payload2);
				data2.order( ByteOrder.LITTLE_ENDIAN );

				if (nInfoLen > 0)
				{
					byte[] abInfo = new byte[nInfoLen];
					data2.get( abInfo );
					ByteCipher cipher = new ByteCipher();
					abInfo = cipher.decode(abInfo);
					this.setInfo(new String(abInfo));
				}

				// The flags byte is the value count; it is signed, so a count above 127 reads as
				// negative and no values are decoded.
				if ( getFlags() > 0)
				{
					this.setValues(new ArrayList());

					for (int i = 0; i < getFlags(); i ++)
					{
						String r = "";

						// A zero or negative length still adds an empty string, so values keep
						// their positions.
						short vallen = data2.getShort();

						if (vallen > 0)
						{
							byte[] v = new byte[vallen];
							data2.get( v );

							ByteCipher cipher = new ByteCipher();
							v = cipher.decode(v);

							r = new String( v );
						}
						this.getValues().add(r);
					}
				}
			}

		}
		while (eof != 1);

		// The connection is handed to PushRegistrationTask instead of closed; the status becomes
		// OK if it is taken and Error if not.
		if (keepOpen)
		{
			reply = (PushRegistrationTask.takeConnection(lConnection) ? ResponseStatus.OK : ResponseStatus.Error);
		}
		else
		{
			try
			{
				// Tells the node the socket is closing; a failure here leaves the returned status
				// unchanged.
				lConnection.sendByte(ResponseStatus.CloseSocket.getCode());
			}
			catch (Exception e)
			{
				// Failures while closing are ignored
			}
		}
		return(reply);
	}

	// Find a CID that is appropriate to use for the specified destination.

	public String pickCallerId(long ani)
	{
		// With no virtual SIM prefixes the method returns an empty string without reading any
		// settings.
		List<String> virtual_sims  = UserAccount.getVirtualSimPrefixes();
		String       caller_id = "";
		if (virtual_sims!=null && virtual_sims.size()>0)
		{
			CountryListLoader loader = new CountryListLoader();
			List<String> array1   = new ArrayList<String>();
			loader.loadCountries(MainActivity.getInstance(), array1, new ArrayList<String>(), new ArrayList<String>(), "");
			// Codes are ordered by CountryCodeComparator before matching, so the first code in
			// that order that prefixes a SIM is the one used.
			Collections.sort(array1,  new CountryCodeComparator(this) );

			boolean bEnabled = false;
			try {
				Resources aResources = MainActivity.instance.getResources();
				// Any failure to read this resource leaves automatic selection off.
				bEnabled = aResources.getBoolean( PreferenceResources.Preference_Uses_Automatic_CallerId_Selection );
			}
			catch(Exception e) {	}


			if (bEnabled)
			{
				// For each SIM, the first country code it starts with is tested against the user's
				// CID and then the dialled number. E.g. SIM 447700 with code 44: user CID 33612
				// does not match, ani 442071 does, so 447700 is returned.
				for ( String caller : virtual_sims )
				{
					String lcode = "";
					for ( String code : array1 )
					{
						if ( caller.startsWith( code ) )
						{
							lcode = code;
							break;
						}
					}
					String uc_number = String.valueOf( SettingsStore.getLong( Setting.UserCID ));
					String an_number = String.valueOf( ani );
					if (uc_number.startsWith( lcode ))
					{
						caller_id=String.valueOf( SettingsStore.getLong( Setting.UserCID ));
						break;
					}
					else if (an_number.startsWith( lcode ))
					{
						caller_id = caller;
						break;
					}
				}
			}
			// When nothing was picked, the stored user CID is used if non-zero, otherwise the
			// first virtual SIM prefix.
			if (caller_id=="" && SettingsStore.getLong( Setting.UserCID )!=0)caller_id = String.valueOf( SettingsStore.getLong( Setting.UserCID ));
			if (caller_id=="") caller_id = virtual_sims.get(0);
		}

		return (caller_id);
	}



	public void setLength(int length) {
		this.length = length;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setValues(ArrayList values) {
		this.values = values;
	}
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * Reads 8 bytes: a little-endian int length, then 4 bytes returned as the seed that
	 * NodeRequest passes to createResponse.
	 */
	public byte[] readHeader(TcpConnection lConnection) throws IOException
	{
		byte[] payload = new byte[2+6];
		byte[] pinry = new byte[4];
		lConnection.receiveFully(payload,payload.length,TcpConnection.readTimeout);
		ByteBuffer data = ByteBuffer.wrap(payload);
		data.order(ByteOrder.LITTLE_ENDIAN);
		this.setLength(data.getInt());
		data.get(pinry);
		this.setPayload(pinry);
		return (pinry);
	}

	/**
	 * Unlike receiveReply, this reads the status byte and exactly one frame into locals and leaves
	 * this instance's fields untouched.
	 */
	public NodeReply readResponse(TcpConnection lConnection) throws IOException
	{
		int	  length;
		short nInfoLen;
		int   val;
		byte  flags, eof;
		List  values;
		String info = "";

		byte reply = lConnection.readDefaultByte();

		byte[] payload = new byte[4+2+1+1]; // size + infolen + flags + eof
		ByteBuffer data = ByteBuffer.wrap(payload);
		data.order(ByteOrder.LITTLE_ENDIAN);
		lConnection.receiveFully(payload, payload.length, TcpConnection.readTimeout);

		length  = data.getInt();
		nInfoLen = data.getShort();
		val  = data.get();
		flags = (byte)val;
		val  = data.get();
		eof= (byte)val;

		values = new ArrayList(flags);

		if (length > 0)
		{
			// a string containing info in its payload
			byte[] payload2 = receivePayload(lConnection, length, nInfoLen, flags);
			data = ByteBuffer.wrap(payload2);
			data.order( ByteOrder.LITTLE_ENDIAN );

			if (nInfoLen > 0)
			{
				ByteCipher cipher = new ByteCipher();
				byte[] abInfo = new byte[nInfoLen];
				data.get( abInfo );
				abInfo = cipher.decode(abInfo);
				info = new String( abInfo );
			}

			if (flags > 0)
			{
				short vallen;
				for (int i = 0; i < flags; i ++)
				{
					String r = "";
					vallen = data.getShort();
					if (vallen > 0)
					{
						ByteCipher cipher = new ByteCipher();
						byte[] v = new byte[vallen];
						data.get( v );
						v = cipher.decode(v);
						r = new String( v);
					}
					values.add(r);
				}
			}
		}

		// The last argument is true only when the frame's end byte is 1.
		return NodeResponse.create( (byte)reply, info, values, 1 == eof );
	}

	// Reads a payload of the given size; only the part that the info and value fields can occupy is kept.
	private static byte[] receivePayload(TcpConnection lConnection, int size, int infoLen, int fieldCount) throws IOException
	{
		// Each value takes at most 2 + 32767 bytes, so this is the most the fields can use; e.g.
		// infoLen 10 with 2 fields gives 65548.
		long needed = Math.max(infoLen, 0) + (long) Math.max(fieldCount, 0) * (2 + Short.MAX_VALUE);
		// With size 70000 and needed 65548, 65548 bytes are kept and the other 4452 are read and
		// dropped below, so the stream stays aligned on the next header.
		int kept = (int) Math.min(size, needed);
		byte[] result = new byte[kept];
		if (kept > 0)
		{
			lConnection.receiveFully(result, kept, TcpConnection.readTimeout);
		}
		int remaining = size - kept;
		if (remaining > 0)
		{
			// The scratch buffer is capped at 8192 bytes and reused, so dropping a large tail
			// needs bounded memory.
			byte[] skip = new byte[Math.min(remaining, 8192)];
			while (remaining > 0)
			{
				int n = Math.min(remaining, skip.length);
				lConnection.receiveFully(skip, n, TcpConnection.readTimeout);
				remaining -= n;
			}
		}
		return result;
	}

	public String getInfo() {
		return info;
	}

	public void setFlags(byte flags) {
				this.flags = flags;
	}

	public ArrayList getValues() {
				return values;
	}

	public byte getFlags() {
				return flags;
	}
}
