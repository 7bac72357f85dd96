package com.peltadex.android.horizoncalllibrary.call;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallRole;
import com.peltadex.android.horizoncalllibrary.NamedDate;
import com.peltadex.android.horizoncalllibrary.RawResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.node.BoolPair;
import com.peltadex.android.horizoncalllibrary.node.RejoinSender;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.protocol.CallRecord;
import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.socket.UdpConnection;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallLogEntry;
import com.peltadex.android.horizoncalllibrary.support.CallType;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.ElapsedTimer;
import com.peltadex.android.horizoncalllibrary.support.Speex;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class IpCallTask extends BaseAsyncTask
{
	/**
	 * Message "what" code for the answer timeout: scheduleAnswerTimeout posts it on messageHandler
	 * with a 15000 ms delay and cancelAnswerTimeout removes any pending copy.
	 */
	private static final int CALL_ANSWER_TIMEOUT = 1000011;

	// 0 initialising, 1 ringing, 2 connected, 3 ended
	protected int callState;
	protected String destinationNumber;
	protected int destinationPort;
	private boolean videoEnabled = false;
	private byte billingCode = 0;
	private CallRole callRole = CallRole.Caller;
	/**
	 * ANSWERED for inbound and DIALLED for outbound calls; placeOutboundCall changes it to
	 * MISSED_OUTBOUND when the reservation fails, and handleResult writes it into the call log.
	 */
	protected CallType callStatus;
	private BoolPair statusListener;
	/**
	 * Gates startBilling. For outbound calls placeOutboundCall replaces it with the routing
	 * result's start-charging-immediately flag, and a CODE_252 meta packet sets it back to true.
	 */
	protected boolean billingActive = true;
	protected AudioTrack audioTrack = null;
	/**
	 * Runs PollTask every second under data billing or RefreshTask on the charge calculator's
	 * delay and period; handleResult cancels it.
	 */
	protected Timer billingTimer = new Timer();
	public long callStartTime = 0;
	protected long callElapsedMs = 0;
	protected Speex speexCodec = new Speex();
	/**
	 * Started when a receive returns nothing and stopped when a packet arrives; once 30000 ms pass
	 * without a packet, receivePackets ends the call as dropped.
	 */
	protected ElapsedTimer packetTimeout = new ElapsedTimer(30000);
	/**
	 * Charge for the latest billing period, set by calculateUnits and shown through the
	 * "UpdateUnits" progress command.
	 */
	protected float unitsThisPeriod;

	protected String startTimeString;
	protected String endReason;
	protected float startingCredit;
	protected float totalConsumed = 0.00F;
	protected float totalUnits;
	protected int pendingFrames = 0;
	protected int holdFrames = 0;
	protected int pendingSkips = 0;
	/**
	 * Filled from the routing state's credit seconds in placeOutboundCall, passed to the post-call
	 * page by releaseCallResources and then cleared.
	 */
	protected long sponsorCredit = 0; // Credit to be applied against sponsored
										// calls
	protected int upstreamBytes = 0; // UDP Bytes transmitted
	protected int downstreamBytes = 0; // UDP Bytes received
	/**
	 * Added to every payload length counted by addUpstreamBytes and addDownstreamBytes, so a
	 * 4-byte keep-alive counts as 32 bytes of data use.
	 */
	protected final int headerSize = 28; // Byte Count of Header in each UDP
											// packet
	protected boolean callHeld = false;
	/**
	 * Set by a CODE_253 meta packet from the far end; the arrival of the next audio packet calls
	 * resumeCall, which clears it.
	 */
	protected boolean remoteStandby = false;
	/**
	 * Decided in runCall; when true sendEncodedFrame encrypts each outgoing packet and
	 * queueIncomingPacket decrypts each incoming one, and handleResult leaves the call out of the
	 * call log.
	 */
	protected boolean secureCall = false;
	/**
	 * Exit flag of the runCall loop, set by hang-up paths, meta packets, receive timeouts and any
	 * exception.
	 */
	protected boolean stopRequested = false;
	/**
	 * For outbound calls this is the isLineCall argument and is passed to placeOutboundCall as
	 * answerExpected; it also gates scheduleAnswerTimeout.
	 */
	protected boolean awaitingAnswer = true;
	protected boolean answerTimeoutEnabled = false;
	protected boolean echoCancel = false;
	protected UdpConnection udpChannel = null;
	private boolean countingStarted;
	protected CallActivity callActivity;
	/**
	 * Incremented once per second of live audio by countTick, while qualityTotal sums the outbound
	 * rate for each of those seconds, so their ratio is the average rate over the call.
	 */
	protected double tickCount = 0;
	protected double qualityTotal = 0;
	protected boolean sponsored = false;
	protected float sponsorRemaining = 0;
	/**
	 * Static and recomputed from shouldSkipTone; when true the call shows data usage and uses
	 * PollTask, otherwise it charges units through calculateUnits and uses RefreshTask.
	 */
	public static boolean dataBilling;

	protected static int pacingK;
	protected static int pacingL;
	protected static int pacingM;

	private static int maxPacketLength = 0;
	private static int maxEncryptedLength = 0;
	/**
	 * Static, so frames from a previous call survive until a constructor clears it;
	 * queueVideoFrame fills it and sendEncodedFrame drains it, and both discard the backlog once
	 * more than 10 frames wait.
	 */
	private final static ConcurrentLinkedQueue videoFrameQueue = new ConcurrentLinkedQueue();

	/**
	 * Receives the key-prefix slices cut off incoming audio packets by extractKeyPrefix;
	 * pollDecodedBuffer takes them out and drops the backlog beyond 10.
	 */
	private final static ConcurrentLinkedQueue incomingQueue = new ConcurrentLinkedQueue();

	static String logTag = IpCallTask.class.getName();
	private static volatile boolean speechActive = false;
	/**
	 * Constructors set it true and stopTones sets it false, so after any stopTones call
	 * playCustomTone does nothing until a new instance is built.
	 */
	private static volatile boolean tonePlaybackAllowed = true;
	/**
	 * Static recorder created by startRecorder and released by releaseRecorder, which holdCall and
	 * releaseCallResources both call; readMicrophone skips reading while it is null.
	 */
	public static AudioRecord recorder = null;
	protected static AudioManager audioManager;
	/**
	 * Created by loadSounds and released and nulled by stopTones, so playBusyTone and the
	 * "HoldCall" handler reload it when it is null.
	 */
	protected static SoundPool soundPool;
	protected static int warningSoundId;
	protected static int voiceQualitySoundId;
	protected static int busyToneStreamId;
	protected static int holdToneStreamId;
	/**
	 * Set once a writer task has been started for the microphone recording so that only one
	 * MicRecordTask runs per call; playbackSaving does the same for PlayerRecordTask.
	 */
	private volatile boolean micSaving = false;
	private volatile boolean playbackSaving = false;
	/**
	 * Built once per instance by getRecordingPath under pathLock, so microphone and playback
	 * recordings of one call share the same path.
	 */
	private String recordingPath = "";
	/**
	 * Registered for PHONE_STATE broadcasts in initCall and unregistered in releaseCallResources.
	 */
	private BroadcastReceiver phoneStateReceiver = new CallStateReceiver(this);
	protected static MediaPlayer mediaPlayer = new MediaPlayer();
	protected static VoicemailPlayer spxTonePlayer;
	/**
	 * Guards mediaPlayer, spxTonePlayer and soundPool while tones are started or stopped from
	 * different threads.
	 */
	private static final Object toneLock = new Object();

	protected static int soundPriority = 1;

	/**
	 * Both values are in seconds: startBilling multiplies them by 1000 for the timer and
	 * calculateUnits divides them by 60 to turn a per-minute rate into a period charge.
	 */
	protected static int timerInitialDelay = 1;
	protected static int timerPeriod = 1;

	/**
	 * While either side is on hold the runCall loop resends a hold or keep-alive packet once
	 * lastResendTime is at least this many milliseconds old.
	 */
	protected static long resendIntervalMs = 5000;
	protected static long lastResendTime = System.currentTimeMillis();

	/**
	 * One 20 ms frame of 8000 Hz mono 16-bit PCM: 320 bytes are 160 samples, which last 20 ms at
	 * 8000 samples per second.
	 */
	protected static byte[] micFrame = new byte[320];

	/**
	 * Speex output for the packet being built; sendEncodedFrame may overwrite its start with an
	 * interleaved video frame or with the encrypted packet before sending encodedLength bytes.
	 */
	protected static byte[] outgoingBuffer = new byte[32766];
	/**
	 * Five 320-byte slots of decoded audio, one per 20 ms frame of a received packet; playFrame
	 * writes the slot at playbackIndex * 320 to the AudioTrack.
	 */
	protected static byte[] speakerFrames = new byte[1600];
	protected static byte[] speexFrame = new byte[320];
	/**
	 * All zeroes, refilled by initCall; written to the AudioTrack whenever playback is not
	 * buffering so the track keeps receiving data.
	 */
	protected static byte[] silenceFrame = new byte[320];
	protected static byte[] playbackScratch = new byte[1600];
	/**
	 * Its length of 229 bytes marks a meta packet in receivePackets and sets the row width of
	 * jitterBuffer, while only its first keepAliveLength (4) bytes are sent as a keep-alive.
	 */
	protected static byte[] keepAliveBuffer = new byte[229];
	protected static int keepAliveLength = 4;
	/**
	 * Static quality index read by getPrimaryRate and getSecondaryRate (0, 1 or any other value)
	 * and by the quality-switching methods; it survives from one call to the next.
	 */
	public static int quality = 0;
	/**
	 * Quality from settings at call start; releaseCallResources writes it back to the CallQuality
	 * setting when the call changed quality.
	 */
	private static int initialQuality;
	DatagramPacket receivedPacket;
	DatagramPacket keepPacket;
	protected static int resumeCounter = 0;
	/**
	 * Packets currently held in jitterBuffer: queueIncomingPacket adds one (never past 18) and
	 * dropJitterFrame removes one.
	 */
	private static int bufferedPackets;
	/**
	 * Frames still to play from the buffered packets, five per packet; playFrame takes one per
	 * loop and adjustJitterBuffer may add to it.
	 */
	private static int bufferedFrameCount;
	/**
	 * determineLowLatencyParams resets these three before audio starts; while lowLatency is false
	 * the AudioTrack path in startAudioTrack and playFrame is used.
	 */
	protected static volatile boolean lowLatency = false;
	protected static volatile int nativeSampleRate = 0;
	protected static volatile int nativeFramesPerBuffer = 0;
	private static final Object pathLock = new Object();

	/**
	 * Copies of captured and played frames waiting to be written by the recording tasks; created
	 * per instance in the constructors.
	 */
	ConcurrentLinkedQueue micRecordQueue;
	ConcurrentLinkedQueue playbackRecordQueue;

	// DTX-specific values
	protected boolean shortPacketSeen = false;
	/**
	 * Counts packets actually received and decides which packet is thrown away when drop-every-nth
	 * testing is on.
	 */
	private int dtxCounter = 0;
	/**
	 * Length of the packet in outgoingBuffer; below 9 bytes sendEncodedFrame treats the frame as
	 * silence.
	 */
	protected int encodedLength = 0;
	/**
	 * Counts frames encoded since the last packet; sendEncodedFrame sends when it reaches 5, so
	 * each packet carries five 20 ms frames, 100 ms of audio.
	 */
	protected int frameIndex = 0;
	/**
	 * Slot 0 to 4 of speakerFrames that the current jitter row is decoded into; encodeFrame
	 * advances it and wraps it from 5 back to 0.
	 */
	protected int playbackIndex = 0;
	protected boolean bufferEmpty = false;
	/**
	 * True once more than jitterMin packets are buffered; while false encodeFrame passes no jitter
	 * row and playFrame plays silence.
	 */
	protected boolean bufferingPlayback = false;
	/**
	 * Number of silent packets that may be skipped in a row after a keep-alive has stood in for
	 * them; see sendEncodedFrame.
	 */
	private int dtxSkipLimit = SettingsStore.getInt(Setting.DtxSkip);
	private int dtxSkipCount = 0;
	private boolean dtxSilenceSent = false;

	// Drops every nth packet if the DropNPacket setting has a value > 0
	public static boolean dropNthPacketsEnabled = false;

	/**
	 * Jitter minimum and floor are reset to these defaults by initCall; jitterMin sets when
	 * playback starts and jitterFloor sets how many packets adjustJitterBuffer keeps.
	 */
	protected static int defaultJitterMin = 1;
	protected static int defaultJitterFloor = 2;
	protected static int jitterMin = defaultJitterMin;
	protected static int jitterFloor = defaultJitterFloor;

	private static int recordBufferSize = -1;
	private static int playBufferSize = -1;

	// Automatic Quality Switching
	private boolean autoQualityAllowed = SettingsStore.getBoolean(Setting.AllowAutomaticQualitySwitching);
	private boolean autoQualityEnabled = SettingsStore.getBoolean(Setting.EnableAutomaticQualitySwitching);
	/**
	 * Moves up for each control period over the loss threshold or with a lost control packet and
	 * down for each period under it; at +2 or -2 the quality changes and it resets to 0.
	 */
	private int qualityTrend = 0;
	private int controlPacketCount = 0;
	/**
	 * Float loss percentages, one per control period including missed ones; runCall averages them
	 * into Session.pendingNumber at the end of the call.
	 */
	private ArrayList lossSamples = new ArrayList();

	// Call Rejoining
	protected static volatile boolean rejoinRequested;
	protected static volatile boolean rejoinAllowed;

	/**
	 * Loop timestamp taken once per pass of the runCall loop and reused by playFrame to time
	 * jitter adjustments.
	 */
	private static long currentTimeMs;

	// Jitter Buffer
	protected byte[][] jitterBuffer = new byte[18][keepAliveBuffer.length];
	protected int jitterReadIndex = 0;
	protected int jitterWriteIndex = 0;
	/**
	 * Smallest number of buffered packets seen since the last adjustment, and the same in frames;
	 * adjustJitterBuffer uses them and then resets them to 18 and 90.
	 */
	protected int jitterTarget = 18;
	protected int jitterTargetFrames = jitterTarget * 5;
	/**
	 * Milliseconds between calls of adjustJitterBuffer, measured from lastJitterAdjust.
	 */
	long jitterCheckInterval = 6000;
	long lastJitterAdjust = System.currentTimeMillis();

	protected final Handler messageHandler = new CallActivityHandler(this);
	private final boolean secureCallsAllowed = SettingsStore.getBoolean(Setting.AllowSecureCalls);
	/**
	 * Fixed by the constructor used: false for inbound and true for outbound calls.
	 */
	private final boolean outbound;

	/**
	 * Constructor for inbound calls
	 * 
	 * @param callActivity
	 *            Call Activity - needed for handling user interaction
	 * @param destination
	 *            Destination Number
	 * @param port
	 *            Destination Port
	 * @param startQuality
	 *            Default Call Quality
	 */
	public IpCallTask(CallActivity callActivity, String destination, int port, byte startQuality)
	{
		// The queues are static, so they are emptied here to drop frames left by an earlier call.
		videoFrameQueue.clear();
		incomingQueue.clear();

		videoEnabled = SettingsStore.getBoolean(Setting.AllowVideoCalls);
		micRecordQueue = new ConcurrentLinkedQueue();
		playbackRecordQueue = new ConcurrentLinkedQueue();
		// Each call starts with recording off until the user turns it on.
		SettingsStore.setBoolean(Setting.IsRecording, false);
		this.callActivity = callActivity;
		outbound = false;
		billingActive = true;
		setSpeechActive(false);
		tonePlaybackAllowed = true;
		this.callStatus = CallType.ANSWERED;
		initialQuality = quality;
		// Inbound calls are never sponsored; it must be false before initCall, which reads the
		// starting credit from the charge calculator in that case.
		sponsored = false;
		initCall();
		// Set after initCall because initCall loads quality from settings; the start quality for
		// this inbound call wins, while initialQuality keeps the settings value so
		// releaseCallResources writes it back if the two differ.
		quality = startQuality;
		this.destinationNumber = destination;
		this.destinationPort = port;
		// Callee role keeps automatic quality switching off and is reported when rejoining.
		this.callRole = CallRole.Callee;
		rejoinRequested = false;
		rejoinAllowed = SettingsStore.getBoolean(Setting.AllowCallRejoining);
	}

	/**
	 * Constructor for outbound calls
	 * 
	 * @param callActivity
	 *            Call Activity - needed for handling user interaction
	 */
	public IpCallTask(CallActivity callActivity, boolean isLineCall, boolean answerTimeout)
	{
		videoFrameQueue.clear();
		incomingQueue.clear();

		videoEnabled = SettingsStore.getBoolean(Setting.AllowVideoCalls);
		micRecordQueue = new ConcurrentLinkedQueue();
		playbackRecordQueue = new ConcurrentLinkedQueue();
		SettingsStore.setBoolean(Setting.IsRecording, false);
		this.setCallActivity(callActivity);

		billingActive = true;
		tonePlaybackAllowed = true;
		setSpeechActive(false);
		outbound = true;
		this.callStatus = CallType.DIALLED;
		// For line calls the caller waits for an answer; placeOutboundCall receives this as
		// answerExpected.
		awaitingAnswer = isLineCall;
		// Default ending if the call never connects; later paths overwrite it.
		endReason = "Busy";
		answerTimeoutEnabled = answerTimeout;
		rejoinRequested = false;
		rejoinAllowed = SettingsStore.getBoolean(Setting.AllowCallRejoining);

		// Must be decided before initCall, which then takes the starting credit from the advert
		// balance for this credit instead of the account balance.
		if (CallRouter.routingState.hasCreditSeconds())
		{
			sponsored = true;
		}
		// Clears the status only after initCall; the outbound role keeps automatic quality
		// switching available.
		CallManager.updateLastCheckTime();
		callRole = CallRole.Caller;
		initCall();
	}

	/**
	 * Triggers the rejoin method from the server connection thread
	 */
	public static void requestRejoin()
	{
		rejoinRequested = true;
	}

	public static boolean isSpeechActive()
	{
		return speechActive;
	}

	@SuppressWarnings("deprecation")
	private static void loadSounds()
	{
		// Up to 5 simultaneous streams on the music stream; loading is asynchronous, so a sound
		// may not be playable straight after load returns.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		warningSoundId = soundPool.load(Session.getContext(), RawResources.signal_warning, soundPriority);
		voiceQualitySoundId = soundPool.load(Session.getContext(), RawResources.voice_quality, soundPriority);
		soundPool.setVolume(warningSoundId, 1f, 1f);

	}

	private void startBilling()
	{
		// The first period is charged immediately through publishBilling, then the timer repeats
		// it: under data billing PollTask runs every 1000 ms from 0, otherwise RefreshTask waits
		// timerInitialDelay seconds and repeats every timerPeriod seconds.
		if (billingActive)
		{
			countingStarted = true;
			// Uses elapsedRealtime so the duration in handleResult and calculateUnits is
			// unaffected by wall-clock changes.
			callStartTime = SystemClock.elapsedRealtime();
			publishProgress(new String[] { "StartTimer" });
			publishBilling();
			callElapsedMs = (SystemClock.elapsedRealtime() - callStartTime);
			if (dataBilling)
			{
				billingTimer.scheduleAtFixedRate(new PollTask(this), 0, 1000);
			}
			else
			{
				billingTimer.scheduleAtFixedRate(new RefreshTask(this), timerInitialDelay * 1000, timerPeriod * 1000);
			}
		}
	}

	@SuppressLint("NewApi")
	private void determineLowLatencyParams()
	{
		// Resets all three low-latency values to zero or false, so the standard AudioTrack and
		// AudioRecord path is chosen; the log line records the values used.
		nativeFramesPerBuffer = 0;
		nativeSampleRate = 0;
		lowLatency = false;
		Session.logDebug(logTag, "determineLowLatencyParameters(): nativeSampleRate==" + nativeSampleRate + ", nativeFramesPerBuffer==" + nativeFramesPerBuffer);
	}

	private void scheduleDelayedStart()
	{
		// One-shot scheduler: AudioSetupTask runs once after 500 ms, and shutdown still lets that
		// already delayed task run while accepting no new ones.
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		scheduler.schedule(new AudioSetupTask(this), 500, TimeUnit.MILLISECONDS);
		scheduler.shutdown();
	}

	private String getRecordingPath()
	{
		synchronized (pathLock)
		{
			// Built once per instance: the normalised display number without its leading "00" plus
			// a timestamp, so "0044123" becomes "44123_" followed by the formatted time under
			// Constants.recordingRoot.
			if (StringUtils.isEmpty(recordingPath))
			{
				String fullLineName = CallRouter.routingState.normalizeNumber(CallRouter.routingState.getDisplayNumber());
				Calendar currentTime = Calendar.getInstance();
				String timeStamp = DateFormatter.formatFileTimestamp(currentTime);
				if (fullLineName.startsWith("00"))
				{
					fullLineName = fullLineName.replaceFirst("00", "");
				}
				String fileName = fullLineName + "_" + timeStamp;
				recordingPath = Constants.recordingRoot + fileName;
				File file = new File(recordingPath);
			}

			return recordingPath;
		}
	}

	private static float getPrimaryRate()
	{
		// Outbound rate for the current quality: 0 picks ratioX, 1 picks ratioY and any other
		// value fadeAlpha; placeOutboundCall sets all three to 0 for "##" calls.
		if (quality == 0)
		{
			return Session.ratioX;
		}
		else if (quality == 1)
		{
			return Session.ratioY;
		}
		else
		{
			return Session.fadeAlpha;
		}
	}

	private static float getSecondaryRate()
	{
		// Inbound rate for the current quality, chosen the same way as getPrimaryRate.
		if (quality == 0)
		{
			return Session.zoomLevel;
		}
		else if (quality == 1)
		{
			return Session.density;
		}
		else
		{
			return Session.lastScale;
		}
	}

	private void vibrateDevice()
	{
		try
		{
			Vibrator v = (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 200 milliseconds
			v.vibrate(200);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Exception notifying with vibration", e);
		}
	}

	private void releaseAudioTrack()
	{
		if (audioTrack != null)
		{
			// stop is skipped when the track is already stopped; release frees the native track
			// and the null lets later calls skip this block.
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			{
				audioTrack.stop();
			}

			audioTrack.release();
			audioTrack = null;
		}
	}

	private void releaseRecorder()
	{

		if (recorder != null)
		{
			// Only a recording recorder is stopped before release; the null makes readMicrophone
			// skip reading until startRecorder runs again.
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			{
				recorder.stop();
			}

			recorder.release();
			recorder = null;
		}
	}

	public static float roundToFive(float number)
	{
		// Built from the decimal string so the float is cut at its printed digits, then truncated
		// toward zero at five places: 0.1234567f gives 0.12345 and -0.1234567f gives -0.12345.
		BigDecimal numberBigDecimal = new BigDecimal(Float.toString(number));
		numberBigDecimal = numberBigDecimal.setScale(5, BigDecimal.ROUND_DOWN);
		float rounded = numberBigDecimal.floatValue();
		return rounded;
	}

	private void handleMetaPacket(byte lastByte, byte[] dataElement)
	{
		Session.logDebug(logTag, "Received meta packet " + lastByte);
		// The first byte of a 229-byte packet is turned into a code; codes up to CODE_9 set the
		// far end's quality, codes up to CODE_21 are ignored, and the remaining named codes carry
		// statistics or call events.
		int metaCode = DateFormatter.toMetaCode(lastByte);
		if (metaCode <= MessageTypes.CODE_9)
		{
			if (speexCodec != null)
			{
				// The far end's quality is applied to the encoder here and stored in quality by
				// the "ProcessMeta" handler.
				applySpeexQuality(metaCode);
				publishProgress(new String[] { "ProcessMeta", Integer.toString(metaCode) });
			}
		}
		else if (metaCode <= MessageTypes.CODE_21)
		{
			handleReservedMeta(metaCode);
		}
		else if (metaCode == MessageTypes.CODE_249)
		{
			// Get the received frames since this packet and reset the counter
			// in UdpConnection
			float lossRatePercentage;
			int packetsInPeriod;
			// Packets received since the previous control packet; the counter is reset so the next
			// control period counts from zero.
			int packetRxdInPeriod = udpChannel.getSequenceNumber();
			udpChannel.setSequenceNumber(0);

			// Control packet layout, little-endian: one code byte, int packets per period, int
			// period in seconds, one start byte, int packets received since the far end started,
			// int total frames, 18 bytes in all.
			ByteBuffer bb = ByteBuffer.wrap(dataElement);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.get();
			packetsInPeriod = bb.getInt();
			int periodInSeconds = bb.getInt();
			byte startTime = bb.get();
			int packetRxdSinceClientStarted = bb.getInt();
			int totalFrameRxd = bb.getInt();

			Session.logDebug(logTag, "Contrl Packet: " + packetsInPeriod + "," + periodInSeconds + "," + startTime + "," + packetRxdSinceClientStarted + "," + totalFrameRxd);

			controlPacketCount++;
			// The far end's running total divided by its period length gives how many control
			// periods have passed; more periods than control packets counted here means some
			// control packets were lost.
			int packetsSinceLastControlMessage = (packetRxdSinceClientStarted / packetsInPeriod);
			int packetsDropped = packetsSinceLastControlMessage - controlPacketCount;
			if (packetsDropped > 0)
			{
				// Loss is spread over the missed periods too: with 50 packets per period, one
				// missed control packet and 80 received, loss is 100 - 80 / (2 * 50) * 100 = 20%,
				// and the missed period also adds a sample and pushes qualityTrend up.
				lossRatePercentage = 100 - (((float) packetRxdInPeriod / ((packetsDropped + 1) * packetsInPeriod)) * 100);
				for (int i = 0; i < packetsDropped; i++)
				{
					controlPacketCount++;
					if (lossRatePercentage > 0)
					{
						lossSamples.add(lossRatePercentage);
					}
					else
					{
						lossSamples.add(0f);
					}

					qualityTrend++;
				}
				Session.logDebug(logTag, "Previous " + packetsDropped + " Control Packet(s) dropped.");
			}
			else
			{
				// Without missed control packets, 45 received of 50 expected gives 10% loss; more
				// received than expected gives a negative value, which is stored as 0.
				lossRatePercentage = 100 - (((float) packetRxdInPeriod / packetsInPeriod) * 100);
			}

			Session.logDebug(logTag, "Rxd since last control packet Rxd: " + packetRxdInPeriod);
			Session.logDebug(logTag, "Rxd loss: " + lossRatePercentage + "%");

			if (lossRatePercentage > 0)
			{
				lossSamples.add(lossRatePercentage);
			}
			else
			{
				lossSamples.add(0f);
			}

			// Only the caller switches quality, so the two ends do not both react to the same
			// loss: two periods above the threshold in a row from a trend of 0 lower the quality,
			// two below raise it.
			if (autoQualityAllowed && autoQualityEnabled && callRole == CallRole.Caller)
			{
				if (lossRatePercentage > SettingsStore.getInt(Setting.Quality_Switch_Threshold))
				{
					qualityTrend++;
				}
				else
				{
					qualityTrend--;
				}

				if (qualityTrend >= 2)
				{
					decreaseQuality();
					qualityTrend = 0;
				}
				else if (qualityTrend <= -2)
				{
					increaseQuality();
					qualityTrend = 0;
				}
			}
		}
		else if (metaCode == MessageTypes.CODE_254)
		{
			// Far end terminated the call; the published text reaches the screen through the
			// fallback branch of handleProgress.
			stopRequested = true;
			publishProgress(new String[] { StringResources.callTerminatedText });
		}
		else if (metaCode == MessageTypes.CODE_252)
		{
			Session.logDebug(logTag, "StartCounting Received.  countingStarted: " + countingStarted);
			// Billing is started at most once from this packet even if the far end repeats it.
			if (!countingStarted)
			{
				billingActive = true;
				publishProgress(new String[] { "StartCounting" });
				countingStarted = true;
			}
		}
		else if (metaCode == MessageTypes.CODE_253)
		{
			Session.logDebug(logTag, "StandBy Received");
			publishProgress(new String[] { "HoldCall" });
			remoteStandby = true;
		}
		else if (metaCode == MessageTypes.CODE_250)
		{
			endReason = "Busy";
			stopRequested = true;
			publishProgress(new String[] { CallActivity.busyText });
		}
		else if (metaCode == MessageTypes.CODE_255)
		{
			// Hang-up layout, little-endian: one code byte, long phone number, long conference id
			// and float starting credit; the local startingCredit here is passed on and leaves the
			// field unchanged.
			ByteBuffer bb = ByteBuffer.wrap(dataElement);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.get();
			long phoneNumber = bb.getLong();
			long conferenceId = bb.getLong();
			float startingCredit = bb.getFloat();
			// A positive conference id ends this call so the conference can take over; otherwise
			// the far end hung up and the call screen is closed.
			if (conferenceId > 0)
			{
				CallActivity.onCallConnected(conferenceId, phoneNumber, startingCredit);
				endReason = "CallEndStartConference";
				stopRequested = true;
				publishProgress(new String[] { CallActivity.callEndedText });
			}
			else
			{
				endReason = "CalleeHangUp";
				stopRequested = true;
				publishProgress(new String[] { CallActivity.callEndedText });
				if (callActivity != null)
				{
					callActivity.closeActivity();
				}
			}

		}
	}

	private void recordIncomingFrame(int playbackIndex, boolean silence, String path)
	{
		// Only while recording is both enabled and switched on; the path is created as a directory
		// if it does not exist yet.
		if (SettingsStore.getBoolean(Setting.RecordingEnabled) && SettingsStore.getBoolean(Setting.IsRecording))
		{
			File file = new File(path);

			if (!file.exists())
			{
				file.mkdirs();
			}
			byte[] outbound = new byte[320];
			if (silence)
			{
				// Silence is queued as the shared silenceFrame, while real audio is copied out of
				// speakerFrames because that slot is overwritten by later decoding.
				playbackRecordQueue.offer(ByteBuffer.wrap(silenceFrame));
			}
			else
			{
				System.arraycopy(speakerFrames, playbackIndex, outbound, 0, 320);
				playbackRecordQueue.offer(ByteBuffer.wrap(outbound));
			}

			// The first queued frame starts one PlayerRecordTask for the whole call; later frames
			// only join the queue.
			if (!playbackSaving)
			{
				playbackSaving = true;
				ExecutorService playbackWriteService = Executors.newSingleThreadExecutor();
				playbackWriteService.execute(new PlayerRecordTask(this, path));
			}
		}
	}

	public static boolean shouldSkipTone(boolean outbound)
	{
		// True selects data billing: an outbound local call, an outbound call at a zero rate, a
		// disabled balance check, or an inbound call without quality-based charging.
		if ((outbound && CallRouter.routingState.isLocalCall && outbound) || (outbound && getPrimaryRate() == 0f) || !CallRouter.chargeCalculator.balanceCheckEnabled
				|| (!outbound && !CallRouter.chargeCalculator.isQualityEnabled()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static float roundToTwo(float number)
	{
		BigDecimal numberBigDecimal = new BigDecimal(Float.toString(number));
		// Rounds toward positive infinity at two places, so 0.12001 becomes 0.13 and -0.129
		// becomes -0.12; used for the charge shown and saved.
		numberBigDecimal = numberBigDecimal.setScale(2, BigDecimal.ROUND_CEILING);
		float rounded = numberBigDecimal.floatValue();
		return rounded;
	}

	public static void playCustomTone(String path)
	{
		Session.logDebug(logTag, "Will attempt to play custom progress media: " + path);
		// stopTones inside this block clears tonePlaybackAllowed, so the check passes only for the
		// first tone after construction.
		if (tonePlaybackAllowed)
		{
			try
			{
				stopTones();

				// .mp3 paths loop through a MediaPlayer on the voice call stream, .spx paths play
				// through VoicemailPlayer, and any other extension plays nothing; prepare is
				// synchronous and blocks the caller until the media is ready.
				if (path.endsWith(".mp3"))
				{
					Uri notification = Uri.parse(path);
					synchronized (toneLock)
					{
						mediaPlayer = new MediaPlayer();
						if (mediaPlayer != null)
						{
							mediaPlayer.release();
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
							mediaPlayer.setDataSource(Session.getContext(), notification);
							mediaPlayer.prepare();
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						}
					}

				}
				else if (path.endsWith(".spx"))
				{
					synchronized (toneLock)
					{
						spxTonePlayer = new VoicemailPlayer(-1, 1, false, 0, path);
						spxTonePlayer.executeTask(new VoicemailPlayParams[0]);
					}

				}
			}
			catch (java.lang.IllegalArgumentException e)
			{
				Session.logError(logTag, "PlayCustomCallTone Exception", e);
			}
			catch (java.lang.SecurityException e)
			{
				Session.logError(logTag, "PlayCustomCallTone Exception", e);
			}
			catch (java.lang.IllegalStateException e)
			{
				Session.logError(logTag, "PlayCustomCallTone Exception", e);
			}
			catch (java.io.IOException e)
			{
				Session.logError(logTag, "PlayCustomCallTone Exception", e);
			}
		}
	}

	private void recordOutgoingFrame(final String path)
	{
		// The shared micFrame is refilled on every loop pass, so a copy is queued; the first copy
		// starts the single MicRecordTask for this call.
		if (SettingsStore.getBoolean(Setting.RecordingEnabled) && SettingsStore.getBoolean(Setting.IsRecording))
		{
			File file = new File(path);

			if (!file.exists())
			{
				file.mkdirs();
			}
			byte[] outbound = new byte[320];
			System.arraycopy(micFrame, 0, outbound, 0, 320);
			micRecordQueue.offer(ByteBuffer.wrap(outbound));
			if (!micSaving)
			{
				micSaving = true;
				ExecutorService micWriteService = Executors.newSingleThreadExecutor();
				micWriteService.execute(new MicRecordTask(this, path));
			}

		}
	}

	public static void setSpeechActive(boolean active)
	{
		speechActive = active;
	}

	public static boolean startRecorder()
	{
		// 8000 Hz mono 16-bit capture; a minimum below 800 bytes, including the negative error
		// codes AudioRecord can return, is replaced by 2240 bytes.
		recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (recordBufferSize < 800)
		{
			recordBufferSize = 2240;
		}
		// Tries audio sources from VOICE_COMMUNICATION down to 0 and keeps the first that
		// initialises, already recording; false means no source worked.
		for (int sourceType = MediaRecorder.AudioSource.VOICE_COMMUNICATION; sourceType >= 0; sourceType--)
		{

			recorder = new AudioRecord(sourceType, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);

			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
			{
				recorder.startRecording();
				return true;
			}
			else
			{
				Session.logDebug(logTag, "AudioRecord init failed with error: " + recorder.getState() + " for source: " + sourceType);
				recorder.release();
				recorder = null;
			}
		}

		return false;
	}

	public static void stopTones()
	{
		try
		{
			// Under toneLock every player is stopped, released and nulled, so a second stopTones
			// call skips them and the next tone reloads its player.
			synchronized (toneLock)
			{
				tonePlaybackAllowed = false;
				if (mediaPlayer != null)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}

				if (soundPool != null)
				{
					soundPool.stop(busyToneStreamId);
					soundPool.stop(voiceQualitySoundId);

					soundPool.unload(busyToneStreamId);
					soundPool.unload(holdToneStreamId);

					soundPool.release();
					soundPool = null;
				}

				if (spxTonePlayer != null)
				{
					spxTonePlayer.stop();
					spxTonePlayer = null;
				}
			}
		}
		catch (IllegalStateException e)
		{
			Session.logError(logTag, "StopTone", e);
		}
	}

	/**
	 * Codes above CODE_9 and up to CODE_21 are accepted and have no effect.
	 */
	private void handleReservedMeta(int metaCode)
	{
	}

	protected static void playBusyTone()
	{
		try
		{

			if (soundPool == null)
			{
				loadSounds();
			}

			// A loop value of 1 makes SoundPool play the warning sound twice; the pool is loaded
			// first when stopTones has released it.
			busyToneStreamId = soundPool.play(warningSoundId, 1, 1, 1, 1, 1f);
			Vibrator v = (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v.vibrate(500);

		}
		catch (Exception e)
		{
			Session.logError("IpPhone", "PlayBusyTone Exception", e);
		}
	}

	public void holdCall()
	{
		// Releasing the recorder stops capture; the runCall loop then sends hold packets until
		// resumeCall.
		releaseRecorder();
		Session.logDebug(logTag, "Call Held");
		callHeld = true;
	}

	public void resumeCall()
	{
		Session.logDebug(logTag, "Call Resumed");
		if (callHeld)
		{
			// Waits up to 2000 ms on this object's monitor before restarting the microphone,
			// ending sooner only if this object is notified.
			synchronized (this)
			{
				try
				{
					this.wait(2000);
				}
				catch (InterruptedException ex)
				{
					Session.logError(logTag, "Wait failed on ResumeCall()", ex);
				}

			}
			// Only a local hold released the recorder, so only then is it started again; a remote
			// standby resumes without touching the microphone.
			startRecorder();
		}
		publishProgress(new String[] { "Resumed!" });
		remoteStandby = false;
		callHeld = false;
		resumeCounter = 0;
	}

	public void handleOutOfCredit()
	{
		endReason = "OutOfCredit";
		if (udpChannel != null)
		{
			// the task stops the call once the far end has the terminate code
			new Thread(new SingleEventTask(this)).start();

		}
		else
		{
			stopRequested = true;
		}
		stopTones();
		SettingsStore.setBoolean(Setting.IsRecording, false);
	}

	public boolean isSecure()
	{
		return secureCall;
	}

	public void EndCall(boolean remoteDisconnect)
	{
		endReason = "CallerHangUp";
		if (udpChannel != null)
		{
			// The far end is told on a separate thread so hang-up does not block the calling
			// thread on network I/O.
			new Thread(new TripleEventTask(this)).start();
		}
		CallDetails.clearRecentCalls();
		CallDetails.redialIfPending();
		cancelAnswerTimeout();
		stopTones();
		FlushTask flush = new FlushTask(this);
		ScheduledExecutorService flushScheduler = Executors.newSingleThreadScheduledExecutor();
		// FlushTask runs at 1, 2, 3 and 4 seconds on one thread; shutdown still lets these already
		// delayed runs happen.
		flushScheduler.schedule(flush, 1, TimeUnit.SECONDS);
		flushScheduler.schedule(flush, 2, TimeUnit.SECONDS);
		flushScheduler.schedule(flush, 3, TimeUnit.SECONDS);
		flushScheduler.schedule(flush, 4, TimeUnit.SECONDS);
		flushScheduler.shutdown();
		SettingsStore.setBoolean(Setting.IsRecording, false);
		DialpadFragment.requestRedraw();
		Session.setAdvertMode(false);
		// Ends the runCall loop, whose finally block then releases audio, sockets and routing.
		stopRequested = true;
		if (RoutingHelper.reserveRequest != null)
		{
			RoutingHelper.reserveRequest.cancelReservation();
		}

	}

	protected void releaseCallResources()
	{
		// Only outbound calls show the post-call page, with the sponsor credit that is then
		// cleared for the next call.
		if (outbound)
		{
			MainActivity.openPostCallPage(MainActivity.getInstance(), CallRouter.routingState.getDisplayNumber(), endReason, sponsorCredit);
			sponsorCredit = 0;
		}
		stopTones();
		SettingsStore.setBoolean(Setting.IsRecording, false);
		releaseRecorder();
		releaseAudioTrack();
		if (Session.isSatelliteApp)
		{
			SettingsStore.setInt(Setting.CallQuality, 0);
		}
		NotificationHelper.cancelOngoingNotification(callActivity);

		// The call mode set in runCall is returned to normal only on devices that need a special
		// audio mode.
		if (ApiSupport.needsVoiceCallMode() || ApiSupport.needsAlternateAudioMode())
		{
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}

		Session.disableBluetoothSco(audioManager);

		// Charges are saved rounded up to cents, and only when no sponsor credit seconds are set.
		if (!CallRouter.routingState.hasCreditSeconds()) // Sponsored calls don't save the charge
		{
			CallRouter.chargeCalculator.saveCharge(roundToTwo(totalConsumed));
		}
		if (udpChannel != null)
		{
			Session.logDebug(logTag, "Packets In : " + udpChannel.getPacketsReceived());
			Session.logDebug(logTag, "Packets Out: " + udpChannel.getPacketsSent());
			udpChannel.close();
			udpChannel = null;
		}

		// Quality changes made during the call, by the user or by automatic switching, are not
		// kept in settings.
		if (quality != initialQuality)
		{
			SettingsStore.setInt(Setting.CallQuality, initialQuality);
		}

		try
		{
			// Throws when the receiver was never registered, for example when registration in
			// initCall failed; that case is only logged.
			Session.getContext().unregisterReceiver(phoneStateReceiver);
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Unable to unregister IncomingCallReceiver", e);
		}

		if (speexCodec != null)
		{
			speexCodec.release();
		}

	}

	protected boolean isOutbound()
	{
		return this.outbound;
	}

	public byte getBillingCode()
	{
		return billingCode;
	}

	public BoolPair getStatusListener()
	{
		return this.statusListener;
	}

	@SuppressLint(
	{ "InlinedApi", "NewApi" })
	protected Integer runCall(final Void... params)
	{
		try
		{
			// Urgent audio priority keeps the 20 ms capture and playback cycle on time.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			if (sponsored)
			{
				// The advert balance is divided by 100, so 250 becomes 2.5; handleResult
				// multiplies by 100 again to store the remainder.
				startingCredit = Session.getAdvertBalance(CallRouter.routingState.getCreditSeconds()) / 100.0F;
			}
			else
			{
				startingCredit = CallRouter.chargeCalculator.getBalance();
			}
			Session.logDebug(logTag, "Using Sponsored Call: " + sponsored);
			Session.setNotificationsEnabled(false);

			// Outbound calls must win a route reservation before any UDP traffic; inbound calls
			// connect straight away to the routed address.
			if (isOutbound())
			{
				boolean placed = placeOutboundCall(awaitingAnswer);
				if (!placed)
				{
					stopTones();
					SettingsStore.setBoolean(Setting.IsRecording, false);
					// Returns inside the try still run the finally block, so every exit releases
					// the call's resources.
					return -2;
				}

				Session.logDebug(logTag, "Call setup complete, starting UDP:");
				stopTones();
				SettingsStore.setBoolean(Setting.IsRecording, false);
				// The address and port come from the routing state that the reservation updated.
				udpChannel = new UdpConnection(CallRouter.routingState.getUdpIp(), CallRouter.routingState.getUdpPort(), 10);
			}
			else
			{
				udpChannel = new UdpConnection(CallRouter.routingState.getUdpIp(), CallRouter.routingState.getUdpPort(), 10);
			}
			String myNumber = CallRouter.routingState.getPhoneNumber();
			String myDeviceId = CallRouter.routingState.getDeviceId();
			// Secure only when secure calls are allowed and either the device id starts with
			// "VP-SEC" or the conversation is private.
			secureCall = (!myDeviceId.startsWith("VP-SEC") && !Session.isConversationPrivate(myNumber)) || !secureCallsAllowed ? false : true;

			callActivity.runOnUiThread(new CallActivityUpdateTask(this));

			// The loop below runs only while advert mode stays true, so clearing it elsewhere also
			// ends the call.
			Session.setAdvertMode(true);
			audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);

			// Devices that need it use MODE_IN_CALL; others from API 11 use MODE_IN_COMMUNICATION,
			// which releaseCallResources undoes only on devices that need a special mode.
			if (ApiSupport.needsVoiceCallMode())
			{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			else if (Build.VERSION.SDK_INT >= 11)
			{
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

			audioManager.setMicrophoneMute(false);

			// Playback is set up before capture; without a working recorder the call stops with -4
			// before any packet is sent.
			determineLowLatencyParams();
			startAudioTrack();
			boolean recorderReady = startRecorder();

			if (!recorderReady)
			{
				publishProgress(new String[] { "Not Supported" });
				return -4;
			}
			// The init packet announces this end on the new channel before audio, and a recorder
			// that lost its initialised state gives -3.
			sendInitPacket();
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			{
				publishProgress(new String[] { CallActivity.audioErrorText });
				return -3;
			}
			startBilling();

			int callQuality = Session.getCallQualityRating(quality);

			int echoTail = SettingsStore.getInt(Setting.EchoTailLength);
			int echoDelayBuffer = SettingsStore.getInt(Setting.EchoDelayBufferSize);
			// Echo buffer in frames: jitterMin packets of 5 frames plus the configured delay, so
			// jitterMin 1 with a delay of 4 gives 9.
			int echoBuffer = (jitterMin * 5) + echoDelayBuffer;
			speexCodec.initEncoder(callQuality, echoTail, echoBuffer, lowLatency, true);

			publishProgress(new String[] { "UpdateQuality" });
			publishProgress(new String[] { "UpdateChargeRate" });
			callState = 2;
			long lastTickTime = 0;

			scheduleDelayedStart();
			CallActivity.startVideoPreview();
			Session.logDebug(logTag, "Starting voice.");

			// Loop until stop is requested or advert mode is cleared; each live pass handles one
			// 20 ms frame, paced by the blocking microphone read.
			while (!stopRequested && Session.isAdvertMode())
			{
				currentTimeMs = System.currentTimeMillis();
				if (callHeld || remoteStandby)
				{
					// While on hold only one packet goes out per resendIntervalMs: a hold command
					// for a local hold, or a 4-byte keep-alive plus a drain of incoming packets
					// for a remote standby, so resumption can be seen.
					long timeout = lastResendTime + resendIntervalMs;
					if (currentTimeMs >= (timeout))
					{
						if (callHeld)
						{
							sendHoldPacket();
						}
						else if (remoteStandby)
						{
							udpChannel.sendPacket(keepAliveBuffer, keepAliveLength, false);
							this.addUpstreamBytes(keepAliveLength);
							receivePackets();
						}

						lastResendTime = System.currentTimeMillis();
					}
					// Sleeps 500 ms between hold checks instead of spinning, releasing this
					// object's monitor.
					synchronized (this)
					{
						this.wait(500);
					}
				}
				else
				{
					receivePackets();
					readMicrophone();
					encodeFrame();
					playFrame();
					sendEncodedFrame();
					// Once per second of live audio the outbound rate is added to the running
					// quality total.
					if (currentTimeMs >= lastTickTime + 1000)
					{
						countTick();
						lastTickTime = currentTimeMs;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure in setup or the loop ends the call as dropped and falls through to
			// cleanup.
			stopRequested = true;
			Session.logError(logTag, "IpPhone Main", e);
			endReason = "CallDropped";
		}
		finally
		{
			Session.setAdvertMode(false);
			callState = 3;
			// Routing is released before local resources so the server side can free the call as
			// well.
			RoutingHelper.releaseClientRouting();
			stopRequested = true;
			releaseCallResources();

			// Averages all loss samples, so samples of 20, 0 and 10 store "10.0"; without samples
			// "0.00" is stored.
			if (lossSamples != null && lossSamples.size() > 0)
			{
				float totalLoss = 0;
				for (Iterator iterator = lossSamples.iterator(); iterator.hasNext();)
				{
					float frequency = (Float) iterator.next();
					totalLoss += frequency;
				}
				Session.pendingNumber = String.valueOf(totalLoss / lossSamples.size());

			}
			else
			{
				Session.pendingNumber = "0.00";
			}
			// The drop-every-nth test setting is cleared so it never carries into the next call.
			SettingsStore.setInt(Setting.DropNPacket, 0);
		}

		return 0;
	}

	protected void countTick()
	{
		tickCount++;
		qualityTotal += getPrimaryRate();

	}

	protected void addUpstreamBytes(int frameSize)
	{
		// Counts data use as payload plus the fixed header, for example 38 bytes of Speex count as
		// 66.
		upstreamBytes += frameSize + headerSize;
	}

	public void endForConference(long callerNumber, long hostNumber, float hostStartingCreditBalance)
	{
		endReason = "CallEndStartConference";
		// The far end is told about the conference on its own thread; unlike EndCall this method
		// leaves stopRequested unchanged.
		if (udpChannel != null)
		{
			new Thread(new ConnectedTask(this, callerNumber, hostNumber, hostStartingCreditBalance)).start();
		}

		cancelAnswerTimeout();
		stopTones();
		SettingsStore.setBoolean(Setting.IsRecording, false);
		DialpadFragment.requestRedraw();
	}

	public void setStatusListener(BoolPair statusListener)
	{
		this.statusListener = statusListener;
	}

	public void setCallActivity(CallActivity callActivity)
	{
		this.callActivity = callActivity;

	}

	protected void handleResult(Integer result)
	{
		// Duration is counted only when billing started: 65400 ms since callStartTime gives 65
		// seconds.
		super.onPostExecute(result);
		int durationSeconds = callStartTime > 0 ? (int) ((SystemClock.elapsedRealtime() - callStartTime) / 1000L) : 0;
		// Charge in cents from the total rounded up to cents, so a total of 0.49001 gives 0.5 and
		// then 50.
		int chargeCents = (int) (roundToTwo(totalConsumed) * 100.0F);
		int dataUsed = downstreamBytes + upstreamBytes;
		// Secure calls leave no call log entry.
		if (!secureCall)
		{
			Session.addCallLogEntry(new CallLogEntry(callStatus, CallRouter.routingState.getDisplayNumber(), durationSeconds, chargeCents, dataUsed));
		}
		DialpadFragment.onCallFinished();
		if (CallRouter.routingState.hasCreditSeconds())
		{
			// Sponsored credit left is the starting credit in cents minus the charge, stored back
			// against the credit seconds before the routing credit is reset.
			int remainingCredit = (int) (startingCredit * 100.0F) - chargeCents;
			Session.setAdvertBalance(CallRouter.routingState.getCreditSeconds(), remainingCredit);
			CallRouter.routingState.resetCredit();
			Session.logDebug(logTag, "Remaining Sponsor Credit: " + sponsorRemaining);
			Session.logDebug(logTag, "Remaining Sponsor Credit Integer: " + remainingCredit);
		}
		// Setting the status to -1 makes sendInitPacket send nothing until a new status is set.
		CallDetails.callStatus = -1;
		stopTones();
		Session.setAdvertMode(false);
		billingTimer.cancel();
		callActivity.stopTimer();
		DialpadFragment.requestRedraw();
		callStartTime = 0;
		stopTones();
		SettingsStore.setBoolean(Setting.IsRecording, false);
		audioManager.setSpeakerphoneOn(false);
	}

	protected void playRingtone(boolean warnIfSilent, boolean suppressWarning, boolean vibrateOnly)
	{
		// vibrateOnly replaces all sounds with a 500 ms vibration.
		if (vibrateOnly)
		{
			try
			{
				Vibrator v = (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}
			catch (Exception e)
			{
				Session.logError(logTag, "Exception vibrating phone", e);
			}
		}
		else
		{
			try
			{
				// A charged call with balance checks on plays the warning sound first, and so does
				// a call without balance checks when warnIfSilent is set and not suppressed; each
				// warning waits 2000 ms before the ringback starts.
				if (CallRouter.chargeCalculator.balanceCheckEnabled && getCurrentRate() > 0f)
				{
					playBusyTone();
					try
					{
						synchronized (this)
						{
							this.wait(2000);
						}
					}
					catch (InterruptedException e)
					{
						Session.logError(logTag, "Error during wait()", e);
					}
				}
				if (!CallRouter.chargeCalculator.balanceCheckEnabled && warnIfSilent && !suppressWarning)
				{
					playBusyTone();
					try
					{
						synchronized (this)
						{
							this.wait(2000);
						}
					}
					catch (InterruptedException e)
					{
						Session.logError(logTag, "Error during wait()", e);
					}
				}
				// The ringback is the raw "calling" resource, looped on the voice call stream
				// until stopTones releases the player.
				Uri ringtone = Uri.parse("android.resource://" + Session.packageName + "/raw/calling");
				synchronized (toneLock)
				{
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					if (mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
						mediaPlayer.setDataSource(Session.getContext(), ringtone);
						mediaPlayer.prepare();
						mediaPlayer.setLooping(true);
						mediaPlayer.start();
					}
				}
			}
			catch (java.lang.IllegalArgumentException e)
			{
				Session.logError(logTag, "PlayRingtone Exception", e);
			}
			catch (java.lang.SecurityException e)
			{
				Session.logError(logTag, "PlayRingtone Exception", e);
			}
			catch (java.lang.IllegalStateException e)
			{
				Session.logError(logTag, "PlayRingtone Exception", e);
			}
			catch (java.io.IOException e)
			{
				Session.logError(logTag, "PlayRingtone Exception", e);
			}
		}
	}

	protected void handleProgress(final String... progress)
	{
		try
		{
			int dataReceived;
			// The first string selects the action; any string not listed below is shown as the
			// call status after the timer stops, which is how end and error texts reach the
			// screen.
			String message = progress[0];
			if (message.equals("UpdateData"))
			{
				dataReceived = downstreamBytes + upstreamBytes;
				callActivity.updateDataUsage(dataReceived);
			}
			else if (message.equals("UpdateUnits"))
			{
				// Shows the running total and the latest period charge, truncated at five places
				// and then rounded up to cents.
				CallActivity.updateUnitCounter(totalUnits, roundToTwo(roundToFive(unitsThisPeriod)), true);
			}
			else if (message.equals("InstructionSetConnecting"))
			{
				CallActivity.setStatusText(false, StringResources.connectingText);
			}
			else if (message.equals("InstructionSetCalling"))
			{
				CallActivity.setStatusText(false, StringResources.callingStatus);
			}
			else if (message.equals("InstructionSetRinging"))
			{
				CallActivity.setStatusText(false, StringResources.ringingText);
			}
			else if (message.equals("StartTimer"))
			{
				Session.setAdvertMode(true);
				this.callActivity.startTimer(callStartTime);
			}
			else if (message.equals("ProcessMeta"))
			{
				// The code from the meta packet becomes the current quality, so the icon and
				// charge display follow the far end's choice.
				Integer metaCode = Integer.parseInt(progress[1]);
				CallActivity.setQualityIcon(metaCode);
				quality = metaCode;
				CallActivity.updateChargeDisplay();
			}
			else if (message.equals("UpdateQuality"))
			{
				CallActivity.setQualityIcon(quality);
			}
			else if (message.equals("UpdateChargeRate"))
			{
				CallActivity.updateChargeDisplay();
			}
			else if (message.equals("StartCounting"))
			{
				startBilling();
				CallActivity.updateChargeDisplay();
			}
			else if (message.equals("HoldCall"))
			{

				// Loading is asynchronous, so a freshly created pool plays the hold sound from its
				// load listener once that sample loads with status 0; an existing pool plays it at
				// once, once, with loop 0.
				if (soundPool == null)
				{
					loadSounds();
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
					{
						@Override
						public void onLoadComplete(SoundPool pool, int sampleId, int status)
						{
							if (sampleId == voiceQualitySoundId && status == 0)
							{
								holdToneStreamId = pool.play(voiceQualitySoundId, 1, 1, 1, 0, 1f);
							}
						}
					});
				}
				else
				{
					holdToneStreamId = soundPool.play(voiceQualitySoundId, 1, 1, 1, 0, 1f);
				}
				callActivity.setStatus(CallActivity.onHoldText);

			}

			else if (message.equals("ShowMessage"))
			{
				String status = progress[1];
				if (status != null)
				{
					callActivity.setStatus(status);
				}

			}
			else if (message.equals("Resumed!"))
			{
				// Outbound calls show the dialled number, inbound calls the routing state's phone
				// number, mapped to an alias and prefixed with "00"; a number that is not numeric
				// is shown as far as it got.
				String displayNumber = "";
				if (outbound)
				{
					displayNumber = CallRouter.routingState.getDisplayNumber();
				}
				else
				{
					displayNumber = CallRouter.routingState.getPhoneNumber();
				}

				try
				{
					displayNumber = CallRouter.routingState.normalizeNumber(displayNumber);
					displayNumber = String.valueOf(Session.getAliasFromUserExt(Long.parseLong(displayNumber)));
					if (!displayNumber.startsWith("00"))
					{
						displayNumber = "00" + displayNumber;
					}
				}
				catch (NumberFormatException ex)
				{

				}

				CallActivity.showNumber(displayNumber);
				if (audioManager == null)
				{
					audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
				}
				// Sets the voice call stream to index 20 each time the call resumes.
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 20, 0);

			}
			else if (message.equals("HideLineCallPrompt"))
			{
				CallActivity.hideOffnetPrompt();
			}
			else if (message.equals("Cancel"))
			{
				callActivity.stopTimer();
			}
			else
			{
				callActivity.stopTimer();
				CallActivity.showCallStatus(message, false);
			}
		}
		catch (Exception ex)
		{
			Session.logError(logTag, "Progress Update", ex);
		}
	}

	protected boolean isDialableNumber(String destNumber)
	{
		// Numbers starting with "##" are not dialable, nor are numbers starting with "#" that lack
		// a "00" or "+" prefix: "##5" and "#12" give false, "+44" and "0044" give true, and so
		// does "123".
		if (destNumber.startsWith("##"))
		{
			return false;
		}
		else if (!destNumber.startsWith("00") && !destNumber.startsWith("+"))
		{
			if (destNumber.startsWith("#"))
			{

				return false;
			}
		}
		return true;
	}

	protected byte[] extractKeyPrefix(byte[] buffer)
	{
		// Expects a 4-byte little-endian length N followed by N bytes of key data; a missing or
		// out-of-range length returns null so the caller drops the packet.
		if (buffer == null || buffer.length < 4)
		{
			return null;
		}
		byte[] keyLengthBuffer = new byte[4];
		System.arraycopy(buffer, 0, keyLengthBuffer, 0, 4);
		int keyLength = ByteBuffer.wrap(keyLengthBuffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (keyLength < 0 || keyLength > buffer.length - 4)
		{
			return null;
		}
		// The N key bytes go to incomingQueue and the rest is returned: a 300-byte array with N =
		// 100 queues 100 bytes and returns 196.
		byte[] clonedBuffer = new byte[keyLength];
		System.arraycopy(buffer, 4, clonedBuffer, 0, keyLength);
		int postKeyLength = buffer.length - (keyLength + 4);
		byte[] postKeyBuffer = new byte[postKeyLength];
		System.arraycopy(buffer, keyLength + 4, postKeyBuffer, 0, postKeyLength);
		ByteBuffer keyBuffer = ByteBuffer.wrap(clonedBuffer);
		incomingQueue.offer(keyBuffer);

		return postKeyBuffer;
	}

	public byte[] decryptPacket(byte[] buffer, long phoneNumber)
	{
		// Candidate keys are the names of the call-log entries stored under "00" plus the number;
		// with no entries there is no key and null is returned.
		ArrayList callLog = Session.getCallLog("00" + phoneNumber);
		ArrayList passkeyStringList = new ArrayList();
		for (int i = 0; callLog != null && i < callLog.size(); i++)
		{
			passkeyStringList.add(i, ((NamedDate) callLog.get(i)).getName());
		}

		if (passkeyStringList == null || passkeyStringList.size() == 0)
		{
			return null;
		}
		else
		{
			// Keys are tried in order and the first one whose decryption does not throw gives the
			// result; if every key throws, null is returned and the caller drops the packet.
			for (Iterator iterator = passkeyStringList.iterator(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				try
				{
					String keyString = key;
					byte[] encryptedBuffer = EncryptionKeyRequester.decryptAes(buffer, keyString.getBytes("UTF8"));
					return encryptedBuffer;
				}
				catch (BadPaddingException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (NoSuchPaddingException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (NoSuchAlgorithmException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (InvalidKeyException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (IllegalBlockSizeException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (InvalidAlgorithmParameterException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
					continue;
				}
			}
		}

		return null;

	}

	public ByteBuffer pollDecodedBuffer()
	{
		// Takes the oldest slice; a backlog of more than 10 left behind is discarded so stale data
		// does not pile up.
		ByteBuffer buffer = (ByteBuffer) incomingQueue.poll();
		if (incomingQueue.size() > 10)
		{
			incomingQueue.clear();
		}
		return buffer;
	}

	protected void addDownstreamBytes(int frameSize)
	{
		downstreamBytes += frameSize + headerSize;
	}

	protected boolean placeOutboundCall(boolean answerExpected)
	{
		boolean manualCall = false;
		String destinationNumber = CallRouter.routingState.getPhoneNumber();
		// A manual call needs both a dialable number and an expected answer; "##" numbers and
		// numbers starting with "0000" or "#" select the other routing modes passed to
		// reserveCall.
		if (isDialableNumber(destinationNumber) && answerExpected)
		{
			manualCall = true;
		}
		boolean ferretCall = destinationNumber.startsWith("##");
		boolean stringRouted = destinationNumber.startsWith("0000") || destinationNumber.startsWith("#");

		String normalizedNumber = CallRouter.routingState.normalizeNumber(destinationNumber);
		callState = 1;

		Session.logDebug(logTag, "Trigger Ringing Queue");
		// The ringing task reads the returned queue; putting -1 into it later stops the ringing.
		BlockingQueue ringQueue = startRingingQueue(manualCall);
		String advertId = "";
		sponsorCredit = 0;

		if (sponsored)
		{
			advertId = String.valueOf(CallRouter.routingState.getCreditSeconds());
			sponsorCredit = CallRouter.routingState.getCreditSeconds();
		}
		Session.logDebug(logTag, "Starting Reserve...");

		// Blocks until the reservation finishes; afterwards the answer timeout is cancelled
		// whatever the result.
		ResponseStatus result = RoutingHelper.reserveCall(normalizedNumber, manualCall, ringQueue, ferretCall, advertId, stringRouted);

		cancelAnswerTimeout();

		Session.logDebug(logTag, "Reserve finished with status: " + result);
		publishProgress(new String[] { "InstructionSetCalling" });
		// A failed reservation marks the call missed, drops sponsorship and shows the status's
		// message; runCall then returns -2.
		if (result != ResponseStatus.Reserved)
		{
			callStatus = CallType.MISSED_OUTBOUND;
			CallRouter.routingState.resetCredit();
			sponsored = false;
			publishProgress(new String[] { result.getMessage(MainActivity.getInstance()) });
			return false;
		}

		// Zero rates for "##" calls make getPrimaryRate return 0, so shouldSkipTone chooses data
		// billing.
		if (ferretCall)
		{
			Session.ratioX = 0f;
			Session.ratioY = 0f;
			Session.fadeAlpha = 0f;
		}

		UdpDetails routingDetails = RoutingHelper.getReserveResult();

		billingActive = routingDetails.isStartChargingImmediately();

		publishProgress(new String[] { "UpdateChargeRate" });

		AudioManager am = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 20, 0);

		// Without an expected answer the number is shown in "+" form: "0044" becomes "+44", a "+"
		// number stays as it is, and any number not starting with "#" gets a "+" prefix.
		if (!answerExpected)
		{
			if (normalizedNumber.startsWith("00"))
			{
				normalizedNumber = normalizedNumber.replaceFirst("00", "+");
			}
			else if (normalizedNumber.startsWith("+"))
			{
				normalizedNumber = normalizedNumber.replaceFirst("\\+", "+");
			}
			else if (!normalizedNumber.startsWith("#"))
			{
				normalizedNumber = "+" + normalizedNumber;
			}

			CallRouter.routingState.setPhoneNumber(normalizedNumber);
			handleProgress("Resumed!", normalizedNumber);

		}

		if (!answerExpected)
		{
			boolean appUser = Session.isAppUser(destinationNumber);
			if (!appUser)
			{
				try
				{
					Session.getAdvertBalance(Session.normalizePhoneNumber(Session.stripDialCharacters(destinationNumber)));
				}
				catch (Exception ex)
				{
					Session.logError(logTag, "Invalid Long", ex);
				}

			}

		}

		// The reservation result updates the server connection's routing, and its CID type becomes
		// the billing code.
		Session.serverConnection.applyRoutingUpdate(routingDetails);
		billingCode = routingDetails.getCidType();

		if (sponsored)
		{
			startingCredit = CallRouter.routingState.getGainLevel();
		}
		else
		{
			startingCredit = CallRouter.chargeCalculator.getBalance();
		}
		Session.logDebug(logTag, "CreateCall: startingCreditBalance: " + startingCredit);

		try
		{
			Session.logDebug(logTag, "Trigger Ringing Queue - stop ringing");
			// The queue is unbounded, so put does not block here; -1 tells the ringing task to
			// stop.
			ringQueue.put(-1);
		}
		catch (InterruptedException e)
		{
			Session.logDebug(logTag, "Error stopping ring tone.");
		}

		String displayString = CallRouter.routingState.normalizeNumber(destinationNumber);
		// Valid numbers show the contact's pretty name or the unknown-contact text; anything else
		// shows the contact name lookup.
		if (PhoneNumbers.isValidNumber(displayString))
		{
			String prettyName = Session.getPrettyName(displayString);
			CallActivity.showError(StringUtils.isEmpty(prettyName) ? StringResources.unknownContactText : prettyName, true);

		}
		else
		{
			CallActivity.showError(Session.getContactName(displayString, false), true);
		}

		return true;
	}

	public byte[] encryptPacket(byte[] buffer, long phoneNumber)
	{
		// Uses the same key list as decryptPacket; the first key whose encryption does not throw
		// is used, and null makes sendEncodedFrame skip the packet.
		ArrayList callLog = Session.getCallLog("00" + phoneNumber);
		ArrayList passkeyStringList = new ArrayList();
		for (int i = 0; callLog != null && i < callLog.size(); i++)
		{
			passkeyStringList.add(i, ((NamedDate) callLog.get(i)).getName());
		}

		if (passkeyStringList == null || passkeyStringList.size() == 0)
		{
			return null;
		}
		else
		{
			for (Iterator iterator = passkeyStringList.iterator(); iterator.hasNext();)
			{
				String key = (String) iterator.next();
				try
				{
					String keyString = key;
					byte[] encryptedBuffer = EncryptionKeyRequester.encryptAes(buffer, keyString.getBytes("UTF8"));
					return encryptedBuffer;
				}
				catch (BadPaddingException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (NoSuchPaddingException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (NoSuchAlgorithmException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (InvalidKeyException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (IllegalBlockSizeException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (InvalidAlgorithmParameterException ex)
				{
					ex.printStackTrace();
					continue;
				}
				catch (UnsupportedEncodingException ex)
				{
					ex.printStackTrace();
					continue;
				}
			}
		}

		return null;

	}

	public void queueVideoFrame(ByteBuffer buffer)
	{
		// More than 10 waiting frames are discarded before adding, so video never lags far behind
		// audio.
		if (videoFrameQueue.size() > 10)
		{
			videoFrameQueue.clear();
		}
		videoFrameQueue.offer(buffer);
	}

	public BlockingQueue startRingingQueue(boolean willRing)
	{
		// Each call gets its own queue and single-thread executor running RingingTimeoutTask.
		BlockingQueue ringQueue = new LinkedBlockingQueue();
		ExecutorService ringExecutor = Executors.newSingleThreadExecutor();
		ringExecutor.execute(new RingingTimeoutTask(this, this, ringQueue, willRing));
		return ringQueue;
	}

	@SuppressLint("InlinedApi")
	protected void initCall()
	{
		publishProgress(new String[] { "InstructionSetConnecting" });

		// Satellite builds always start at quality 0; others use the saved quality, which becomes
		// initialQuality for restoring at the end.
		if (!Session.isSatelliteApp)
		{
			quality = SettingsStore.getInt(Setting.CallQuality);
		}
		else
		{
			quality = 0;
		}
		initialQuality = quality;
		callState = 0;
		echoCancel = SettingsStore.getBoolean(Setting.EchoCancel);
		// sponsored must already be set by the constructor: sponsored calls start from the advert
		// balance divided by 100, others from the account balance.
		if (sponsored)
		{
			startingCredit = Session.getAdvertBalance(CallRouter.routingState.getCreditSeconds()) / 100.0F;
		}
		else
		{
			startingCredit = CallRouter.chargeCalculator.getBalance();
		}

		String userNumber = CallRouter.routingState.getPhoneNumber();
		// Records this user's own number and, when it fails validation, the routing state's phone
		// number as call records.
		String phoneNumber = "00" + String.valueOf(SettingsStore.getLong(Setting.UserExt));
		CallRecord record = new CallRecord(phoneNumber, true);
		CallDetails.addCall(record);
		if (!PhoneNumbers.isValidNumber(userNumber))
		{
			record = new CallRecord(userNumber, true);
			CallDetails.addCall(record);
		}
		startTimeString = DateFormatter.formatStartTime(Calendar.getInstance());

		audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
		try
		{
			// Registration failure is only logged; releaseCallResources later logs the matching
			// unregister failure.
			Session.getContext().registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
		}
		catch (Exception e)
		{
			Session.logError(logTag, "Unable to register IncomingCallReceiver", e);
		}

		loadSounds();

		// Decides data or unit billing before the call starts; publishBilling decides again on
		// every period.
		dataBilling = shouldSkipTone(isOutbound());

		bufferedPackets = 0;
		pacingK = 1;
		pacingL = 1;
		pacingM = 1;

		// The scratch, silence and keep-alive buffers are static and shared, so they are zeroed
		// for every new call.
		for (int buffSize = 0; buffSize < playbackScratch.length; buffSize++)
		{
			playbackScratch[buffSize] = 0;
		}
		for (int i = 0; i < silenceFrame.length; i++)
		{
			silenceFrame[i] = 0;
		}
		for (int i = 0; i < keepAliveBuffer.length; i++)
		{
			keepAliveBuffer[i] = 0;
		}
		// Timer delays come from the charge calculator in seconds; jitter limits go back to their
		// defaults.
		timerInitialDelay = CallRouter.chargeCalculator.getTimerInitialDelay();
		timerPeriod = CallRouter.chargeCalculator.getTimerPeriod();
		jitterMin = defaultJitterMin;
		jitterFloor = defaultJitterFloor;
	}

	public void changeQuality(int qualityIndex)
	{
		// Without both codec and channel nothing changes; otherwise the far end is told on a
		// separate thread, and the new quality is stored in settings and applied to the encoder.
		if (speexCodec != null && udpChannel != null)
		{
			publishProgress(new String[] { "UpdateChargeRate" });
			new Thread(new IntEventTask(this, qualityIndex)).start();
			quality = qualityIndex;
			SettingsStore.setInt(Setting.CallQuality, qualityIndex);
			applySpeexQuality(qualityIndex);
		}
	}

	protected void applySpeexQuality(int qualityIndex)
	{
		int callQuality = Session.getCallQualityRating(qualityIndex);
		speexCodec.setQuality(callQuality);
	}

	@SuppressLint("NewApi")
	public boolean startAudioTrack()
	{
		boolean audioStarted = true;
		// 8000 Hz mono 16-bit playback; a minimum below 800 bytes, including negative error codes,
		// is replaced by 1280 bytes.
		playBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (playBufferSize < 800)
		{
			playBufferSize = 1280;
		}
		// The low-latency path creates no track here and returns true; the normal path sets the
		// stream and track to full volume and starts playback only when the track initialised.
		if (!lowLatency)
		{
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);

			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);

			float maxTrackVolume = AudioTrack.getMaxVolume();
			// setVolume exists from API 21; older versions set both channels through
			// setStereoVolume.
			if (Build.VERSION.SDK_INT >= 21)
			{
				audioTrack.setVolume(maxTrackVolume);
			}
			else
			{
				audioTrack.setStereoVolume(maxTrackVolume, maxTrackVolume);
			}
			int state = audioTrack.getState();
			if (state != AudioTrack.STATE_INITIALIZED)
			{
				Session.logDebug(logTag, "AudioTrack initialization failed with error: " + state);
				audioStarted = false;
			}
			else
			{
				audioTrack.play();
			}
		}
		return audioStarted;
	}

	@Override
	@SuppressLint(
	{ "InlinedApi", "NewApi" })
	protected Object doInBackground(Object[] params)
	{
		return runCall((Void[]) params);
	}

	public void sendControlMessage(final int codeToSend)
	{
		// The control code is sent on its own thread and only when a channel is open.
		if (udpChannel != null)
		{
			new Thread(new StringEventTask(this, codeToSend)).start();
		}
	}

	public void sendInitPacket()
	{
		// Sends two bytes, the call status then 0 for outbound or 1 for inbound; nothing is sent
		// once handleResult has set the status to -1.
		if (CallDetails.callStatus != -1)
		{
			byte[] initArray;
			if (isOutbound())
			{
				initArray = new byte[]
				{ CallDetails.callStatus, (byte) 0 };
				Session.logDebug(logTag, "Sending Init Packet: { " + CallDetails.callStatus + ", 0 }");
			}
			else
			{
				initArray = new byte[]
				{ CallDetails.callStatus, (byte) 1 };
				Session.logDebug(logTag, "Sending Init Packet: { " + CallDetails.callStatus + ", 1 }");
			}
			udpChannel.sendPacket(initArray, initArray.length, false);
		}
	}

	protected void receivePackets()
	{
		// Drains every waiting packet in one pass; a null read ends the pass.
		do
		{
			// A rejoin replaces the UDP channel with one on the routing state's current address
			// and port and announces this end again; the request is cleared whether or not the
			// server agreed.
			if (rejoinRequested && rejoinAllowed)
			{
				RejoinSender rejoinSender = new RejoinSender(callRole);
				boolean rejoinSuccess = rejoinSender.rejoin();
				Session.logDebug(logTag, "Rejoin: Result:" + rejoinSuccess);
				if (rejoinSuccess)
				{
					udpChannel.close();
					udpChannel = null;
					String udpIp = CallRouter.routingState.getUdpIp();
					int udpPort = CallRouter.routingState.getUdpPort();
					udpChannel = new UdpConnection(udpIp, udpPort, 10);
					sendInitPacket();
					Session.logDebug(logTag, "Rejoin: Wifi state changed.  Rejoining call as " + callRole + ", using udp ip " + udpIp + ", and port " + udpPort);
				}
				else
				{
					Session.logDebug(logTag, "Rejoin: Permission not given to rejoin as " + callRole + " from the server, or the request failed.");
				}
				speechActive = false;
				rejoinRequested = false;
			}

			int dropNth = SettingsStore.getInt(Setting.DropNPacket);
			// Test mode: whenever dtxCounter is a multiple of n, one packet is read uncounted and
			// thrown away, and this drain pass then ends because receivedPacket is null.
			if (dropNthPacketsEnabled && dropNth > 0)
			{
				if (dropNth > 0)
				{
					if (dtxCounter % dropNth == 0)
					{
						// Every nth packet is read without being counted and then discarded
						keepPacket = (DatagramPacket) udpChannel.receiveUncounted(32766);
						if (keepPacket != null)
						{
							dtxCounter++;
						}
						receivedPacket = null;
					}
					else
					{

						receivedPacket = (DatagramPacket) udpChannel.receivePacket(32766);
						if (receivedPacket != null)
						{
							dtxCounter++;
						}
					}
				}

			}
			else
			{
				receivedPacket = (DatagramPacket) udpChannel.receivePacket(32766);
				if (receivedPacket != null)
				{
					dtxCounter++;
				}
			}

			// No packet waiting: the silence timer runs, and after 30000 ms without packets the
			// call ends as dropped, with network-lost text when the device is offline.
			if (receivedPacket == null)
			{
				packetTimeout.start();
				if (packetTimeout.hasTimedOut())
				{
					endReason = "CallDropped";
					stopRequested = true;
					if (!Session.isNetworkAvailable())
					{
						publishProgress(new String[] { StringResources.networkLostText });
					}
					else
					{
						publishProgress(new String[] { CallActivity.callEndedText });
					}
				}

				if (bufferedPackets == 0)
				{
					bufferEmpty = true;
				}

				break;
			}
			else
			{
				if (packetTimeout.isRunning())
				{
					packetTimeout.stop();
				}
			}

			int receivedSize = receivedPacket.getLength();

			addDownstreamBytes(receivedSize);

			// Packets under 9 bytes while nothing is buffered are silence markers and are only
			// noted; 229-byte packets are meta packets; anything else is audio.
			if (receivedSize < 9 && bufferedPackets == 0) // Ignore short packets at the start of a call
			{
				shortPacketSeen = true;
			}
			else if (receivedSize == keepAliveBuffer.length)
			{
				handleMetaPacket(receivedPacket.getData()[0], receivedPacket.getData());
			}
			else
			{
				// Audio from the far end means its standby is over, so the call resumes before the
				// packet is queued.
				if (remoteStandby)
				{
					resumeCall();
				}
				queueIncomingPacket(receivedPacket);
			}
		}
		while (receivedPacket != null);

		// Playback starts once more than jitterMin packets are buffered, so with jitterMin 1 the
		// second packet starts it.
		if (bufferedPackets > jitterMin)
		{
			bufferingPlayback = true;
		}

		// With jitterMin 0, silence at an empty buffer pauses playback, and the flags clear once
		// packets are buffered again.
		if (bufferEmpty && shortPacketSeen && jitterMin == 0)
		{
			bufferingPlayback = false;
			if (bufferedPackets > 0)
			{
				shortPacketSeen = false;
				bufferEmpty = false;
			}
		}
		if (bufferedPackets == 0)
		{
			bufferingPlayback = false;
		}
	}

	public void readMicrophone()
	{
		if (recorder != null)
		{
			// A blocking read of one 320-byte frame, which paces the whole loop at 20 ms per pass.
			recorder.read(micFrame, 0, 320);
			recordOutgoingFrame(getRecordingPath());
		}

	}

	public void encodeFrame()
	{
		// While not buffering no jitter row is passed, so nothing is decoded; the mute state is
		// passed as the final flag in both cases.
		if (!bufferingPlayback) // Seed with silence
		{
			if (audioManager.isMicrophoneMute())
			{
				encodedLength = speexCodec.appJNI(micFrame, null, outgoingBuffer, speakerFrames, frameIndex, playbackIndex, speexFrame, echoCancel, true, true);
			}
			else
			{
				encodedLength = speexCodec.appJNI(micFrame, null, outgoingBuffer, speakerFrames, frameIndex, playbackIndex, speexFrame, echoCancel, true, false);
			}
		}
		else
		{
			if (audioManager.isMicrophoneMute())
			{
				encodedLength = speexCodec.appJNI(micFrame, jitterBuffer[jitterReadIndex], outgoingBuffer, speakerFrames, frameIndex, playbackIndex, speexFrame, echoCancel,
						false, true);
			}
			else
			{
				encodedLength = speexCodec.appJNI(micFrame, jitterBuffer[jitterReadIndex], outgoingBuffer, speakerFrames, frameIndex, playbackIndex, speexFrame, echoCancel,
						false, false);
			}
			// Each buffered packet is decoded into five slots, so playbackIndex cycles 0 to 4.
			playbackIndex++;
			if (playbackIndex == 5)
			{
				playbackIndex = 0;
			}
		}
		frameIndex++;
	}

	public void playFrame()
	{
		// Plays one 320-byte slot and counts it off; every fifth frame, when the count is a
		// multiple of 5, the packet is used up and the read index moves on.
		if (bufferingPlayback)
		{
			if (!lowLatency)
			{
				audioTrack.write(speakerFrames, playbackIndex * 320, 320);
				recordIncomingFrame(playbackIndex * 320, false, getRecordingPath());
			}
			bufferedFrameCount--;
			// Keeps jitterTargetFrames at the lowest frame count seen since the last adjustment.
			if (bufferedFrameCount < jitterTargetFrames)
			{
				jitterTargetFrames = bufferedFrameCount;
			}

			if (bufferedFrameCount % 5 == 0)
			{
				dropJitterFrame();
				// At most once per jitterCheckInterval, measured at packet boundaries, the buffer
				// is trimmed.
				if (currentTimeMs >= lastJitterAdjust + jitterCheckInterval)
				{
					adjustJitterBuffer();
				}
			}

			shortPacketSeen = false;
			bufferEmpty = false;

		}
		else if (!lowLatency)
		{
			// Silence keeps the track fed while nothing is buffered and is recorded as silence
			// too.
			audioTrack.write(silenceFrame, 0, 320);
			recordIncomingFrame(0, true, getRecordingPath());
		}

	}

	protected void sendEncodedFrame()
	{

		// A packet goes out after every fifth frame, then frameIndex starts again.
		if (frameIndex == 5)
		{
			frameIndex = 0;
			// Silence handling with a skip limit of 3: the first silent packet sends a 4-byte
			// keep-alive, the next three are skipped, the fifth is sent in full and resets the
			// count, and the next silence sends a keep-alive again.
			if (encodedLength < 9 && dtxSkipCount < dtxSkipLimit)
			{
				if (!dtxSilenceSent)
				{
					udpChannel.sendPacket(keepAliveBuffer, keepAliveLength, false);
					this.addUpstreamBytes(keepAliveLength);
					dtxSilenceSent = true;
				}
				else
				{
					dtxSkipCount++;
				}

			}
			else
			{
				dtxSilenceSent = false;
				if (videoEnabled)
				{
					ByteBuffer videoBuffer = (ByteBuffer) videoFrameQueue.poll();
					if (videoFrameQueue.size() > 10)
					{
						videoFrameQueue.clear();
					}
					// Layout of a combined packet: 4-byte little-endian video length, the video
					// data, then the Speex data.
					if (videoBuffer != null && videoBuffer.array().length > 0)
					{
						byte[] videoByteArray = videoBuffer.array();
						int videoLength = videoByteArray.length;
						// Size check includes the 28-byte header: 1000 bytes of video with 38
						// bytes of Speex gives 1070 and is sent together; at 1500 or more the
						// video frame is dropped and the Speex data goes alone.
						int videoPacketSize = videoLength + 4 + encodedLength + headerSize;

						if (videoPacketSize < 1500)
						{
							// Frame layout: video length, video data, speex data
							byte[] videoSizeIntByte = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(videoByteArray.length).array();
							byte[] interleavedArray = new byte[videoLength + 4 + encodedLength];

							System.arraycopy(videoSizeIntByte, 0, interleavedArray, 0, 4);
							System.arraycopy(videoByteArray, 0, interleavedArray, 4, videoLength);
							System.arraycopy(outgoingBuffer, 0, interleavedArray, videoLength + 4, encodedLength);
							encodedLength = interleavedArray.length;
							System.arraycopy(interleavedArray, 0, outgoingBuffer, 0, encodedLength);
						}
						else
						{
							String debugMessage = "Dropping video frame that would result in datagram of size: " + videoPacketSize + ".  Speex: " + encodedLength + ", Video: "
									+ videoLength;
							Session.logDebug(logTag, debugMessage);
						}

					}
				}
				if (secureCall)
				{
					String phoneNumber = CallRouter.routingState.getPhoneNumber();
					byte[] rawBuffer = new byte[encodedLength];
					System.arraycopy(outgoingBuffer, 0, rawBuffer, 0, encodedLength);
					// Encryption covers the whole packet, video included; when no key works the
					// packet is not sent at all.
					byte[] encryptedBuffer = encryptPacket(rawBuffer, Long.parseLong(phoneNumber));
					if (encryptedBuffer == null)
					{
						return;
					}
					encodedLength = encryptedBuffer.length;
					System.arraycopy(encryptedBuffer, 0, outgoingBuffer, 0, encodedLength);
				}

				udpChannel.sendPacket(outgoingBuffer, encodedLength, false);
				this.addUpstreamBytes(encodedLength);
				// Any packet sent in full ends a run of skipped silence.
				dtxSkipCount = 0;
			}

		}
	}

	protected void queueIncomingPacket(DatagramPacket packet)
	{

		// A full buffer of 18 packets drops new packets uncounted.
		if (bufferedPackets < 18)
		{
			// Plain packets longer than 229 bytes carry a key prefix that extractKeyPrefix strips;
			// secure packets are decrypted first and stripped only when the result is longer than
			// 229 bytes; 4-byte keep-alives and other short plain packets are stored as received.
			if ((packet.getLength() != keepAliveLength) && (secureCall || packet.getLength() > keepAliveBuffer.length))
			{
				if (!secureCall && packet.getLength() > keepAliveBuffer.length)
				{
					byte[] frameData = extractKeyPrefix(packet.getData());
					if (frameData == null)
					{
						// Returns here drop the packet without counting it or moving the write
						// index.
						return;
					}
					jitterBuffer[jitterWriteIndex] = frameData;
				}
				else if (secureCall)
				{
					String phoneNumber = CallRouter.routingState.getPhoneNumber();
					byte[] rawBuffer = new byte[packet.getLength()];
					System.arraycopy(packet.getData(), 0, rawBuffer, 0, packet.getLength());
					byte[] decryptedBuffer = decryptPacket(rawBuffer, Long.parseLong(phoneNumber));
					if (decryptedBuffer == null)
					{
						return;
					}
					packet.setData(decryptedBuffer);
					if (maxEncryptedLength < decryptedBuffer.length)
					{
						maxEncryptedLength = decryptedBuffer.length;
					}

					if (decryptedBuffer.length > keepAliveBuffer.length)
					{
						byte[] frameData = extractKeyPrefix(decryptedBuffer);
						if (frameData == null)
						{
							return;
						}
						jitterBuffer[jitterWriteIndex] = frameData;
					}
					else
					{
						jitterBuffer[jitterWriteIndex] = (byte[]) decryptedBuffer;
					}
				}
			}
			else
			{
				jitterBuffer[jitterWriteIndex] = (byte[]) packet.getData();
			}

			// The write index wraps from 18 to 0, and each stored packet adds five frames to play.
			jitterWriteIndex++;
			if (jitterWriteIndex >= jitterBuffer.length)
			{
				jitterWriteIndex = jitterWriteIndex - jitterBuffer.length;
			}

			bufferedPackets++;
			bufferedFrameCount += 5;
		}

	}

	protected void adjustJitterBuffer()
	{
		// Keeps jitterFloor packets of the smallest backlog seen: a target of 5 with floor 2 drops
		// 3 packets, and a frame target of 25 then gives 25 - 15 - 2 = 8 frames added to the
		// count.
		int jitterDiff = jitterTarget - jitterFloor;
		int highestTarget = jitterTargetFrames - 2;

		Log.i(logTag, "Adjust: MIN: " + jitterFloor + "  MinPacketsInBuffer: " + jitterTarget + "  PacketsToRemove: " + jitterDiff);
		if (jitterDiff > 0)
		{
			for (int i = 0; i < jitterDiff; i++)
			{
				dropJitterFrame();
			}
			highestTarget = jitterTargetFrames - (jitterDiff * 5) - 2;
		}

		// Only a positive result is added; afterwards the targets restart at 18 packets and 90
		// frames for the next period.
		if (highestTarget > 0)
		{
			bufferedFrameCount += highestTarget;
		}
		lastJitterAdjust = System.currentTimeMillis();
		jitterTarget = 18;
		jitterTargetFrames = jitterTarget * 5;
	}

	protected void dropJitterFrame()
	{
		// The read index wraps from 17 to 0; a smaller buffer than the current target lowers the
		// target to it.
		jitterReadIndex++;
		if (jitterReadIndex >= jitterBuffer.length)
		{
			jitterReadIndex = jitterReadIndex - jitterBuffer.length;
		}
		bufferedPackets--;
		if (jitterTarget > bufferedPackets)
		{
			jitterTarget = bufferedPackets;
			jitterTargetFrames = bufferedFrameCount;
		}
	}

	protected void calculateUnits()
	{
		// Outbound calls use the primary rate and inbound the secondary rate, both per 60 seconds.
		float currentRate = isOutbound() ? getPrimaryRate() : getSecondaryRate();

		long updateInterval = (SystemClock.elapsedRealtime() - callStartTime) / 1000L;

		// The first call from startBilling is at 0 seconds and charges the initial delay: 30
		// seconds at 0.06 gives 0.03; later periods charge timerPeriod, so 6 seconds at 0.06 gives
		// 0.006, truncated to five places.
		if (updateInterval >= timerInitialDelay)
		{
			unitsThisPeriod = currentRate * (timerPeriod / 60.0F);
			unitsThisPeriod = roundToFive(unitsThisPeriod);
		}
		else
		{
			unitsThisPeriod = currentRate * (timerInitialDelay / 60.0F);
		}

		// The running total is truncated to five places and its cents value, rounded up, is what
		// the screen shows.
		totalConsumed += unitsThisPeriod;
		totalConsumed = roundToFive(totalConsumed);
		totalUnits = roundToTwo(totalConsumed);
		Session.logDebug(logTag, "Units " + unitsThisPeriod + "      Total Consumed: " + totalConsumed);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResult((Integer) result);
	}

	@Override
	protected void onProgressUpdate(Object[] progress)
	{
		handleProgress((String[]) progress);
	}

	public void publishBilling()
	{
		// Chooses the billing mode again for each period; only unit billing charges the period
		// before the display is refreshed.
		dataBilling = shouldSkipTone(isOutbound());
		if (dataBilling)
		{
			publishProgress(new String[] { "UpdateData" });
		}
		else
		{
			calculateUnits();
			publishProgress(new String[] { "UpdateUnits" });
		}

	}

	public void refreshBilling()
	{

		// Refreshes the display only, without charging a period.
		dataBilling = shouldSkipTone(isOutbound());
		if (dataBilling)
		{
			publishProgress(new String[] { "UpdateData" });

		}
		else
		{
			publishProgress(new String[] { "UpdateUnits" });
		}
	}

	public float getCurrentRate()
	{
		return isOutbound() ? getPrimaryRate() : getSecondaryRate();
	}

	public void scheduleAnswerTimeout()
	{
		// Only when answer timeouts are on and an answer is expected; any pending timeout is
		// removed first, so the 15000 ms restart from this call.
		if (answerTimeoutEnabled && awaitingAnswer)
		{
			Message answerTimeout = Message.obtain(messageHandler, CALL_ANSWER_TIMEOUT, "");
			messageHandler.removeMessages(CALL_ANSWER_TIMEOUT);
			messageHandler.sendMessageDelayed(answerTimeout, 15000);
		}
	}

	public void cancelAnswerTimeout()
	{
		// Also hides the line-call prompt whether or not a timeout was pending.
		messageHandler.removeMessages(CALL_ANSWER_TIMEOUT);
		publishProgress(new String[] { "HideLineCallPrompt" });
	}

	public int getQuality()
	{
		return quality;
	}

	public void decreaseQuality()
	{
		// Steps down one level from high to medium or from medium to low; at low only a log line
		// is written.
		if (quality == MessageTypes.QUALITY_HIGH)
		{
			changeQuality(MessageTypes.QUALITY_MEDIUM);
			publishProgress(new String[] { "UpdateQuality" });
			vibrateDevice();
		}
		else if (quality == MessageTypes.QUALITY_MEDIUM)
		{
			changeQuality(MessageTypes.QUALITY_LOW);
			publishProgress(new String[] { "UpdateQuality" });
			vibrateDevice();
		}
		else
		{
			Session.logDebug(logTag, "Quality set at minimum, unable to reduce further");
		}

	}

	public void increaseQuality()
	{
		// Steps up one level from low to medium or from medium to high; at high only a log line is
		// written.
		if (quality == MessageTypes.QUALITY_LOW)
		{
			changeQuality(MessageTypes.QUALITY_MEDIUM);
			publishProgress(new String[] { "UpdateQuality" });
			vibrateDevice();
		}
		else if (quality == MessageTypes.QUALITY_MEDIUM)
		{
			changeQuality(MessageTypes.QUALITY_HIGH);
			publishProgress(new String[] { "UpdateQuality" });
			vibrateDevice();

		}
		else
		{
			Session.logDebug(logTag, "Quality set at maximum, unable to increase further");
		}
	}

	public void sendHoldPacket()
	{
		if (udpChannel != null)
		{
			// Sends CODE_253, the same code that puts the far end into standby in its
			// handleMetaPacket.
			udpChannel.sendCommand(MessageTypes.CODE_253);
			holdFrames += 20;
		}
	}

	public boolean isCodecReady()
	{
		if (speexCodec == null)
		{
			return false;
		}
		return speexCodec.ready;
	}

}
