/*
 * Wraps one blocking TCP socket: the constructors open it, some retrying and switching to a
 * failover host, and the read and send methods then run over it while tallying bytes received and
 * sent. Those tallies feed getReceivedLength, getSentLength and getTotalLength, which add fixed
 * padding amounts to them. Each read sets the socket timeout before reading, so timeouts are per
 * call. Session.forceLogin is shared state: a successful failover sets it, and later
 * failover-aware constructors then skip the primary host. close() nulls the socket, after which
 * isConnected() is false and available() is 0.
 */
package com.peltadex.android.horizoncalllibrary.socket;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TcpConnection {
	private static final String logTag = TcpConnection.class.getName();

	protected Socket socket;
	public InetSocketAddress address = null;
	protected int bytesReceived = 0;
	protected int bytesSent = 0;
	protected OutputStream out;
	protected InputStream in;
	public int port;
	/**
	 * Shared by every instance; readDefaultByte uses it for each read, so changing it affects all
	 * connections at once.
	 */
	public static int readTimeout = 30000;
    /**
     * Used by the constructors without a timeout argument and by connectFailover, even when the
     * primary attempts used a caller-given timeout.
     */
    public static int connectTimeout = 5000;

	/**
	 * Adds 40 for each of floor(length / 1360) + 1 blocks; length / 1360 is integer division, so
	 * Math.round has nothing left to round. Example: 3000 gives 3000 / 1360 = 2, (2 + 1) * 40 =
	 * 120, result 3120; 0 gives 40 and 1360 gives 1440.
	 */
	public static int framedLength(int length) {
		return length + ((Math.round(length / 1360) + 1) * 40);
	}

	/**
	 * Same block padding as framedLength plus a flat 460, so 3000 gives 3000 + 460 + 120 = 3580.
	 */
	public static int overheadLength(int length) {
		return length + 460 + ((Math.round(length / 1360) + 1) * 40);
	}

	/**
	 * This instance has a null socket, so isConnected() is false, available() is 0 and
	 * checkAvailable() is -987.
	 */
	public static final TcpConnection INSTANCE = new TcpConnection();

	/**
	 * Leaves socket, address and streams null; being private, it is reached only through INSTANCE.
	 */
	private TcpConnection() {
		
	}

	/*
	 * Connects to ipAddress; a connection failure is rethrown unchecked
	 */
	public TcpConnection(String ipAddress, int port) {
		this.port = port;
		try {
			this.socket = new Socket();
			this.address = new InetSocketAddress(ipAddress, port);
			this.socket.connect(this.address, connectTimeout);
			Session.logDebug(logTag, "New Socket Created to ipAddress " + ipAddress + " on port " + port);
		} catch (IOException e) {
			// sneakyThrow throws by itself, so this outer throw only tells the compiler the
			// constructor ends here, and choosing T = RuntimeException keeps the IOException out
			// of the throws clause.
			throw TcpConnection.<RuntimeException>sneakyThrow(e);
		}
	}
	
	public TcpConnection(byte[] ipAddress, int port) throws IOException {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByAddress(ipAddress);
		} catch (UnknownHostException e) {
			Session.logError(logTag, "Unknown Host", e);
			// getByAddress rejects arrays of an illegal length, and then the constructor returns
			// without connecting: socket and address stay null, so isConnected() returns false.
			return;
		}
		this.socket = new Socket();
		this.port = port;
		this.address = new InetSocketAddress(inetAddress, this.port);
		try {
			this.socket.connect(this.address, connectTimeout);
		} catch (IOException e) {
			Session.logError(logTag, "Error connecting to " + this.address + ":" + this.port, e);
			throw e;
		}
	}
	
	public TcpConnection(String ipAddress, int port, int timeoutMillis) throws IOException {
		this.port = port;
		try {
			this.socket = new Socket();
			this.address = new InetSocketAddress(ipAddress, port);
			// timeoutMillis bounds only this connect; reads set their own timeout each time.
			this.socket.connect(this.address, timeoutMillis);
		} catch (IOException e) {
			Session.logError(logTag, "Error connecting to " + this.address + ":" + this.port, e);
			throw e;
		}
	}
	
	/*
	 * Connects to ipAddress, retrying twice before falling back to
	 * failoverIpAddress; goes straight to the failover address once it is in use
	 */
	public TcpConnection(String ipAddress, String failoverIpAddress, int port) throws IOException {
		this.port = port;
		try {
			this.socket = new Socket();
			this.address = new InetSocketAddress(ipAddress, port);
			this.socket.connect(this.address, connectTimeout);
			Session.logDebug(logTag, "New Socket Created to ipAddress " + ipAddress + " on port " + port);		
		 } catch (IOException e) {
	         if(Session.forceLogin==true){
	        	 connectFailover(failoverIpAddress, port, e);
	        } else {
			try {
				// An interrupted pause ends early with the interrupt flag restored, and the next
				// attempt still runs.
				Thread.sleep(500L);
		    } catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
			}
		    try {
		    	this.socket = new Socket();
		    	this.address = new InetSocketAddress(ipAddress, port);
		    	this.socket.connect(this.address, connectTimeout);
		    	Session.logDebug(logTag, "New Socket Created to ipAddress " + ipAddress + " on port " + port);		
		    } catch (IOException retryError) {
		    	try {
		    		Thread.sleep(500L);
		    	} catch (InterruptedException e2) {
		    		Thread.currentThread().interrupt();
		    	}
		    	try {
		    		this.socket = new Socket();
		    		this.address = new InetSocketAddress(ipAddress, port);
		    		this.socket.connect(this.address, connectTimeout);
			    	Session.logDebug(logTag, "New Socket Created to ipAddress " + ipAddress + " on port " + port);		
		    	} catch (IOException e3) {
		    		// Passes the first failure e, not e3, so if the failover also fails the caller
		    		// sees the exception from the first primary attempt. Worst case with default
		    		// timeouts: three 5000 ms primary connects, three 500 ms pauses and a 5000 ms
		    		// failover connect, about 21.5 s plus name lookups.
		    		connectFailover(failoverIpAddress, port, e);
		    	}
		    }	      
	     }
	   }
	}
	/*
	 * Same as above with a connect timeout, logging each failed attempt
	 */
	public TcpConnection(String ipAddress, String failoverIpAddress, int port, int timeoutMillis) throws IOException {
		this.port = port;
		try {
			this.socket = new Socket();
			this.address = new InetSocketAddress(ipAddress, port);
			this.socket.connect(address, timeoutMillis);
		} catch (IOException e) {
			// this.address in the message is the address just tried, since it is set before
			// connect.
			Session.logError(logTag, "Error connecting to " + this.address + ":" + this.port + ", attempt: 1", e);
		   if(Session.forceLogin==true){
	        	 connectFailover(failoverIpAddress, port, e);
	        } else {
		   try {
		     Thread.sleep(500L);
		    } catch (InterruptedException e1) {
		    	Thread.currentThread().interrupt();
		    }
		    try {
		    	this.socket = new Socket();
		    	this.address = new InetSocketAddress(ipAddress, port);
		    	this.socket.connect(this.address, timeoutMillis);
		    } catch (IOException e2) {
		    	Session.logError(logTag, "Error connecting to " + this.address + ":" + this.port + ", attempt: 2", e2);
		    	
		    	try {
		    		Thread.sleep(500L);
		        } catch (InterruptedException e3) {
		        	Thread.currentThread().interrupt();
		        }
		        try {
		        	this.socket = new Socket();
		        	this.address = new InetSocketAddress(ipAddress, port);
		        	this.socket.connect(this.address, timeoutMillis);
		        } catch (IOException e4) {
		        	Session.logError(logTag, "Error connecting to " + this.address + ":" + this.port + ", attempt: 3", e4);
		        	// The primary attempts used timeoutMillis, but connectFailover connects with
		        	// the static connectTimeout; on total failure the caller again gets e from
		        	// attempt 1.
		        	connectFailover(failoverIpAddress, port, e);
		        }
		      }
	       }
		}
	}
	
	/**
	 * Pauses 500 ms, then makes a single connect to the failover host. On success it sets
	 * Session.forceLogin, which sends later failover-aware constructors straight here; on failure
	 * it rethrows the caller's earlier exception e and drops e4.
	 */
	private void connectFailover(String failoverIpAddress, int port, IOException e) throws IOException {
		try {
			Thread.sleep(500L);
        } catch (InterruptedException e1) {
        	Thread.currentThread().interrupt();
        }
        try {
        	this.socket = new Socket();
        	this.address = new InetSocketAddress(failoverIpAddress, port);
        	this.socket.connect(this.address, connectTimeout);
        	Session.forceLogin=true;
    	    Session.logDebug(logTag, "New Socket Created to **failoverIpAddress** " + failoverIpAddress + " on port " + port);		
        } catch (IOException e4) {
          throw e;
        }

	}

	/**
	 * A new DataInputStream on every call loses nothing, because DataInputStream does not buffer.
	 * At end of stream read() gives -1, which is not counted and is returned as (byte) -1.
	 */
	public byte readByte(int timeout, boolean quiet) throws IOException {
		int i;
		try {
			this.socket.setSoTimeout(timeout);
			this.in = this.socket.getInputStream();
			DataInputStream input = new DataInputStream(this.in);
			i = input.read();
			if (i >= 0)
				this.bytesReceived += 1;
		} catch (SocketTimeoutException e) {

			// quiet only lowers the log level and drops the stack trace; the exception is rethrown
			// either way.
			if (quiet)
				Session.logDebug(logTag, "ReadByte() timed out on read");
			else
				Session.logError(logTag, "ReadByte() timed out on read", e);

			throw e;
		} catch (IOException e) {

			if (quiet)
				Session.logDebug(logTag, "ReadByte()");
			else
				Session.logError(logTag, "ReadByte()", e);

			throw e;
		}
		return (byte) i;
	}

	public int getReceivedLength() {
		return framedLength(this.bytesReceived);
	}

	// Byte
	public int sendByte(byte value) throws IOException {
		try {
			this.out = this.socket.getOutputStream();
			// write(int) sends only the low 8 bits of its argument; the count rises only after the
			// write returns.
			this.out.write(value);
			this.bytesSent += 1;
		} catch (IOException e) {
			Session.logError(logTag, "Send byte", e);
			throw e;
		}
		return 1;
	}

	// Bytes
	public int sendBytes(byte[] data) throws IOException {
		try {
			this.out = this.socket.getOutputStream();
			this.out.write(data);
			// Counted only after write returns, so a failed write leaves bytesSent unchanged.
			this.bytesSent += data.length;
		} catch (IOException e) {
			Session.logError(logTag, "Send bytes", e);
			throw e;
		}
		return data.length;
	}

	/**
	 * timeout is applied to each read, not to the whole loop. At end of stream this returns
	 * fewer than length bytes, so callers must check the count.
	 */
	public int receiveFully(byte[] buffer, int length, int timeout) throws IOException {
		return receiveFully(buffer, 0, length, timeout);
	}

	/**
	 * The same, filling buffer from offset on.
	 */
	public int receiveFully(byte[] buffer, int offset, int length, int timeout) throws IOException {
		int i = 0;
		try {
			this.socket.setSoTimeout(timeout);
			this.in = this.socket.getInputStream();
			DataInputStream input = new DataInputStream(this.in);
			int k;
			// Loops until length bytes arrive or end of stream; length 0 skips the loop and
			// returns 0. bytesReceived grows per chunk, so if a later read times out the earlier
			// bytes stay counted and in buffer while the caller gets only the exception.
			while (i < length) {
				// read never returns 0 here because length - i is positive; offset + length beyond
				// the buffer end raises IndexOutOfBoundsException, which these catches do not
				// handle.
				k = input.read(buffer, offset + i, length - i);
				if (k < 0)
					break;
				i += k;
				this.bytesReceived += k;
			}
		} catch (SocketTimeoutException e) {
			Session.logError(logTag, "Socket timed out on read", e);
			throw e;
		} catch (IOException e) {
			Session.logError(logTag, "TCP Recieve IOException", e);
			throw e;
		}
		return i;
	}

	// partial
	public int receivePartial(byte[] buffer, int offset, int length, int timeout) throws IOException {
		try {
			this.socket.setSoTimeout(timeout);
			this.in = this.socket.getInputStream();
			DataInputStream input = new DataInputStream(this.in);
			// One read only: returns between 1 and length bytes, or -1 at end of stream, which is
			// not counted; a timeout is logged as an error and rethrown like any other
			// IOException.
			int i = input.read(buffer, offset, length);
			if (i > 0)
				this.bytesReceived += i;
			return i;
		} catch (IOException e) {
			Session.logError(logTag, "Receive()", e);
			throw e;
		}
	}

	public int getSentLength() {
		return overheadLength(this.bytesSent);
	}

	public byte readByteWithTimeout(int timeout) throws IOException {
		return readByte(timeout, false);
	}

	public int getTotalLength() {
		// Example: 3000 bytes received and 1000 sent gives 3120 + (1000 + 460 + 40) = 4620.
		return getReceivedLength() + getSentLength();
	}

	public int available() throws IOException {
		if (this.socket != null) {
			// Socket.getInputStream throws an IOException when the socket is closed or not
			// connected, and this method passes it on.
			if (this.socket.getInputStream() != null) {
				return this.socket.getInputStream().available();
			}
		}
		return 0;
	}

	public boolean isConnected() {
		if (this.socket == null)
			return false;
		return this.socket.isConnected();
	}

	public int checkAvailable() throws IOException {
		// -987 stands for no socket or a failing available() call; 0 and positive counts pass
		// through. getInputStream sits outside the try, so its IOException still reaches the
		// caller.
		int result = -987;
		if (this.socket != null) {
			InputStream stream = this.socket.getInputStream();
			try {
				int available = stream.available();
				if (available > 0) {
					result = available;
				} else if (available == 0) {
					result = 0;
				}
			} catch (IOException e) {
				Session.logDebug(logTag, "IOException while checking availability of socket");
			}
		}
		return result;
	}

	public byte readDefaultByte() throws IOException {
		return readByteWithTimeout(readTimeout);
	}

	public void close() {
		if (this.socket != null) {
			try {
				this.socket.close();
				// Nulled only after a successful close, so after an IOException from close() the
				// field keeps the socket and isConnected() may still report true.
				this.socket = null;
			} catch (IOException e) {
				Session.logError(logTag, "Close()", e);
			}
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast to T unchecked at run time, so any Throwable is thrown as it is,
		// while a caller that picks T = RuntimeException needs no throws clause.
		throw (T) thrown;
	}
}
