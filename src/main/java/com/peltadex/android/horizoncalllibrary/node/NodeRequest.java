/*
 * Base for requests that open a TCP connection to a node, build a packet from the node's header,
 * send it and decode the reply through a shared NodeMessage reader. execute2 holds the subclass
 * lock and resolves the host. It then calls readHeader, createResponse, the subclass handleReply,
 * receiveReply, onMessage and the list form of handleReply, in that order, and finally applies the
 * data charge. The static enabled flag is false while a request runs, and replyMode falls back
 * from RealTime to Default when a reply carries no charging data.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.io.IOException;
import java.util.List;

/**
 * NodeRequest sends a message to a node.
 */
public abstract class NodeRequest {
	protected long                  nodeId;
	protected      NodeMessage      reader;
	protected      NodeResponse     response;
	private final  Instruction      instruction;
	/**
	 * Starts as RealTime and becomes Default when a reply lacks charging data; onRouteComplete
	 * passes it to the charge calculation.
	 */
	private        RefreshMode      replyMode;
	protected      TcpConnection    connection;
	protected final int requestType;
	/**
	 * -1 means the node comes from settings; 0 or more selects the host by this index instead.
	 */
	protected      int              nodeIndex;

	private static final String tag = NodeRequest.class.getName();
	/**
	 * Volatile, so threads polling isEnabled see the change made by execute2 at once.
	 */
	private static volatile boolean	enabled = true;

	private static void setEnabled(final boolean enabled)
	{
		NodeRequest.enabled = enabled;
	}

	public static boolean isEnabled()
	{
		return NodeRequest.enabled;
	}

	private String getHost()
	{
		return(HostResolver.nodeAddress(nodeIndex));
	}
	/**
	 * Returns the failover address for nodeIndex, used as the second host when failover is
	 * allowed.
	 */
	private String getPort()
	{
		return(HostResolver.failoverAddress(nodeIndex));
	}
	private RefreshMode getReplyMode()
	{
		return (this.replyMode);
	}

	/**
	 * Handles the reply to a sent packet and returns a result status.
	 */
	protected abstract ResponseStatus handleReply(TcpConnection lConnection, PacketBase lPacket) throws IOException;
	protected abstract PacketBase createResponse(byte[] byteSeedsIn, long receiver, boolean append);
	protected abstract TransportType getTransport();
	protected abstract void onMessage(String aMessage);
	public abstract Object getLock();

	/**
	 * Applies shared reply fields; the first match wins among credit info in values[0], a "-26"
	 * value in values[0], and charging data in values[2].
	 */
	protected void handleReply(int flags, List<String> values)
	{
		if ( (flags>0) && (StringUtils.isNotEmpty((String)values.get(0))) && (((String)values.get(0)).startsWith(StringResources.creditInfoPrefix)) )
		{
			// E.g. a value of prefix;12.50;EUR sets credit 12.50 and currency EUR, then an empty
			// Message goes to the credit handler.
			String[] tokens = ((String)values.get(0)).split(";");
			CallRouter.chargeCalculator.setCredit(tokens[1]);
			CallRouter.chargeCalculator.setCurrency(tokens[2]);
			Message msg = new Message();
			MainActivity.creditHandler.sendMessage(msg);
		}
		else if ( (flags>0) && (StringUtils.isNotEmpty((String)values.get(0))) && (((String)values.get(0)).startsWith("-26")) )
		{
			Message msg = new Message();
			MainActivity.messageHandler.sendMessage(msg);
		}
		else
		if (flags > 2)
		{
			String[] tokens = ((String)values.get(2)).split(";");
			// More than one token replaces the shared charge calculator with a UserAccount built
			// from them; a single token only switches to Default mode.
			if (tokens.length > 1)
			{
				CallRouter.chargeCalculator = new UserAccount(tokens,this.instruction);
			}
			else
			{
				this.replyMode = RefreshMode.Default;
			}

			// Only a reply of exactly five fields can carry a transmute notice in its fifth value.
			if ( (flags==5) && (values.size() == 5) )
			{
				if (StringUtils.isNotBlank((String)values.get(4)))
				{
					if (((String)values.get(4)).equals("TRANSMUTE TO CASH"))
					{
						Session.logDebug(tag, "Server has transmuted call back to cash");
						CallRouter.routingState.resetCredit();
					}
				}
			}

			if ( (flags==5) && (values.size() == 5) )
			{
				if (StringUtils.isNotBlank((String)values.get(4)))
				{
					if (((String)values.get(4)).startsWith("TRANSMUTE TO ADVERT"))
					{
						Session.logDebug(tag, "Server has transmuted call from cash to advert");
						// E.g. "TRANSMUTE TO ADVERT,42" gives advert number 42; a non-numeric part
						// throws, and execute2 turns that into Error.
						String[] parts = ((String)values.get(4)).split(",");
						if (parts.length > 1)
						{
							long advertNo = Long.parseLong(parts[1]);
							int messageId = Session.getAdvertMessageId(advertNo);
							Session.logDebug(tag, "messageId: " + messageId + ", advertid: " + advertNo);
							// Zero or negative message ids from the lookup are passed on as 0.
							if (messageId <= 0)messageId = 0;

							CallRouter.routingState.setCredit(messageId, advertNo);
						}
					}
				}
			}
		}
		else
		{
			// Two or fewer fields carry no charging data.
			this.replyMode = RefreshMode.Default;
		}
	}

	// Apply the charge
	protected void onRouteComplete(TcpConnection lConnection)
	{
		if (lConnection != null){
			// Logged as whole hundredths, so a charge of 0.123 prints "Charge = 12 (0.123)".
			float charge = CallRouter.chargeCalculator.chargeDataCostOf(lConnection, getTransport(), this.getReplyMode());
			Session.logDebug(this.getClassName(), "Charge = " + (int)(charge * 100) + " ("+charge+")" + " from credit " + CallRouter.chargeCalculator.getCredit());
			SettingsFragment.requestScreenUpdate();
		}
	}




	public NodeRequest(long nodeId, Instruction instruction, int reqType) {
		this.nodeId           = nodeId;
		this.reader           = new NodeMessage();
		// Stays -1 unless a subclass sets it, so the node normally comes from settings.
		this.nodeIndex        = -1;
		this.instruction      = instruction;
		this.replyMode        = RefreshMode.RealTime;
		requestType           = reqType;
	}
	public NodeResponse getResponse() {
		return response;
	}

	public ResponseStatus execute() { return execute2(); }

	// Sends the request to the node and processes the reply.
	public ResponseStatus execute2()  {
		boolean       keepOpen = false;
		ResponseStatus reply    = null;

		// Requests sharing one lock object run one at a time; the enabled flag and busy marker are
		// set inside it.
		synchronized (getLock())
		{
			setEnabled(false);
			try
			{
				Session.logDebug(tag, "Starting Request (instruction: " + this.instruction + ")");

				MessagesActivity.setBusy(true);

				// With no network the status is NotConnected, no connection is made and response
				// is not rebuilt.
				reply = this.checkConnected();

				if (reply == ResponseStatus.OK)
				{
					int basePort   = SettingsStore.getInt(Setting.BasePort);
					long  node;

					// E-mail requests go to the master node; every other type uses the stored node
					// id.
					if (this.requestType == MessageType.EmailTo.getCode())
					{
						node   = SettingsStore.getLong(Setting.MasterNode);
					}
					else
					{
						node = SettingsStore.getLong(Setting.NodeID);
					}
					String  host,
					port;

					if (SettingsStore.getBoolean(Setting.AllowFailover))
					{
						host = (this.nodeIndex >= 0) ? this.getHost() : HostResolver.nodeAddress(node);
						port = (this.nodeIndex >= 0) ? this.getPort() : HostResolver.failoverAddress(node);
						// A stored base port of 0 means unset, so 3010 is used.
						if (basePort == 0) basePort = 3010;
						connection   = new TcpConnection(host,port,basePort);
					}
					else
					{
						host = (this.nodeIndex >= 0) ? this.getHost() : HostResolver.nodeAddress(node);
						if (basePort == 0) basePort = 3010;
						connection = new TcpConnection(host,basePort);
					}
					// The node sends first: its header seed must be read before the packet can be
					// built and sent.
					PacketBase package_p = createResponse(reader.readHeader(connection), nodeId, false);
					connection.sendBytes(package_p.getData());

					// The subclass result becomes the previous status that receiveReply keeps or
					// replaces.
					reply = this.handleReply(connection, package_p);

					// The status byte is read unless this is a PutData request that already failed.
					// For PutData a refusal after the data (e.g. a credit transfer) replaces OK.
					if (instruction != Instruction.PutDataMessage)
					{
						reply = reader.receiveReply(connection,
								(instruction != Instruction.PutDataMessage || !reply.isError())
								? true
								: keepOpen,
								reply);
					}
					else
					{
						reply = reader.receiveReply(connection,
								(instruction != Instruction.PutDataMessage || !reply.isError())
								? true
								: keepOpen,
								reply);
					}

					if (reader.getInfo() != null) onMessage(reader.getInfo());

					// Values are applied only when at least as many were decoded as the count
					// says; otherwise replyMode becomes Default.
					if ( (reader.getFlags() > 0) && (reader.getValues() != null) && (reader.getValues().size() >= reader.getFlags()))
					{
						handleReply(reader.getFlags(),reader.getValues());
					}
					else
					{
						this.replyMode = RefreshMode.Default;
					}

					// Rebuilt from the reader's latest info and values with the final status code.
					response = new NodeResponse(reply.getCode(), reader.getInfo(), reader.getValues(), true);
				}
			}
			catch (Exception ex)
			{
				// Any failure above, including parse errors in the reply handlers, ends the
				// request with Error.
				Session.logError(getClassName(), "NodeRequest Send() Exception:" + ex.toString(), ex);
				reply = ResponseStatus.Error;
			}
			finally
			{
				// Charging runs even after a failure; Surf requests are never charged, and a null
				// connection skips it.
				if (instruction != Instruction.Surf)onRouteComplete(connection);

				Session.logDebug(tag, "Ending Request (instruction: " + this.instruction + ")");

				// Reset in finally so isEnabled is true again even when the request fails.
				setEnabled(true);
			}

			return reply;
		}
	}

	/**
	 * Returns NotConnected when Session reports no network, otherwise OK.
	 */
	protected ResponseStatus checkConnected() {
		return (!Session.isNetworkAvailable() ? ResponseStatus.NotConnected : ResponseStatus.OK);
	}

	protected String getClassName() { return this.getClass().getName(); }
}
