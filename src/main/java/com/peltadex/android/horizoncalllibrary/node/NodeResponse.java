/*
 * Holds one node reply: a status byte mapped to ResponseStatus, a generic data list, a
 * final-response flag, and a comma-separated reply string that the constructor parses once into
 * typed call fields. All fields are set in the constructor and never change afterwards. The
 * interface getters expose the parsed fields under different names: getId is the conversation id,
 * getText is the callee terminal id, getType is the TCP port, getCount is the credit balance,
 * getTimestamp is the number to reserve, and getDuration is the caller id. equals and hashCode
 * compare the raw string, the list and the parsed values field by field.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeResponse implements NodeReply {

	private final ResponseStatus status;
	private final String nodeReply;
	private final List genericData;
	private final boolean isFinalResponse;
	private final long conversationId;
	private final String terminalIdOfCallee;
	private final VoipCoefficients localCoefs;
	private final int creditBalance;
	private final long numberToReserve;
	private final int tcpPort;
	private final long callerId;

	private final VoipCoefficients localMtCoefs;
	private final boolean extraFlag;
	/**
	 * Status 0 resolves to VlaMode, the first constant with code 0. The empty reply string makes
	 * every parsed field take its default, and the final flag is true.
	 */
	public static final NodeReply EMPTY = create(0, "", new ArrayList(), true);
	
	/**
	 * A factory that returns the interface type, so callers do not depend on this class.
	 */
	public static final NodeReply create(int status, String nodeReply, List genericData, boolean isFinal)
	{
		return new NodeResponse(status, nodeReply, genericData, isFinal);
	}

	public NodeResponse(int status, String nodeReply, List genericData, boolean isFinal){
		// The int is narrowed to a byte before lookup, so values outside -128..127 wrap around;
		// for example, 200 becomes -56, which is OK. Codes that match no constant give Unknown.
		this.status = ResponseStatus.fromCode((byte)status);
		this.nodeReply = nodeReply;
		this.genericData = genericData;
		this.isFinalResponse = isFinal;
		if (StringUtils.isNotEmpty(this.nodeReply)){
			// String.split drops trailing empty strings, so "a,b,,," yields two fields, not five;
			// this affects the length checks below.
			String replyVars[] = this.nodeReply.split(",");
			// At least nine fields are required, and eight or fewer leave every parsed field at
			// its default. A non-numeric value in any numeric position throws
			// NumberFormatException out of the constructor.
			if (replyVars.length>8){
				conversationId = Long.parseLong(replyVars[0]);
				terminalIdOfCallee = replyVars[1];
				localCoefs = new VoipCoefficients(replyVars[2],replyVars[3],replyVars[4]);
				creditBalance = Integer.parseInt(replyVars[5]);
				numberToReserve = Long.parseLong(replyVars[6]);
				tcpPort = Integer.parseInt(replyVars[7]);
				callerId = Long.parseLong(replyVars[8]);
				// Index of the next unread field; it moves past the optional coefficient triple
				// when that triple is present.
				int replyCount = 9;
				// The MT coefficients and the trailing flag are optional
				if (replyVars.length>11){
					// With 13 fields, fields 9 to 11 become the MT coefficients and field 12 is
					// the flag. With 10 or 11 fields, replyCount stays 9, so field 9 is read as
					// the flag instead.
					localMtCoefs = new VoipCoefficients(replyVars[9], replyVars[10], replyVars[11]);
					replyCount = 12;
				} else {
					localMtCoefs = new VoipCoefficients();
				}
				if (replyCount<replyVars.length)
				{
					// Any text other than exactly "0" sets the flag, so "1", "00" and "true" all
					// give true.
					extraFlag = !replyVars[replyCount++].equals("0");
				} else {
					extraFlag = false;
				}

			} else {
				// A reply with one to eight fields gets the same defaults as an empty one.
				conversationId = 0;
				terminalIdOfCallee = "";
				localCoefs = new VoipCoefficients();
				localMtCoefs = new VoipCoefficients();
				creditBalance = 0;
				numberToReserve = 0;
				tcpPort = 0;
				callerId = 0;
				extraFlag = false;
			}

		} else {

			// Null or empty reply: zeros, an empty callee id and empty coefficient objects, so
			// getters never return null for the coefficients.
			conversationId = 0;
			terminalIdOfCallee = "";
			localCoefs = new VoipCoefficients();
			localMtCoefs = new VoipCoefficients();
			creditBalance = 0;
			numberToReserve = 0;
			tcpPort = 0;
			callerId = 0;
			extraFlag = false;

		}

	}

	@Override
	public ResponseStatus getStatus() {
		return status;
	}

	@Override
	public List getValues() {
		return genericData;
	}

	/**
	 * Returns the isFinal argument given at construction.
	 */
	@Override
	public boolean isFlagged() {
		return isFinalResponse;
	}

	@Override
	public long getId() {
		return conversationId;
	}

	@Override
	public String getText() {
		return terminalIdOfCallee;
	}

	@Override
	public VoipCoefficients getPrimaryAddress() {
		return localCoefs;
	}

	@Override
	public int getCount() {
		return creditBalance;
	}

	@Override
	public long getTimestamp() {
		return numberToReserve;
	}

	@Override
	public int getType() {
		return tcpPort;
	}

	@Override
	public long getDuration() {
		return callerId;
	}

	/**
	 * Returns the optional trailing flag, which is false when the reply had no field after the
	 * caller id (or after the MT triple).
	 */
	@Override
	public boolean isEnabled() {
		return extraFlag;
	}

	@Override
	public VoipCoefficients getSecondaryAddress() {
		return this.localMtCoefs;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class match, so an instance of a subclass never equals a NodeResponse.
		if (getClass() != obj.getClass())
			return false;
		NodeResponse other = (NodeResponse) obj;
		if (callerId != other.callerId)
			return false;
		if (conversationId != other.conversationId)
			return false;
		if (creditBalance != other.creditBalance)
			return false;
		if (genericData == null) {
			if (other.genericData != null)
				return false;
		} else if (!genericData.equals(other.genericData))
			return false;
		if (isFinalResponse != other.isFinalResponse)
			return false;
		if (localCoefs == null) {
			if (other.localCoefs != null)
				return false;
		} else if (!localCoefs.equals(other.localCoefs))
			return false;
		if (localMtCoefs == null) {
			if (other.localMtCoefs != null)
				return false;
		} else if (!localMtCoefs.equals(other.localMtCoefs))
			return false;
		if (nodeReply == null) {
			if (other.nodeReply != null)
				return false;
		} else if (!nodeReply.equals(other.nodeReply))
			return false;
		if (numberToReserve != other.numberToReserve)
			return false;
		if (status != other.status)
			return false;
		if (tcpPort != other.tcpPort)
			return false;
		if (terminalIdOfCallee == null) {
			if (other.terminalIdOfCallee != null)
				return false;
		} else if (!terminalIdOfCallee.equals(other.terminalIdOfCallee))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is folded to an int by XOR-ing its high and low 32 bits, the same fold
		// Long.hashCode uses.
		result = prime * result + (int) (callerId ^ (callerId >>> 32));
		result = prime * result + (int) (conversationId ^ (conversationId >>> 32));
		result = prime * result + creditBalance;
		result = prime * result + ((genericData == null) ? 0 : genericData.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + ((isFinalResponse ? 1231 : 1237));
		result = prime * result + ((localCoefs == null) ? 0 : localCoefs.hashCode());
		result = prime * result + ((localMtCoefs == null) ? 0 : localMtCoefs.hashCode());
		result = prime * result + ((nodeReply == null) ? 0 : nodeReply.hashCode());
		result = prime * result + (int) (numberToReserve ^ (numberToReserve >>> 32));
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + tcpPort;
		result = prime * result + ((terminalIdOfCallee == null) ? 0 : terminalIdOfCallee.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints the raw reply string next to the parsed values, so a parsing mismatch can be seen
		// in logs.
		return "NodeResponse [status=" + status + ", nodeReply=" + nodeReply + ", genericData=" + genericData
				+ ", isFinalResponse=" + isFinalResponse + ", conversationId=" + conversationId
				+ ", terminalIdOfCallee=" + terminalIdOfCallee + ", localCoefs=" + localCoefs + ", localMtCoefs="
				+ localMtCoefs + ", creditBalance=" + creditBalance + ", numberToReserve=" + numberToReserve
				+ ", tcpPort=" + tcpPort + ", callerId=" + callerId + "]";
	}
}
