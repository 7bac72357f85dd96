/*
 * Sends and receives fixed 229-byte UDP datagrams to one address and port, counting packets as it
 * goes. sendPacket is the single send path; after counted sends it calls maybeSendAck, which sends
 * a status report once packetsSinceAck reaches ackThreshold and resets the window counters.
 * receivePacket advances the received, window and sequence counters, while receiveUncounted leaves
 * them alone. Failures are logged, not thrown: sends are dropped and receives return null.
 */
package com.peltadex.android.horizoncalllibrary.socket;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.call.IpCallTask;
import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;
import com.peltadex.android.horizoncalllibrary.report.ControlReport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UdpConnection {
  private static final String logTag = UdpConnection.class.getName();
  private DatagramSocket socket = null;
  public InetAddress address;
  public int port;
  private int packetsSinceAck = 0;
  private int bytesSinceAck = 0;
  private int sequenceNumber = 0;
  /**
   * The constructor always replaces this with the Control_Packet_Frequency setting.
   */
  private int ackThreshold = 20;
  private int lastPacketSize = 0;
  private int totalBytesSent = 0;
  private int packetsReceived = 0;
  private int packetsSent = 0;
  
  public UdpConnection(String ipAddress, int port, int timeoutMillis) {
    this.port = port;
    try {
      // If creation fails the socket stays null; sendPacket then skips the network send but still
      // updates its counters.
      this.socket = new DatagramSocket();
      this.socket.setTrafficClass(1);
      this.socket.setSoTimeout(timeoutMillis);
    } catch (SocketException e) {
      Session.logDebug(logTag, "Error creating DatagramSocket.");
      Session.logError(logTag, "UDP", e);
    }
    try {
    	this.address = InetAddress.getByName(ipAddress);
    }
    catch (Exception e) {
   	Session.logError(logTag, "UDP", e);
    }
    this.ackThreshold = SettingsStore.getInt(Setting.Control_Packet_Frequency);
  }
  
  private void sendStatusPacket(ControlReport report) {
    // Payload is a type byte, int, int, quality byte, int, int, all little-endian, 18 bytes; the
    // remaining 211 bytes stay zero.
    byte[] data = new byte[229];
    ByteBuffer buffer = ByteBuffer.wrap(data);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte)MessageTypes.CODE_249);
    buffer.putInt(report.getPacketsSinceAck());
    buffer.putInt(report.getReceivedSinceAck());
    buffer.put((byte)report.getQuality());
    buffer.putInt(report.getPacketsSent());
    buffer.putInt(report.getPacketsReceived());
    // Counters are reset before the send, and the send then adds 1 to packetsSinceAck, so the
    // status packet counts toward the next window; passing true keeps sendPacket from calling
    // maybeSendAck again.
    this.packetsSinceAck = 0;
    this.bytesSinceAck = 0;
    sendPacket(data, data.length, true);
  }
  
  private void maybeSendAck() {
    // With ackThreshold 20, the twentieth counted send triggers a report. The received figure
    // comes from bytesSinceAck, which receivePacket raises by one per packet, not per byte.
    if (this.packetsSinceAck >= this.ackThreshold)
    {
      ControlReport report = new ControlReport();
      report.setPacketsSinceAck(this.packetsSinceAck);
      report.setReceivedSinceAck(this.bytesSinceAck);
      report.setQuality(IpCallTask.quality); //Get Quality
      report.setPacketsSent(this.packetsSent);
      report.setPacketsReceived(this.packetsReceived);
      sendStatusPacket(report);
    }
  }
  public int getPacketsReceived() {
	    return this.packetsReceived;
	  }
  public void setSequenceNumber(int sequenceNumber)
  {
    this.sequenceNumber = sequenceNumber;
  }
  
  public void sendTimingReport(long paramLong1, long paramLong2, float paramFloat) {
    // A type byte, two longs and a float fill the first 21 bytes; this send goes through
    // maybeSendAck and can trigger a status report.
    byte[] data = new byte[229];
    ByteBuffer buffer = ByteBuffer.wrap(data);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte)MessageTypes.TIMING_REPORT);
    buffer.putLong(paramLong1);
    buffer.putLong(paramLong2);
    buffer.putFloat(paramFloat);
    
    sendPacket(data, data.length, false);
    Session.logDebug(logTag, MessageTypes.TIMING_REPORT + "|" + paramLong1 + "|" + paramLong2 + "|" + paramFloat);
  }

  /**
   * The 229-byte hang-up packet [255][phone][conference id][credit]; a conference id above 0
   * moves the far end into that conference.
   */
  public void onCallConnected(long phone, long conferenceId, float credit) {
    byte[] data = new byte[229];
    ByteBuffer buffer = ByteBuffer.wrap(data);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte)MessageTypes.CODE_255);
    buffer.putLong(phone);
    buffer.putLong(conferenceId);
    buffer.putFloat(credit);
    sendPacket(data, data.length, false);
  }
  
  //Packets
  public void sendPacket(byte[] data, int length, boolean skipStatusCheck) {
    try {
      DatagramPacket packet = new DatagramPacket(data, length, this.address, this.port);
      if (this.socket != null) {
        this.socket.send(packet);
      }
      // Counters move even when the socket is null and nothing went out, but a send that throws
      // skips them. Each packet adds its length plus 28, so a 229-byte packet adds 257 to
      // totalBytesSent.
      this.totalBytesSent += length + 28;
      this.packetsSent += 1;
      this.packetsSinceAck += 1;
      if (!skipStatusCheck) {
        maybeSendAck();
      }
    } catch (SocketException e) {
      Session.logError(logTag, "SendPacket()", e);
    } catch (IOException e) {
      Session.logError(logTag, "SendPacket()", e);
    } catch (IllegalArgumentException e) {
      Session.logError(logTag, "SendPacket()", e);
    }
  }
  public int getPacketsSent() {
	    return this.packetsSent;
	  }
  public void sendCommand(int command) {
    byte[] data = new byte[229];
    // Only the low 8 bits of command are kept, in the first byte; the other 228 bytes stay zero.
    data[0] = ((byte)(command));
    boolean skipStatusCheck = false;
    // These commands still count toward the window but bypass maybeSendAck, so they never trigger
    // a report themselves.
    if ((command == MessageTypes.TIMING_REPORT) || (command == MessageTypes.CODE_254) || (command == 24)) {
      skipStatusCheck = true;
    }
    sendPacket(data, data.length, skipStatusCheck);
  }
  
  public int getSequenceNumber() {
    return this.sequenceNumber;
  }
  
  //Receive Packet
  public DatagramPacket receivePacket(int size)	{
    try	{
      byte[] data = new byte[size];
      DatagramPacket packet = new DatagramPacket(data, data.length);
      // Blocks up to the timeout given to the constructor; a datagram longer than size is cut to
      // size bytes. A timeout returns null without logging.
      this.socket.receive(packet);
      // Adds the same 28 as sendPacket does for sent packets.
      this.lastPacketSize = (packet.getLength() + 28);
      this.packetsReceived += 1;
      this.bytesSinceAck += 1;
      this.sequenceNumber += 1;
      return packet;
    } catch (SocketTimeoutException e) {
      //Do Nothing
    } catch (IOException e) {
      Session.logError(logTag, "RecievePacket()", e);
    }
    return null;
    }
  
  public DatagramPacket receiveUncounted(int size) {
	    try	{
	      byte[] data = new byte[size];
	      DatagramPacket packet = new DatagramPacket(data, data.length);
	      // Same as receivePacket but touches no counters, so these packets never appear in status
	      // reports or in the sequence number.
	      this.socket.receive(packet);	      
	      return packet;
	    } catch (SocketTimeoutException e) {
	      //Do Nothing
	    } catch (IOException e) {
	      Session.logError(logTag, "RecievePacket()", e);
	    }
	    return null;
	    }

  public void close() {
    if (this.socket != null) {
      // disconnect runs only on a connected socket, and close only if the socket is still open, so
      // repeated calls do no harm.
      if (this.socket.isConnected()) {
        Session.logDebug(logTag, "Socket was connected. Disconnecting.");
        this.socket.disconnect();
      }
      if (!this.socket.isClosed()) {
    	  this.socket.close();
      }
    }
  }
}
