/*
 * Holds one user's account state and billing. parseUserInfo reads a semicolon-separated server
 * record, or the last stored one, into fields; refreshSessionFlags derives flags, the AccessPolicy
 * and Session quality values from them; applyUserSettings writes many derived settings to
 * SettingsStore; then the record is stored back through Session. The balance is shared across
 * threads under a static lock. setBalance takes server amounts in hundredths, while decreaseCredit
 * and the data-cost methods subtract charges and clamp at zero. isBalanceShortOf and isAbove
 * compare against the balance with a 1e-8 margin.
 */
package com.peltadex.android.horizoncalllibrary.protocol;

import com.peltadex.android.horizoncalllibrary.RangeList;
import com.peltadex.android.horizoncalllibrary.RefreshMode;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.TransportType;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserAccount {
	private static final String logTag = UserAccount.class.getName();
	/**
	 * Static, so one lock serves every instance; it guards balance in setCreditBalance,
	 * setBalance, decreaseCredit, getFormattedBalance and getBalance, while isBalanceShortOf reads
	 * balance without it.
	 */
	private static final Object balanceLock = new Object();
	public byte[] idBytes = new byte[8];
	/**
	 * The -99 default leaves overdraftEnabled false, since refreshSessionFlags enables overdraft
	 * only for values above -1.
	 */
	protected float overdraft = -99;
	protected float[] callQualities = new float[3];  // zoomlevel, density, lastScale
	protected int type, creditPlan;
	protected float dataCoef, realtimeDataCoef, minUnits, realtimeMinUnits;
	protected int freeCount, bonusCount, bonusRemaining, memberCount, memberNodes, promoCount;
	protected float balance;
	/**
	 * Passed to the AccessPolicy built in refreshSessionFlags; stays Long.MAX_VALUE unless a
	 * record is parsed.
	 */
	protected long sessionTimeout = Long.MAX_VALUE;
	protected boolean overdraftEnabled=false, qualityEnabled=false; 	
	public boolean chargesData=false;
	protected AccessPolicy policy;
	private String userName = "";
	private String displayName = "";
	private String currency = "";
	private long defaultCid;
	/**
	 * Set in refreshSessionFlags from idBytes through DateFormatter.toLong.
	 */
	public Long uuid;
	private Instruction mode; 
	/**
	 * Replaced on each parse by field 35 through RangeList.parse, or by NONE when the record lacks
	 * it.
	 */
	public RangeList rateType = RangeList.NONE;
	/**
	 * The account pays from its balance (false for a sponsored account): calls show their charge
	 * in units, and it may top up and transfer credit.
	 */
	public boolean balanceCheckEnabled=true;
	
	/**
	 * Example: 1234.5 formats as "1,234.50"; countFormat gives "100,000" for the cap in
	 * getFormattedBalance.
	 */
	final DecimalFormat balanceFormat = new DecimalFormat("#,###,##0.00");
	final DecimalFormat countFormat = new DecimalFormat("#,###,###");
	
	public UserAccount() {}
	
	public UserAccount(String[] parms) {
		parseUserInfo(parms);	
	}
	
	public UserAccount(String[] parms, Instruction mode) {
		this.mode = mode;
		parseUserInfo(parms);
	}
	
	private void parseUserInfo(String[] parms) {
		String uistr;
		// With no fields, replays the record this method stored through
		// Session.updateLatestUserInfo; if none exists, type becomes -99 and no other field, flag
		// or setting is touched, so policy stays null and isAllowed answers true.
		if (parms==null) {  // no params given - load the stored user info
			try {
				uistr = Session.getLatestUserInfo();
			} catch(Exception ex) {
				uistr = "";
				Session.logDebug(logTag, "No user info stored at the moment");
			}
			if (uistr==null || uistr.equals("")) {
				type = -99;
				return;
			}
			parms = uistr.split(";");
		}
		// Fields 0 to 23 are required and read in order; fewer than 24 throws
		// ArrayIndexOutOfBoundsException, and a non-numeric value in any of them throws
		// NumberFormatException out of the constructor.
		int i=0;
		type = Integer.parseInt(parms[i++]);
		balance = Float.parseFloat(parms[i++]);
		
		// mode is null with the one-argument constructor, so any positive balance then clears the
		// top-up flag; only a Route instruction leaves it as stored.
		if (balance > 0 && mode!= Instruction.Route) {
			SettingsStore.setBoolean(Setting.MustTopUpBeforeUsing, false);
		}
		
		creditPlan = Integer.parseInt(parms[i++]);
		dataCoef = Float.parseFloat(parms[i++]);
		minUnits = Float.parseFloat(parms[i++]);
		realtimeDataCoef = Float.parseFloat(parms[i++]);
		realtimeMinUnits = Float.parseFloat(parms[i++]);
		// Field 7: the exact text "0.0" sets memberNodes to 0, which field 10 overwrites below,
		// and leaves bonusRemaining as it was; any other text must parse as an int, so "5" sets
		// bonusRemaining to 5 but "5.0" throws.
		if (parms[i++].equals("0.0")) {
			memberNodes = 0;
		} else {
			bonusRemaining = Integer.parseInt(parms[i-1]);
		}
		overdraft = Float.parseFloat(parms[i++]);
		memberCount = Integer.parseInt(parms[i++]);
		memberNodes = Integer.parseInt(parms[i++]);
		callQualities[0] = Float.parseFloat(parms[i++]);
		callQualities[1] = Float.parseFloat(parms[i++]);
		callQualities[2] = Float.parseFloat(parms[i++]);
		defaultCid = Long.parseLong(parms[i++]);
		sessionTimeout = Long.parseLong(parms[i++]);
		// Field 16 is parsed and its value dropped, so it must still be an integer.
		Integer.parseInt(parms[i++]);
		byte usesGlobalPhoneCredit = Byte.parseByte(parms[i++]);
		int maxMessageSize = Integer.parseInt(parms[i++]);
		byte trackingAllowed = Byte.parseByte(parms[i++]);
		int trackingUpdateInterval = Integer.parseInt(parms[i++]);
		
		int callQuality1 = Integer.parseInt(parms[i++]);
		int callQuality2 = Integer.parseInt(parms[i++]);
		int callQuality3 = Integer.parseInt(parms[i++]);
		
		// Defaults for the optional tail of the record; applyUserSettings receives these for any
		// field the record lacks.
		String didList = "";
		boolean echoCancel = false;
		int echoTailLength = 0;
		int echoDelayBufferSize = 0;
		int audioProfile = 0;
		String freeCallNumbers = "";
		long features = 2;
		int rejoinPauseSeconds = 2;
		int sendRecvReportInterval = 60000;
		long masterNode = 2;
		long nodeId = 1;
		RangeList rateType2 = RangeList.NONE;
		String googleIds = "";
		int statisticPublishingInterval=60 * 60 * 1000;
		int minimumBalance = -1;
		
		String gpsZones = "";
		String transientSegments = "";
		
		String msBundleCredit = "";
		String msExpiryDate = "";
		String mainCreditExpiryDate = "";
		String giftCreditBalance = "";
		String giftCreditExpiryDate = "";
		
		
		// Fields 24 to 28 are read without bounds checks, which the length test covers; each later
		// field is read only while fields remain.
		if (parms.length>=29) {
			
			didList = parms[i++];
			echoCancel = (Byte.valueOf(parms[i++]) != 0);
			echoTailLength = Integer.valueOf(parms[i++]);
			echoDelayBufferSize = Integer.valueOf(parms[i++]);
			audioProfile = Integer.valueOf(parms[i++]);
			
			if (i<parms.length) freeCallNumbers = parms[i++];
			if (i<parms.length) features = Long.parseLong(parms[i++]);
			// Advances even when no field is left; the bounds checks that follow keep the later
			// reads from going past the end.
			i++;  // the field after the features is skipped
			if (i<parms.length) rejoinPauseSeconds = Integer.parseInt(parms[i++]);
			if (i<parms.length) sendRecvReportInterval = Integer.parseInt(parms[i++]);
			// Parsed as an int though held as a long, so a value outside the int range throws
			// NumberFormatException.
			if (i<parms.length) masterNode = Integer.parseInt(parms[i++]);
			
			if (i<parms.length) rateType2 = RangeList.parse(parms[i++]);
			if (i<parms.length) googleIds = parms[i++];
			if (i<parms.length) statisticPublishingInterval=Integer.parseInt(parms[i++]);
			if (i<parms.length) minimumBalance=Integer.parseInt(parms[i++]);
			
			if (i<parms.length) mainCreditExpiryDate=parms[i++];
			if (i<parms.length) giftCreditBalance=parms[i++];
			if (i<parms.length) giftCreditExpiryDate=parms[i++];
			if (i<parms.length) gpsZones=parms[i++];
			if (i<parms.length) { 
				// i is incremented before parseLong can throw, so parms[i-1] in the log is the
				// rejected field; only this field falls back instead of failing the whole parse.
				try { nodeId = Long.parseLong(parms[i++]); } 
				catch (Exception e) { 
					Session.logDebug(logTag, "Could not parse node id "+parms[i-1] +", setting to 1");
					nodeId=1;
				} 
			}
			if (i<parms.length) transientSegments=parms[i++];
			if (i<parms.length) msBundleCredit=parms[i++];
			if (i<parms.length) msExpiryDate=parms[i++];
		} else {
			// For a short record, the echo settings are read back from SettingsStore, so
			// applyUserSettings rewrites them unchanged.
			echoCancel = SettingsStore.getBoolean(Setting.EchoCancel);
			echoTailLength = SettingsStore.getInt(Setting.EchoTailLength);
			echoDelayBufferSize = SettingsStore.getInt(Setting.EchoDelayBufferSize);
		}
		
		// rateType is replaced even for a short record, which resets it to RangeList.NONE.
		rateType=rateType2;
		// Must come after the field parsing, because the flags, the AccessPolicy and the Session
		// quality values derive from the fields set above.
		refreshSessionFlags();
		
		// setup user settings according to params given
		applyUserSettings((byte)(usesGlobalPhoneCredit), 
				   maxMessageSize, 
				   (byte)trackingAllowed, 
				   trackingUpdateInterval, 
				   callQuality1,
				   callQuality2,
				   callQuality3,
				   didList,
				   echoCancel,
				   echoTailLength,
				   echoDelayBufferSize,
				   audioProfile,
				   freeCallNumbers,
				   features,
				   rejoinPauseSeconds,
				   sendRecvReportInterval,
				   masterNode,
				   googleIds,
				   statisticPublishingInterval,
				   minimumBalance,
				   
				   mainCreditExpiryDate,
				   giftCreditBalance,
				   giftCreditExpiryDate,				   
				   gpsZones,
				   nodeId,
				   transientSegments,
				   msBundleCredit,
				   msExpiryDate
				   );
		
		
		// Rejoins the fields with ";", so a later call with null parms replays exactly this
		// record.
		StringBuilder sb = new StringBuilder();
		for (int k=0; k<parms.length; k++) {
			sb.append(parms[k]);
			if (k!=parms.length-1) sb.append(";");
		}
		uistr = sb.toString();
		Session.updateLatestUserInfo(uistr);
	}
	
	/**
	 * Returns true only when the list splits into at least one entry. A string of only commas
	 * splits into none, because split drops trailing empty strings, so UserCID then falls back to
	 * defaultCid, as it does for an empty list.
	 */
	private boolean updateDidList(String didList){
		boolean result = false;
		
		if (didList.length() > 0) {
			String[] didArray = didList.split(",");
            if (didArray.length > 0) {
            	String selectedDid = String.valueOf(SettingsStore.getLong(Setting.UserCID));
            	JSONArray values = new JSONArray();
            	// Despite its name, this becomes false when the stored UserCID equals an entry;
            	// true means the current caller id is not among the entries.
            	boolean selectedDidInList = true;
            	
            	for (String did : didArray) {
            	  if (selectedDid.equalsIgnoreCase(did)) {
            		selectedDidInList = false;
            	  }
            	  // Empty entries, as from ",," inside the list, are kept out of the stored JSON
            	  // array but still count for didArray[0].
            	  if (!did.equalsIgnoreCase("")) {
            	    values.put(did);
            	  }
            	}
            	
            	SettingsStore.setString(Setting.UserDIDList, values.toString());
            	
            	// Example: list "123,456" with UserCID 456 keeps 456; with UserCID 789 or 0 it
            	// becomes 123. With ",123" the first entry is empty, so the parse fails and
            	// UserCID stays as it was; only if it was 0 does applyUserSettings then pick 123.
            	if (selectedDidInList || SettingsStore.getLong(Setting.UserCID) == 0) { 
	               	try {
	            		long lcid = Long.valueOf(didArray[0]);
	            		SettingsStore.setLong(Setting.UserCID, lcid);
	               	} catch(NumberFormatException nfex) {
	               		Session.logDebug(logTag, "Invalid long in DID list.");
	            	}
            	}
            	result = true;
             } else {
            	SettingsStore.setLong(Setting.UserCID, (defaultCid));
            }
         } else {
        	 SettingsStore.setLong(Setting.UserCID, (defaultCid));
         }
		
		return result;
	}
	
	/**
	 * Reads the JSON array that updateDidList stored. A missing or empty value gives an empty
	 * list, and a malformed one is logged and returns whatever entries were added before the
	 * failure.
	 */
	public static List getVirtualSimPrefixes(){
		List results = new ArrayList();
		try {
			String prefixList = SettingsStore.getString(Setting.UserDIDList);
			if (prefixList!=null && !prefixList.equalsIgnoreCase("")) {
				JSONArray array = new JSONArray(prefixList);
				for (int i=0; i<array.length(); i++) {
					results.add(array.getString(i));
				}
			}
		} catch (Exception e) {
			Session.logDebug(logTag, "Invalid Virtual SIM Prefixes.");
		}
		return results;
	}
	
	public static int getVirtualSimPrefixCount() {
		return getVirtualSimPrefixes().size();
	}
	
	
	public float getDataCoef() { return dataCoef; }
	
	/**
	 * Charges whatever getDataCost returns, so its minimum-units floor applies to each charge;
	 * decreaseCredit then clamps the balance at 0.
	 */
	protected float chargeDataCost(long byteCount, TransportType minUnitsType, RefreshMode currentMode) {
		float dataCost = getDataCost(byteCount, minUnitsType, currentMode);
		decreaseCredit(dataCost);
		return dataCost;
	}
	
	public float chargeDataCostOf(TcpConnection conn, TransportType minUnitsType, RefreshMode dataCoefType) {
		return chargeDataCost(conn.getTotalLength(), minUnitsType, dataCoefType);
	}
	

	/**
	 * source holds "key:value" pairs separated by "|". Example: "1:10|2:20" with data 2 returns
	 * 20, while no match or a blank source returns -1. A pair without ":" or with non-integer
	 * parts throws.
	 */
	public int findPrefixValue(String source, byte data) {
		
		if (StringUtils.isNotBlank(source)) {
			String[] splits = source.split("\\|");
			
			if (StringUtils.isNotBlank(source)) {					
				
				for(int i = 0; i < splits.length; i++){
					int key = Integer.parseInt(splits[i].split(":")[0]);
					int value = Integer.parseInt(splits[i].split(":")[1]);					
					if (key == data) {
						return value;
					}										
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Called once per parse, after refreshSessionFlags; each argument is written straight to
	 * SettingsStore except where a default or rule below applies.
	 */
	protected void applyUserSettings(byte usesGlobalPhoneCredit, 
									 int maxMessageSize, 
									 byte trackingAllowed, 
									 int trackingUpdateInterval, 
									 int callQuality1,
									 int callQuality2,
									 int callQuality3,
									 String virtualSimPrefixes,
									 boolean echoCancelAllowed,
									 int echoTailLength,
									 int echoDelayBufferSize,
									 int audioProfile,
									 String freeCallNumbers,
									 long features,
									 int rejoinPause,
									 int sendReceivedDelta,
									 long masterNode,
									 String googleIabIds,
									 int publishStatisticsInterval,
									 int minimumBalance,
									 String mainCreditExpiryDate,
									 String giftCreditBalance,
									 String giftCreditExpiryDate,
									 String gpsZones,
									 long nodeId,
									 String transientSegments,
									 String msBundleCredit,
									 String msExpiryDate) 
	{
		// Any non-zero byte counts as true.
		SettingsStore.setBoolean(Setting.UsesGlobalPhoneCredit, (usesGlobalPhoneCredit == 0) ? false : true);
		
		// Zero or negative means unset and becomes 524,288 bytes (512 KiB).
		if (maxMessageSize <= 0) maxMessageSize = 512 * 1024;
		SettingsStore.setInt(Setting.MaxUploadMessageBytes, maxMessageSize);
		
		boolean userTrackingAllowed = trackingAllowed == 0 ? false : true;
		// Refusing tracking also switches the user's EnableTracking off; allowing it leaves the
		// user's own choice as stored.
		if (!userTrackingAllowed) SettingsStore.setBoolean(Setting.EnableTracking, false);
		SettingsStore.setBoolean(Setting.TrackingAllowed, userTrackingAllowed);
		
		
		// Zero or negative falls back to 100.
		if (trackingUpdateInterval <= 0) trackingUpdateInterval = 100;
		SettingsStore.setInt(Setting.TrackingUpdateInterval, trackingUpdateInterval);
		
				
		SettingsStore.setInt(Setting.CallQuality1, callQuality1);
		SettingsStore.setInt(Setting.CallQuality2, callQuality2);
		SettingsStore.setInt(Setting.CallQuality3, callQuality3);

		
		try {
			
			// updateDidList returns false for an empty list after setting UserCID to defaultCid,
			// and the write below then stores UserCID's own value again.
			if (!updateDidList(virtualSimPrefixes)) {
				SettingsStore.setLong(Setting.UserCID, SettingsStore.getLong(Setting.UserCID));
			} else {
				
				if (StringUtils.isEmpty(virtualSimPrefixes)) {
					SettingsStore.setLong(Setting.UserCID, SettingsStore.getLong(Setting.UserExt));
				}else if (virtualSimPrefixes.length() > 0 && SettingsStore.getLong(Setting.UserCID) == 0){
					String[] values = virtualSimPrefixes.split(",");
						
				    boolean isEmpty = true;
				    
					for (int i=0; i < values.length; i++){					
						if (StringUtils.isNotEmpty(values[i])){
							SettingsStore.setLong(Setting.UserCID, Long.parseLong(values[i]));
							isEmpty = false;
							break;
						}
					}
					if (isEmpty){
						SettingsStore.setLong(Setting.UserCID, SettingsStore.getLong(Setting.UserExt));
					}
					
				}
			}
		} catch (Exception e) {
			Session.logDebug(logTag, "Error while parsing did list: " +virtualSimPrefixes);
			SettingsStore.setLong(Setting.UserCID, SettingsStore.getLong(Setting.UserExt));
		}
		
		
		SettingsStore.setBoolean(Setting.EchoCancel, echoCancelAllowed);
		SettingsStore.setInt(Setting.EchoTailLength, echoTailLength);
		SettingsStore.setInt(Setting.EchoDelayBufferSize, echoDelayBufferSize);

		SettingsStore.setInt(Setting.AudioProfile, audioProfile);
		
		// Blank text, including text of only spaces, is stored as "".
		if (StringUtils.isBlank(freeCallNumbers)) {
			SettingsStore.setString(Setting.FreeCallNumbers, "");
		} else {
			SettingsStore.setString(Setting.FreeCallNumbers, freeCallNumbers);
		}
		
		// Bit n of features (mask powerOfTwo(n)) gates one setting, for bits 0 through 24; the
		// default features of 2 sets only bit 1, call rejoining. Example: features 5 (binary 101)
		// allows surfing and in-app purchases and clears every other flag.
		long mask;
		mask = powerOfTwo(0);
		boolean surfURL = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowSurfing, surfURL);
		
		mask = powerOfTwo(1);
		boolean reJoin = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowCallRejoining, reJoin);
		
		mask = powerOfTwo(2);
		boolean iabAllowed = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowInAppPurchases, iabAllowed);
		
		mask = powerOfTwo(3);
		boolean defaultTnBox = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowVoicemailBoxFeature, defaultTnBox);
		
		mask = powerOfTwo(4);
		boolean defaultUsingTnBox = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.VoicemailBoxFeatureEnabled, defaultUsingTnBox);
		
		mask = powerOfTwo(5);
		boolean allowCustomMedia = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowCustomProgressMedia, allowCustomMedia);
		
		mask = powerOfTwo(6);
		boolean appCustomMedia = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AppSupportsCustomProgressMedia, appCustomMedia);
		
		mask = powerOfTwo(7);
		boolean gatherStats = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.GatherStatistics, gatherStats);	
		
		mask = powerOfTwo(8);
		boolean allowVoucherTopUp = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowVoucherTopUp, allowVoucherTopUp);
		
		mask = powerOfTwo(9);
		boolean allowAdverts = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowDailyAdvert, allowAdverts);
		
		mask = powerOfTwo(10);
		boolean allowFailover = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowFailover, allowFailover);
		
		mask = powerOfTwo(11);
		boolean pushNotificationsEnabled = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.PushNotificationsEnabled, pushNotificationsEnabled);
		
		mask = powerOfTwo(12);
		boolean conference = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.ConferencingEnabled, conference);
		
		mask = powerOfTwo(13);
		boolean allowRecording = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.RecordingEnabled, allowRecording);
		
		mask = powerOfTwo(14);
		boolean allowInvites = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.InvitesAllowed, allowInvites);
		
		mask = powerOfTwo(15);
		boolean allowMemberGetMember = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.MemberGetMemberEnabled, allowMemberGetMember);
				
		mask = powerOfTwo(16);
		boolean suppressSponsored = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.SupressDisplayOfSponsoredCalls, suppressSponsored);
	
		mask = powerOfTwo(17);
		boolean showPlans = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.ShowBundles, showPlans);
		
		mask = powerOfTwo(18);
		boolean enableJoinInProgress = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowClientJoinConference, enableJoinInProgress);
		
		
		mask = powerOfTwo(19);
		boolean allowTransient = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowTransientMessaging, allowTransient);
		
		mask = powerOfTwo(20);
		boolean allowSecure = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowSecureMessaging, allowSecure);
		
		mask = powerOfTwo(21);
		boolean allowAutoQuality = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowAutomaticQualitySwitching, allowAutoQuality);
		
		mask = powerOfTwo(22);
		boolean allowSelfDestruct = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowSelfDestructMessaging, allowSelfDestruct);
		
		mask = powerOfTwo(23);
		boolean allowSecureCalls = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowSecureCalls, allowSecureCalls);
		
		mask = powerOfTwo(24);
		boolean allowVideo = ((features&mask) > 0);
		SettingsStore.setBoolean(Setting.AllowVideoCalls, allowVideo);
	
		// Zero or less keeps the stored RejoinPause; when the field is missing the value is 2.
		if (rejoinPause > 0) SettingsStore.setInt(Setting.RejoinPause, rejoinPause);
		
		SettingsStore.setInt(Setting.SendReceivedDelta, sendReceivedDelta);
		
		SettingsStore.setLong(Setting.MasterNode, masterNode);
		SettingsStore.setString(Setting.GoogleItemIDs, googleIabIds);
		
		SettingsStore.setInt(Setting.StatisticsPublishingInterval, publishStatisticsInterval);
		
		// -1 when the field is missing; getCreditLimit reads this value back.
		SettingsStore.setInt(Setting.MinimumCreditBalance, minimumBalance);
		
		SettingsStore.setString(Setting.MainCreditExpiryDate, mainCreditExpiryDate);
		
		SettingsStore.setString(Setting.GiftCreditBalance, giftCreditBalance);
		SettingsStore.setString(Setting.GiftCreditExpiryDate, giftCreditExpiryDate);
		SettingsStore.setString(Setting.RestrictedGPSZones, gpsZones);		
		SettingsStore.setLong(Setting.NodeID, nodeId);
		SettingsStore.setString(Setting.TransientSegments, transientSegments);
		SettingsStore.setString(Setting.SMSBundleRemaining, msBundleCredit);	
		SettingsStore.setString(Setting.SMSBundleExpiryDate, msExpiryDate);	
	}
	
	public void setRealtimeDataCoef(float realtimeDataCoef) { this.realtimeDataCoef = realtimeDataCoef; }
	public void setType(int type) { this.type = type; }
	public void setUserName(String userName) { this.userName = userName; }
	public float getMinUnits() { return minUnits; }
	
	/**
	 * Example: 2,097,152 bytes at coefficient 0.5 is 2 MiB × 0.5 = 1.0, and with minUnits 1.5 the
	 * cost rises to 1.5. RealTime mode uses the realtime pair and any other mode uses the plain
	 * pair.
	 */
	protected float getDataCost(long byteCount, TransportType minUnitsType, RefreshMode dataCoefType) {
		float cost = 0;
		float myMinUnits  = (dataCoefType == RefreshMode.RealTime) ? realtimeMinUnits : minUnits;
		float myRefreshCoef  = (dataCoefType == RefreshMode.RealTime) ? realtimeDataCoef : dataCoef;
		// A TCP transfer with a positive coefficient but no minimum costs nothing, whatever its
		// size.
		if (myMinUnits==0 && myRefreshCoef>0 && minUnitsType==TransportType.Tcp) {
			Session.logDebug(logTag, "GetDataCost: minUnits==0 && dataCoef>0 && minUnitsType==MinUnitsType.Tcp --- Cost 0.0");
			cost = 0;
		} else {
			Session.logDebug(logTag, "GetDataCost: bytes:" + byteCount + ", dataCoef: " + myRefreshCoef +
				", minUnits: " + myMinUnits + ", minUnitsType:" + minUnitsType + ", dataCoefType:" + dataCoefType);
			cost = byteCount * myRefreshCoef / (1024 * 1024);
			if (cost < myMinUnits) {
				cost = myMinUnits;
			}
		}
		return cost;
	}
	
	/**
	 * Gated on the chargesData of CallRouter.chargeCalculator, not this instance's flag; when the
	 * gate passes, the cost is also taken off this balance.
	 */
	public float getDataCostIfEnabled(TcpConnection conn, TransportType minUnitsType, RefreshMode dataCoefType) {
		if (!CallRouter.chargeCalculator.chargesData) return 0;
		return chargeDataCostOf(conn, minUnitsType, dataCoefType);
	}

	/**
	 * Returns 2 to the power i by doubling from 2; example: i=3 gives 2, then 4, then 8. The
	 * values used here go up to 24, well inside int.
	 */
	public int powerOfTwo(int i) {
		int result=1;
		if (i==0) {
			result = 1;
		} else if (i==1) {
			result = 2;
		} else {		
			result=2;
			for (int j=2; j<=i; j++) {
				result = result * 2;
			}
		}
		return result;
	}
	
	public void setRealtimeMinUnits(float minUnits) { this.realtimeMinUnits = minUnits; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public float getRealtimeMinUnits() { return realtimeMinUnits; }
	public float getRealtimeDataCoef() { return realtimeDataCoef; }
	public void setCurrency(String currency) { this.currency = currency; }

	/** The rate the server last stated with a refused send ("Rates;<rate>;<currency>"), as text. */
	private String rate = "";
	public void setRate(String rate) { this.rate = rate; }
	public String getRate() { return rate; }

	/** The balance as the server states it, with no scaling. */
	public float getCreditBalance() { return getBalance(); }
	/**
	 * Stores the amount as given, unlike setBalance, which divides by 100.
	 */
	public void setCreditBalance(float b) {
		synchronized (balanceLock) {
			this.balance = b;
		}
	}
	public float getCredit() { return getCreditBalance(); }
	public void setCredit(String credit) { setCreditBalance(Float.parseFloat(credit)); }
	
	public boolean isBalanceShortOf(float amount) {
		// Example: balance 5 and amount 5 leave 0, which is below 1e-8, so the balance is short;
		// an amount of 0, or a disabled balance check, is never short.
		return balanceCheckEnabled && amount != 0.0 && balance - amount < 0.00000001f;
	}

	/** True when the balance is more than the amount (by over 1e-8, as isBalanceShortOf counts). */
	public boolean isAbove(float amount) {
		// Example: balance 5 and amount 4.99 give 0.01, so the result is true; amount 5 gives 0,
		// so it is false.
		return getBalance() - amount >= 0.00000001f;
	}
	
	public boolean isAllowed(int userTypeMask) { 
		// Before any record is parsed the policy is null, and every mask is allowed.
		return (this.policy==null?true:this.policy.allows(userTypeMask)); 
	}
	
	public String getUserName() { return userName; }

	public void setBalance(float b) {
		Session.logDebug("Current balance: ", balance +"");
		Session.logDebug("New Balance", b + "");
		// b arrives in hundredths, so 250 becomes 2.5. While Session.canBill() is false, a value
		// that would raise the balance is ignored, so only equal or lower balances are accepted; a
		// b of 0 or less sets the balance to 0.
		if (!Session.canBill() && b / 100 > balance) {
			Session.logDebug("SetBalance", "Received balance ignored!");
			return;
		}
		synchronized (balanceLock) {
			this.balance = (b<=0)?0:(b/100);
		}
	}
	
	public String getDisplayName() { return displayName; }
	
	public void decreaseCreditByNet(float amount) {
		// Example: amount 3 with realtimeMinUnits 1 charges 2; a result below 0 raises the balance
		// by that much.
		amount -= getRealtimeMinUnits();
		decreaseCredit(amount);
	}
	
	protected void refreshSessionFlags() {
		// The default overdraft of -99 leaves it off; -1 or lower is off, and 0 or more is on.
		overdraftEnabled = (overdraft > -1);
		Session.zoomLevel = callQualities[0];
		Session.density = callQualities[1];
		Session.lastScale = callQualities[2];
		// Needs all three values positive; a 0 in any of them turns quality off.
		qualityEnabled = callQualities[0] > 0 && callQualities[1] > 0 && callQualities[2] > 0;
		policy = new AccessPolicy(this, sessionTimeout); 
		uuid = DateFormatter.toLong(this.idBytes);
		// Only an account of type 1 with creditPlan 0 or less skips balance checks; every other
		// account is checked.
		balanceCheckEnabled = type != 1 || creditPlan > 0;		
		// Any positive coefficient or minimum in either mode makes data chargeable.
		chargesData = dataCoef > 0 || minUnits > 0 || realtimeDataCoef > 0 || realtimeMinUnits > 0;
	}

	public void decreaseCredit(float amount) {
		// Only a positive amount marks billable activity. A negative amount raises the balance,
		// and the result never goes below 0.
		if (amount > 0) Session.markBillableAction();
		synchronized (balanceLock) {
			balance -= amount;
			balance = (float) Math.max(balance, 0);
		}
		Session.logDebug("DecreaseCredit", "Amount: " + amount);
		Session.logDebug("DecreaseCredit", "Balance: " + balance);
	}

	/** The charge of the last finished call. */
	private float lastCallCharge;

	/** Takes a finished call's charge off the balance and keeps it for the end-of-call summary. */
	public void saveCharge(float amount) {
		// getAmount returns this value until the next charge replaces it, even when the charge
		// exceeds the balance and the balance clamps at 0.
		lastCallCharge = amount;
		decreaseCredit(amount);
	}

	public float getAmount() { return lastCallCharge; }

	/**
	 * Calls are billed by the second: the first charge after 1 s, then every second (IpCallTask's
	 * billing timer; the charge per tick is the per-minute rate times the seconds over 60).
	 */
	public int getTimerInitialDelay() { return 1; }
	public int getTimerPeriod() { return 1; }

	/**
	 * The smallest balance a call needs, as the server set it (MinimumCreditBalance); 0 or less
	 * when there is none.
	 */
	public float getCreditLimit() { return SettingsStore.getInt(Setting.MinimumCreditBalance); }

	public int getType() { return type; }

	/** Status code of the last admin exchange the node answered for this account (200 = OK). */
	private int statusCode;
	public void setStatusCode(int code) { statusCode = code; }

	public long getUserExt() { return SettingsStore.getLong(Setting.UserExt); }

	/**
	 * None of the three counters is read from the record by parseUserInfo.
	 */
	public int getTotalCount() { return freeCount + bonusCount + promoCount; }

	public boolean hasSubscription() {
		return false;
	}

	public String getFormattedBalance() {
		synchronized (balanceLock) {
			// Balances above 100,000 show as "100,000>"; others show with two decimals, for
			// example 1,234.50.
			if (balance>100000) return countFormat.format(100000) + ">";
			return balanceFormat.format(balance);
		}
	}
	
	public float getBalance() {
		synchronized (balanceLock) {
			return balance;
		}
	}

	public int getMemberCount() { return memberCount; }
	public int getMemberNodes() { return memberNodes; }

	public boolean isQualityEnabled() { return qualityEnabled; }

	public boolean isFreeOfCharges() {
		// True only when all three Session values are exactly 0.
		return (Session.ratioX == 0 && Session.ratioY == 0 && Session.fadeAlpha == 0);
	}
}
