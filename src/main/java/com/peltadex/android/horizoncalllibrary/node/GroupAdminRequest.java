package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Performs the administration of a group. Create group, delete group, etc.
 */
public class GroupAdminRequest extends NodeRequest{

	private String groupId;												// An ID for the group the request affects. Can be the one being created.
	private List affectedMembers;										// The list of members to affect.
	private final GroupOperation instruction2;									// Instruction
	private String prettyName;											// Pretty name of the group. May be blank if not relevant.
	private String permission;											// Normally blank, used when adding or removing a specific permission
	private Map userPermissions = null;									// A Map of the permissions of each user.
	private Map groupMemberships = null;								// Everything that is in the group refby table.
	private long owner;													// Who owns the group.
	private ResponseStatus status;
	private static final Object lock = new Object(); 
	
	/**
	 * 
	 * @param instruction The group operation to be performed
	 */
	public GroupAdminRequest(GroupOperation instruction)
	{
		super(0, Instruction.Admin, MessageType.Unknown.getCode());
		this.instruction2 = instruction;
	}
	
	public GroupAdminRequest(GroupOperation instruction, String group_Id)
	{
		super(0, Instruction.Admin, MessageType.Unknown.getCode());
		this.groupId = group_Id;
		this.instruction2 = instruction;
	}
	
	public GroupAdminRequest(GroupOperation instruction, String group_Id, List members)
	{
		super(0, Instruction.Admin, MessageType.Unknown.getCode());
		this.groupId = group_Id;
		this.instruction2 = instruction;
		this.affectedMembers = members;
	}
	
	public GroupAdminRequest(GroupOperation instruction, String group_Id, List members, String thePermission)
	{
		super(0, Instruction.Admin, MessageType.Unknown.getCode());
		this.groupId = group_Id;
		this.instruction2 = instruction;
		this.affectedMembers = members;
		this.permission = thePermission;
	}
	

	
	@SuppressLint("UseSparseArrays")
	private Map parseIntegerMap(String theVal)
	{
		Map returnMap = new HashMap();
		String[] pairs = theVal.split(",");
		for (int i = 0; i < pairs.length; i ++)
		{
			String entry = pairs[i];
			String[] pair = entry.split("=");
			returnMap.put(Long.valueOf(pair[0]), Integer.valueOf(pair[1]));
		}
		return(returnMap);
	}
	
	@Override
	protected ResponseStatus handleReply(TcpConnection lConnection, PacketBase lPacket) {
		ResponseStatus result = ResponseStatus.OK;
		
		return result;
	}

	
	/**
	 * Override the parent build packet in order to handle the fact that this is a group.
	 */
	@Override
	protected PacketBase createResponse(byte[] byteSeedsIn, long receiver, boolean append) {
		PacketBase result;
		String[] strings;
		switch (instruction2){
		case CreateGroup:
		case AddMember:
		case JoinGroup:
		case RemoveGroupMembers:
		case GetGroupDetails:
		case DeleteGroup:
			strings = new String[]{ groupId };
			break;
		case AddPermissions:
		case RemovePermissions:
			strings = new String[]{ groupId, permission};
			break;
		case LeaveGroup:
			strings = new String[]{ groupId, String.valueOf(affectedMembers.get(0)) };
			break;
		case SetPermissions:
			strings = new String[3];
			strings[0] = groupId;
			break;
		default:
			strings = new String[]{ };
			break;
		}
		
		result = new com.peltadex.android.horizoncalllibrary.messages.GroupAdminRequest(byteSeedsIn, affectedMembers, instruction2, strings);

		
		return result;
	}


	@Override
	protected TransportType getTransport() {
		return TransportType.Tcp;
	}

	/**
	 * Used to apply the results of the query.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void handleReply(int flags, List values)
	{
		super.handleReply(flags, values);

		switch (instruction2){
		case CreateGroup:
			if (flags > 1)
			{
				this.groupId = (String) values.get(1);
			}
		case AddMember:
		case JoinGroup:
		case RemoveGroupMembers:
		case AddPermissions:
		case RemovePermissions:
		case SetPermissions:
			if (flags > 3)
			{
				this.userPermissions = parseIntegerMap((String) values.get(3));
			}
			break;
		case GetGroupDetails:
			if (flags > 3)
			{
				if (!(((String) values.get(0)).startsWith("-101")))
				{
					
					this.groupId = (String) values.get(0);
					this.prettyName = (String) values.get(1);
					this.userPermissions = parseIntegerMap((String) values.get(3));
					if (flags > 4)
					{
						this.owner = Long.valueOf((String) values.get(4));
					}
				}
				
			}
			break;
		case GetGroups:
			this.groupMemberships = new HashMap();
			if ((flags > 1) && (StringUtils.isNotEmpty((String) values.get(1))))
			{
	
				String[] memberships = ((String) values.get(1)).split(",");
				for (int i = 0; i < memberships.length; i ++)
				{
					String[] aMember = memberships[i].split(":");
					this.groupMemberships.put(Long.valueOf(aMember[0]), aMember[1]);
				}
			}
			break;
		default:
			break;
		}
	
		}
	
	
	public void setStatus(ResponseStatus status)
	{
		this.status = status;
	}

	@Override
	protected void onMessage(final String aMessage)
	{

	}
	// This lock ensures that the group stuff can only be used one at a time
		@Override
		public Object getLock() {
			return lock;
		}
	
	// -- Getters and setters ------------------------------------------------------------
	
	/** The group id prepended with the "00" prefix
	 * 
	 */
	public String getGroupNumber() {
		return "00" + groupId;
	}

	/**
	 * returns the pretty name of the group
	 */
	public String getPrettyName() {
		return prettyName;
	}

	/**
	 * A map where the key is the group member's number and the value is their permission level
	 */
	public Map getUserPermissions() {
		return userPermissions;
	}

	/**
	 * @return The get group memberships
	 */
	public Map getGroupMemberships() {
		return groupMemberships;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	@Override
	public String toString() {
		return "GroupAdminNodeRequest [affectedMembers=" + affectedMembers
				+ ", instruction=" + instruction2 + ", groupId=" + groupId
				+ ", prettyName=" + prettyName + ", permission=" + permission
				+ ", userPermissions=" + userPermissions
				+ ", groupMemberships=" + groupMemberships + ", owner="
				+ owner + ", status=" + status + "]";
	}




	
}
