/*
 * Sends a Route request to a node server over TCP and works through the stream of replies on a
 * background thread. A reroute reply starts more runs of this same object on fresh threads, each
 * taking one server from rerouteTargets. A reserved reply counts as pending and starts a
 * CallSessionTask for calls or is queued in surfResults for surf; busy replies are tallied, and a
 * flagged reply ends the loop. The caller waits on requestQueue for a status or a UdpDetails
 * marker, the main and reroute threads meet through doneSignals, and while reservations are
 * pending a RouteTimeoutTask checks every second.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SessionType;
import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.call.IpCallTask;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.dialog.ErrorMessages;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PacketBase;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RouteRequest extends NodeRequest  implements Runnable {
    /**
     * Set by getReplyMode; makes a flagged final reply end every sub-request.
     */
    private boolean closeOnDone = false;
    private static final String TAG = RouteRequest.class.getName();
    protected final boolean encrypted;
    protected final boolean compressed;
    /**
     * Deadline for the reply loop, read by RouteTimeoutTask; extended when a line is reserved.
     */
    volatile long timeOutTime;
    /**
     * Text shown if routing ends with an exception or by timeout.
     */
    volatile String statusText;
    /**
     * Shared by every thread running this instance, so clearing it stops the main and reroute
     * loops alike.
     */
    private volatile boolean running;

    /**
     * Number of reserved replies seen across all threads of this request.
     */
    final AtomicInteger pendingCount;
    /**
     * Number of reroute servers queued; run() treats any value above zero as meaning the new
     * thread is a reroute thread.
     */
    private final AtomicInteger rerouteCount;
    /**
     * The caller's wait queue: it receives ResponseStatus values or a UdpDetails marker, and it is
     * shared with each CallSessionTask.
     */
    private final BlockingQueue<Object> requestQueue;
    /**
     * One byte 4 per busy reply; drained by allBusy.
     */
    private final BlockingQueue<Byte> busyResults;
    /**
     * Reroute targets as "primary,failover" strings, taken one per reroute thread in the order
     * queued.
     */
    private final BlockingQueue<String> rerouteTargets;
    /**
     * Hand-off between threads: a reroute thread waits here after its final reply until the main
     * thread puts a signal.
     */
    private final BlockingQueue<String> doneSignals;
    private final BlockingQueue<NodeReply> surfResults;
    /**
     * Synchronized list, so the finish methods and timeout checks can read it while reply threads
     * add to it.
     */
    private final List<CallSessionTask> subRequests;
    /**
     * Once set, further reroute and busy replies are ignored.
     */
    private volatile boolean closing;
    private final ErrorMessages messageFactory;
    private boolean timerScheduled;
    private final BlockingQueue<NodeRequest> responseQueue;

    private final boolean useSecure;
    private final String chargeCode;
    final SessionType sessionType;
    private String clientInfo;
    private static final Object sharedKey = new Object();
    /**
     * Guards the finish methods; getLock returns sharedKey instead.
     */
    private static final Object lock = new Object();

    public RouteRequest(long nodeId, boolean encrypted, BlockingQueue<NodeRequest> responseQueue, boolean useSecure,
	    String chargeCode, SessionType sessionType, boolean compressed) {
	super(nodeId, Instruction.Route, MessageType.Unknown.getCode());
	this.encrypted = encrypted;
	this.compressed = compressed;

	running = true;
	pendingCount = new AtomicInteger(0);
	rerouteCount = new AtomicInteger(0);
	requestQueue = new LinkedBlockingQueue<>();
	busyResults = new LinkedBlockingQueue<>();
	rerouteTargets = new LinkedBlockingQueue<>();
	doneSignals = new LinkedBlockingQueue<>();
	surfResults = new LinkedBlockingQueue<>();
	subRequests = Collections.synchronizedList(new ArrayList<CallSessionTask>());
	closing = false;
	messageFactory = new ErrorMessages();
	timerScheduled = false;

	this.responseQueue = responseQueue;
	this.useSecure = useSecure;
	this.chargeCode = chargeCode;
	this.sessionType = sessionType;
	clientInfo = "";
	// Resets the shared gain level; sendRoute later sets it to the count of the first reply.
	CallRouter.routingState.setGainLevel(0);
    }

    private Runnable newSubTask(final NodeReply reply) {
	CallSessionTask task;
	// The task is registered before it starts, so a later finish sweep can cancel it.
	subRequests.add(task = new CallSessionTask(reply, requestQueue, busyResults, responseQueue));
	return task;
    }

    private static void runOnce(Runnable task) {
	// Each call gets its own thread; shutdown lets the queued task run to its end and then lets
	// the thread exit.
	ExecutorService executor = Executors.newSingleThreadExecutor();
	executor.execute(task);
	executor.shutdown();
    }

    private synchronized void scheduleTimeoutCheck(long startTime) {
	// start the timeout timer only while sub-requests are pending
	if (pendingCount.get() <= 0 || timerScheduled) {
	    return;
	}
	// Only one timer per request, even though each reply thread reaches this point.
	timerScheduled = true;

	ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	// First check one second after start, then every second until RouteTimeoutTask shuts the
	// scheduler down.
	scheduler.scheduleAtFixedRate(
		new RouteTimeoutTask(this, this, scheduler, startTime),
		1L, 1L, TimeUnit.SECONDS);
    }

    private void sendRoute(final boolean rerouted, final String serverIp, final String serverIpFailover) {
	TcpConnection connection = null;
	try {
	    int port = SettingsStore.getInt(Setting.BasePort);
	    boolean allowFailover = SettingsStore.getBoolean(Setting.AllowFailover);

	    if (allowFailover) {
		// A port setting of 0 falls back to 3010, and the connect timeout gets 3000 ms extra.
		connection = new TcpConnection(serverIp, serverIpFailover, port == 0 ? 3010 : port,
			TcpConnection.connectTimeout + 3000);
	    } else {
		connection = new TcpConnection(serverIp, port == 0 ? 3010 : port,
			TcpConnection.connectTimeout + 3000);
	    }
	    // The request packet is built from the header read off the new connection, so the header
	    // must be read before anything is sent.
	    byte[] response = createResponse(reader.readHeader(connection), nodeId, rerouted).getData();
	    connection.sendBytes(response);
	    NodeReply reply = null;
	    boolean outOfPhones = false;
	    reply = reader.readResponse(connection);
	    // Only the first reply's ReservedPhone status resumes the call here.
	    outOfPhones = (reply.getStatus() == ResponseStatus.ReservedPhone);

	    if (outOfPhones) {
		CallActivity.resumeCall();
	    }
	    CallRouter.routingState.setGainLevel(reply.getCount());

	    long startTime = System.currentTimeMillis();
	    // For example, a readTimeout of 10000 ms set at time T lets the loop run until T+10000
	    // unless a reserved reply moves the deadline.
	    timeOutTime = startTime + TcpConnection.readTimeout;
	    statusText = StringResources.connectingText;

	    // The loop ends on shutdown, on the deadline, or on a break after a final or error reply.
	    while (running && (System.currentTimeMillis() <= timeOutTime) && (reply != null)) {

		if (reply != null) {
		    if (reply.isFlagged()) {
			Session.logDebug(TAG,
				"Routing: FINAL response received: " + reply.getStatus()
					+ (rerouted ? "(reroute thread)" : ""));
			// Passes the value count, which is 0 when there are no values.
			super.handleReply(reply.getValues() == null ? 0 : reply.getValues().size(), reply.getValues());

			onRouteComplete(connection);
			if (rerouted) {
			    Session.logDebug(TAG,
				    "Routing: FINAL response received: Closing request socket (not replacing as it is a reroute)");
			    connection.close();
			    connection = null;
			    // wait for the main thread to signal that it is finished
			    doneSignals.take();
			    Session.logDebug(TAG,
				    "Routing: FINAL response received: Reroute thread received signal to finish");
			} else {
			    if (reply.getStatus() == ResponseStatus.KeepOpen) {
				Session.logDebug(TAG,
					"Routing: FINAL response received: Swapping socket. Status: "
						+ reply.getStatus());
				// If the push task does not take the socket, connection stays set and is closed
				// after the loop.
				if (PushRegistrationTask.takeConnection(connection)) {
				    connection = null;
				}
			    } else {
				Session.logDebug(TAG,
					"Routing: FINAL response received: NOT Swapping socket. Status: "
						+ reply.getStatus());
				connection.close();
				connection = null;
			    }
			    // signal a waiting reroute thread
			    doneSignals.put("");
			    Session.logDebug(TAG,
				    "Routing: FINAL response received: Reroute thread signaled to finish from main thread");
			}

			// A refusal is posted only when nothing was reserved and this thread has the last
			// word: either the main thread with no reroutes, or a reroute thread. For example, a
			// main thread with rerouteCount 2 skips this and leaves the refusal to the reroute
			// threads.
			if (pendingCount.get() <= 0 && (rerouteCount.get() <= 0 || (rerouteCount.get() > 0 && rerouted))) {
			    Session.logDebug(TAG,
				    "Routing: response received: " + reply.getStatus()
					    + (rerouted ? "(reroute thread)" : "") + ". Posting error message.");
			    String message = reply.getValues() != null && reply.getValues().size() > 0
				    ? (String) reply.getValues().get(0) : "";
			    // allBusy drains busyResults, so it is true only if at least one busy reply came
			    // in since the last drain.
			    ResponseStatus refusal = allBusy() ? ResponseStatus.ReserveBusy : ResponseStatus.NotAvailable;
			    String error = messageFactory.getErrorMessage(refusal, message);
			    IpCallTask.stopTones();
			    if (sessionType == SessionType.Call) {
				// Credit errors are recognised by the message starting with the status code's
				// digits.
				if (message.startsWith(
					String.valueOf(ResponseStatus.InsufficientCreditExpired.getCode()))) {
				    CallActivity.showCallEnded(StringResources.creditExpiredText, true);
				} else if (message.startsWith(String.valueOf(ResponseStatus.NoCredit.getCode()))) {
				    CallActivity.showCallEnded(StringResources.noCreditText, true);
				} else {
				    CallActivity.showCallEnded(error, true);
				}
			    }
			    finishNotifyActive();
			    // Nothing was reserved, so no sub-request wakes the waiting caller: it gets the refusal.
			    requestQueue.offer(reply.getStatus().isError() ? reply.getStatus() : refusal);
			}

			if (sessionType == SessionType.Surf) {
			    // EMPTY tells the surf consumer that no more replies follow.
			    surfResults.offer(NodeResponse.EMPTY);
			}
			if (closeOnDone) {
			    finishNotifyAll();
			}
			break;
		    }

		    // please reroute
		    else if (!closing && !rerouted && reply.getStatus() == ResponseStatus.Rereoute) {
			Session.logDebug(TAG,
				"Routing: response received: " + reply.getStatus()
					+ (rerouted ? "(reroute thread)" : ""));
			// Only the main thread reroutes. values[1] holds comma-separated node ids; for
			// example, "12,34" queues two targets, starts two threads and leaves rerouteCount at
			// 2.
			String ips = reply.getValues() != null ? (String) reply.getValues().get(1) : "";
			if (ips != null && !ips.equals("")) {
			    String split[] = ips.split(",");
			    for (int i = 0; i < split.length; i++) {
				rerouteCount.incrementAndGet(); // keep track of number of re-route servers
				String serverIp2 = HostResolver.nodeAddress(Long.parseLong(split[i]));
				String serverIpFailover2 = HostResolver.failoverAddress(Long.parseLong(split[i]));
				// Count and target are set before the thread starts, so its run() sees a count
				// above zero and finds a target to take.
				rerouteTargets.offer(serverIp2 + "," + serverIpFailover2);
				runOnce(this);
			    }
			}
		    }

		    // busy, remembered for the final error message
		    else if (!closing && reply.getStatus() == ResponseStatus.ReserveBusy) {
			Session.logDebug(TAG,
				"Routing: response received: " + reply.getStatus()
					+ (rerouted ? "(reroute thread)" : ""));
			busyResults.offer((byte) 4);
		    }

		    // reserved: keep ringing for RingingTimeout seconds
		    else if ((reply.getStatus() == ResponseStatus.ReservedPhone)
			    || (reply.getStatus() == ResponseStatus.ReservedLine)) {
			// For example, a RingingTimeout of 30 moves the deadline to now + 30000 ms.
			timeOutTime = System.currentTimeMillis()
				+ (SettingsStore.getInt(Setting.RingingTimeout) * 1000L);
			statusText = StringResources.ringingText;
			Session.logDebug(TAG,
				"Routing: response received: " + reply.getStatus()
					+ (rerouted ? "(reroute thread)" : ""));
			// Counted before the sub-task starts, so the timeout check sees it.
			pendingCount.incrementAndGet();
			if (sessionType == SessionType.Call) {
			    runOnce(newSubTask(reply));
			} else if (sessionType == SessionType.Surf) {
			    surfResults.offer(reply);
			}
		    }

		    // failed requests
		    else if (reply.getStatus().isError()) {
			Session.logDebug(TAG,
				"Routing: response received: " + reply.getStatus()
					+ (rerouted ? "(reroute thread)" : ""));

			// An error on a reroute thread stops only that thread; an error on the main thread
			// ends the whole request.
			if (!rerouted) {
			    String message = reply.getValues().size() > 0 ? (String) reply.getValues().get(0) : "";
			    String error = messageFactory.getErrorMessage(reply.getStatus(), message);
			    IpCallTask.stopTones();
			    if (sessionType == SessionType.Call) {
				CallActivity.showCallEnded(error, true);
			    }
			    finishNotifyActive();
			    requestQueue.offer(reply.getStatus()); // for a caller that no sub-request wakes
			}
			break;
		    }
		}
		// Blocks on the same connection for the next reply.
		reply = reader.readResponse(connection);
		Session.logDebug(TAG,
			"Routing: next response consumed from socket: " + reply.getStatus()
				+ (rerouted ? "(reroute thread)" : ""));
	    }

	    if (connection != null) {
		connection.close();
		connection = null;
	    }
	    // Reached by each thread that leaves the loop normally; the timer starts only if
	    // reservations are pending.
	    scheduleTimeoutCheck(startTime);
	} catch (Exception ex) {
	    // Ends every sub-request and stops all threads of this request.
	    finishNotifyAll();
	    if (sessionType == SessionType.Call) {
		// Shows the last status text set before the failure.
		CallActivity.showCallEnded(statusText, true);
	    }
	    IpCallTask.stopTones();
	    Session.logError(getClassName(), "NodeRequest Send() Exception:", ex);
	    running = false;
	} finally {
	    if (connection != null) {
		// Runs the charge bookkeeping for a connection still open after an exception or an early
		// exit.
		onRouteComplete(connection);
		try {
		    connection.close();
		} catch (Exception cex) {
		    Session.logError(getClassName(), "NodeRequest Send() close Exception:", cex);
		}
	    }
	    // The main thread always signals here, so each reroute thread blocked in take() is released
	    // even after a failure.
	    if (!rerouted) {
		try {
		    // LinkedBlockingQueue is unbounded, so put does not block; with rerouteCount 0, one
		    // signal is still put.
		    for (int i = Math.max(1, rerouteCount.get()); i > 0; i--) {
			doneSignals.put("");
		    }
		} catch (InterruptedException iex) {
		    Thread.currentThread().interrupt();
		}
	    }
	}
    }

    private boolean signalSubRequest(boolean removeFromQueue, CallSessionTask request, UdpDetails details) {
	// Each sub-request is cancelled, but only the first call in a sweep posts details to the
	// caller; the returned true makes later calls skip the offer. With an empty list nothing is
	// posted.
	request.setCancelled(true);
	if (!removeFromQueue) {
	    requestQueue.offer(details);
	    removeFromQueue = true;
	}

	return removeFromQueue;
    }

    final boolean allBusy() {
	// Starts true only if at least one busy reply is queued.
	boolean allBusy = !busyResults.isEmpty();

	// Drains the queue, so a second call returns false until new busy replies arrive; for example,
	// [4, 4] gives true and leaves the queue empty.
	while (!busyResults.isEmpty()) {
	    if (busyResults.poll() != 4) {
		allBusy = false;
	    }
	}
	return allBusy;
    }

    final boolean noneActive() {

	// True when no sub-request reports finished, including when there are none.
	for (CallSessionTask r : subRequests) {
	    if (r.getFinished()) {
		return false;
	    }
	}
	return true;
    }

    final boolean anyActive() {
	return !noneActive();
    }

    final boolean allDone() {

	// True only when every sub-request is cancelled; an empty list counts as done.
	for (CallSessionTask r : subRequests) {
	    if (!r.getCancelled()) {
		return false;
	    }
	}
	return true;
    }

    @Override
    protected ResponseStatus handleReply(TcpConnection sock, PacketBase packet) {
	return ResponseStatus.OK;
    }

    @Override
    protected PacketBase createResponse(final byte[] data, long nodeId, boolean rerouted) {
	// Fully qualified because the message class shares this class's simple name.
	return new com.peltadex.android.horizoncalllibrary.messages.RouteRequest(data, nodeId, encrypted,
		rerouted, useSecure, chargeCode, clientInfo, compressed);
    }

    @Override
    protected TransportType getTransport() {
	return TransportType.Tcp;
    }

    @Override
    protected void onRouteComplete(TcpConnection sock) {
	if (sock != null) {
	    // Charge and balance are worked out and logged only for a non-empty charge code; for
	    // example, a charge of 0.25 logs "25 (0.25)".
	    if (!chargeCode.equals("")) {

		float charge = CallRouter.chargeCalculator.chargeDataCostOf(sock, TransportType.Tcp, RefreshMode.RealTime);
		Session.logDebug(getClassName(), "Routing: Charge = " + (int) (charge * 100) + " (" + charge + ")");
		float currentBalance = CallRouter.chargeCalculator.getBalance();
		Session.logDebug(getClassName(), "Routing: Reserve Request Complete.  Current Balance: "
			+ currentBalance);
	    }
	    SettingsFragment.requestScreenUpdate();
	}
    }

    @Override
    protected void onMessage(String message) {
    }

    /**
     * Queue of reserved surf replies, ended by NodeResponse.EMPTY.
     */
    public BlockingQueue<NodeReply> getHost() {
	return surfResults;
    }

    public void setClientInfo(final String aClientInfo) {
	clientInfo = aClientInfo;
    }

    @Override
    public Object getLock() {
	return sharedKey;
    }

    public int getPort() {
	// Returns the count of reserved replies.
	return pendingCount.get();
    }

    public void getReplyMode() {
	// Sets closeOnDone, so the final reply ends every sub-request.
	closeOnDone = true;
    }

    public void finishNotifyActive() {
	boolean removeFromQueue = false;
	// Sets closing under the lock, so reroute and busy replies read after this are ignored, and
	// cancels only the sub-requests not yet finished.
	synchronized (lock) {
	    closing = true;

	    for (CallSessionTask r : subRequests) {
		if (!r.getFinished()) {
		    removeFromQueue = signalSubRequest(removeFromQueue, r, UdpDetails.NORMAL);
		}
	    }
	}
    }

    public void finishNotifyAll() {
	boolean removeFromQueue = false;
	synchronized (lock) {
	    closing = true;

	    // Cancels each sub-request, finished or not.
	    for (CallSessionTask r : subRequests) {
		removeFromQueue = signalSubRequest(removeFromQueue, r, UdpDetails.NORMAL);
	    }
	}
    }

    /**
     * Ends every sub-request; the waiting caller gets one NORMAL marker.
     */
    public void cancel() {
	finishNotifyAll();
    }

    /**
     * Stops the reply loop at its next check.
     */
    public void shutdown() {
	running = false;
    }

    /**
     * The caller gave up during set-up: stop reading replies and end every sub-request.
     */
    public void cancelReservation() {
	shutdown();
	cancel();
	// Before any reserved reply (or after a refusal) there is no sub-request to wake the caller.
	if (subRequests.isEmpty()) {
	    requestQueue.offer(UdpDetails.NORMAL);
	}
    }

    @Override
    public ResponseStatus execute2() {
	ResponseStatus status = ResponseStatus.OK;

	// The route starts, on its own thread, only when connected; the method returns without waiting
	// for replies.
	if ((status = checkConnected()) == ResponseStatus.OK) {
	    runOnce(this);
	    status = ResponseStatus.OK;
	}
	return status;
    }

    public void abortAll() {
	boolean removeFromQueue = false;
	synchronized (lock) {
	    closing = true;

	    for (CallSessionTask request : subRequests) {
		// Same sweep as finishNotifyAll, but posts ABORT.
		removeFromQueue = signalSubRequest(removeFromQueue, request, UdpDetails.ABORT);
	    }
	}
    }

    public void timeoutAll() {
	boolean removeFromQueue = false;
	synchronized (lock) {
	    closing = true;

	    for (CallSessionTask request : subRequests) {
		// Same sweep, but posts TIMEOUT.
		removeFromQueue = signalSubRequest(removeFromQueue, request, UdpDetails.TIMEOUT);
	    }
	}
    }

    public BlockingQueue<Object> getRequestQueue() {
	return requestQueue;
    }

    @Override
    public void run() {
	// The first run, started from execute2, sees 0 and uses the configured node; runs started
	// after a reroute reply see a count above zero.
	boolean rerouted = (rerouteCount.get() > 0) ? true : false;
	String serverIp;
	String serverIpFailover;
	if (rerouted) {
	    try {
		String temp = rerouteTargets.take(); // block to maintain ordered queue of reroutes
		String[] ips = temp.split(",");
		serverIp = ips[0];
		// A target without a failover reuses the primary address.
		if (ips.length > 1) {
		    serverIpFailover = ips[1];
		} else {
		    serverIpFailover = ips[0];
		}
	    } catch (InterruptedException e) {
		Thread.currentThread().interrupt();
		return;
	    }
	} else {
	    long nodeId = SettingsStore.getLong(Setting.NodeID);
	    serverIp = HostResolver.nodeAddress(nodeId);
	    serverIpFailover = HostResolver.failoverAddress(nodeId);
	}

	Session.logDebug(TAG, "Routing: Starting multi-ring thread.  rerouted: " + rerouted + ", serverIp: " + serverIp
		+ ", serverIpFailover: " + serverIpFailover);
	sendRoute(rerouted, serverIp, serverIpFailover);
    }
}
