/*
 * Holds the details of one call in each instance: session id, dialled and display numbers, TCP/UDP
 * endpoint, caller-id fields, credit and gain. Static state is shared by every instance:
 * callStatus, a list of recent CallRecords, and a last-dialled number with its pending flag.
 * Number setters pass their input through Session.normalizePhoneNumber. normalizeNumber goes
 * further and rewrites a number into a "00"-prefixed international form from the stored country
 * and area code, while toDialableNumber only fixes the prefix. Because reset also writes the
 * static fields, resetting any one instance clears callStatus and the last-dialled number for all
 * of them.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.layout.MessageConversationsFragment;
import com.peltadex.android.horizoncalllibrary.protocol.CallRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class CallDetails
        {
        /**
         * Shared by all instances; reset on any instance sets it back to 0.
         */
        public static byte callStatus=0;
        /**
         * Raw list of CallRecord objects, kept free of equal entries by addCall. getRecentCalls
         * returns this same list, so callers see and can change it directly.
         */
        protected static ArrayList recentCalls=new ArrayList();
        protected static String lastDialledNumber="";
        /**
         * Starts true, and both setLastDialled and reset set it to true; no method in this class
         * sets it to false.
         */
        protected static boolean dialPending=true;
        public long sessionId;
        /**
         * Set through setNumberDialled, which also derives phoneNumber from it.
         */
        public long numberDialled;
        protected String phoneNumber;
        protected String displayNumber;
        protected String udpIp;
        protected int tcpPort;
        public int udpPort;
        public long sessionTime;
        protected float level;
        public byte cidType;
        public long cid;
        public byte quality;
        public byte vCallIndex;
        public boolean isLocalCall;
        protected int creditType;
        protected long creditSeconds;
        /**
         * Holds a fraction, not the integer passed to setGainLevel.
         */
        protected float gainLevel;
        public long callDuration=0;
        protected String deviceId="";
        public String extraInfo="";
        /** The terminal host (IP or name) the call runs through; a callee's rejoin goes back to it. */
        public String hostAddress="";
        /** A number put aside to be dialled once the missing country code has been set. */
        protected String pendingNumber="";
        public void setPendingNumber(String pendingNumber)
                {
                this.pendingNumber=pendingNumber;
                }
        public static void addCall(CallRecord callRecord)
                {
                // contains compares with equals, so whether a record counts as already present
                // depends on CallRecord.equals; insertion order is kept.
                if (!recentCalls.contains(callRecord))
                        {
                        recentCalls.add(callRecord);
                        }
                }
        /**
         * Arms redialIfPending for this number by also raising the pending flag.
         */
        public static void setLastDialled(String lastNumber)
                {
                lastDialledNumber=lastNumber;
                dialPending=true;
                }
        /**
         * Acts only while a dial is pending and a number is set. The number is cleared only once a
         * chat with it exists; otherwise it is tried again on a later call. dialPending
         * is not cleared here.
         */
        public static void redialIfPending()
                {
                if (dialPending && !StringUtils.isEmpty(lastDialledNumber))
                        {
                        // Only a chat id above zero counts as an existing chat.
                        if (Session.getChatIdByNumber(lastDialledNumber) > 0)
                                {
                                MessageConversationsFragment.refreshConversations();
                                lastDialledNumber="";
                                }
                        }
                }
        public static void clearRecentCalls()
                {
                recentCalls.clear();
                }
        public static ArrayList getRecentCalls()
                {
                return recentCalls;
                }
        /**
         * Builds a new list of Long values, one for each recent record whose number parses as a
         * long. Records that fail to parse are logged and left out, so the result can be shorter
         * than getRecentCalls and its positions need not line up with it.
         */
        public static ArrayList getRecentCallIds()
                {
                ArrayList callIds=new ArrayList();
                CallRecord callRecord;
                String phoneNumber;
                long chatId;
                Iterator iterator=recentCalls.iterator();
                while (iterator.hasNext())
                        {
                        callRecord=(CallRecord)iterator.next();
                        phoneNumber=callRecord.getNumber();
                        try
                                {
                                // For example "447700900123" becomes 447700900123, while "44 7700
                                // 900123" throws NumberFormatException and is skipped.
                                chatId=Long.parseLong(phoneNumber);
                                callIds.add(chatId);
                                }
                        catch (Exception e)
                                {
                                Session.logError("CallDetails","Invalid number",e);
                                }
                        }
                return callIds;
                }
        /**
         * Clears the per-call network, session, credit and gain fields. It keeps numberDialled,
         * phoneNumber, displayNumber, rawNumber, pendingNumber, cid, callDuration and hostAddress,
         * so those hold the previous call's values until they are set again.
         */
        public void reset()
                {
                callStatus=0;
                this.sessionId=0;
                this.udpIp="";
                this.tcpPort=0;
                this.udpPort=0;
                this.sessionTime=0;
                this.level=0;
                this.cidType=0;
                this.quality=0;
                this.vCallIndex=0;
                this.isLocalCall=false;
                this.creditType=0;
                this.creditSeconds=0;
                this.gainLevel=0;
                this.deviceId="";
                // lastDialledNumber and dialPending are static, so these two writes, like
                // callStatus above, reach every instance.
                this.lastDialledNumber="";
                this.dialPending=true;
                extraInfo="";
                }
        public void setGainLevel(int gainLevel)
                {
                // The cast comes before the division, so the division is floating-point: 75 gives
                // 0.75, where int division would give 0.
                this.gainLevel=(float)gainLevel / 100;
                }
        public void setCredit(int creditType,long creditSeconds)
                {
                this.creditType=creditType;
                this.creditSeconds=creditSeconds;
                }
        public void setSessionTime(long sessionTime)
                {
                this.sessionTime=sessionTime;
                }
        /**
         * The short is widened with its sign, so tcpPort keeps the passed value in the range
         * -32768 to 32767.
         */
        public void setTcpPort(short port)
                {
                tcpPort=port;
                }
        public void setUdpPort(int port)
                {
                udpPort=port;
                }
        public void setCallDuration(long callDuration)
                {
                this.callDuration=callDuration;
                }
        public void setDeviceId(String deviceId)
                {
                this.deviceId=deviceId;
                }
        public long getSessionTime()
                {
                return sessionTime;
                }
        public void setNumberDialled(long numberDialled)
                {
                this.numberDialled=numberDialled;
                // phoneNumber becomes the normalized decimal text of the number; a long has no
                // leading zeros, so none appear in it.
                setPhoneNumber(String.valueOf(numberDialled));
                }
        public void setDisplayNumber(String displayNumber)
                {
                // Normalized the same way as phoneNumber, so displayNumber is not kept exactly as
                // given.
                this.displayNumber=Session.normalizePhoneNumber(displayNumber);
                }
        public float getLevel()
                {
                return level;
                }
        public void setPhoneNumber(String phoneNumber)
                {
                this.phoneNumber=Session.normalizePhoneNumber(phoneNumber);
                }
        public void setHost(String host)
                {
                hostAddress=host;
                }
        /**
         * The number of the other party as dialled or received, e.g. "VP-..." or "+44 20 ...";
         * getPhoneNumber keeps only its dialable characters.
         */
        protected String rawNumber="";
        public void setDialledNumber(String number)
                {
                // rawNumber keeps the exact input and phoneNumber gets the normalized form, so the
                // two are always set together here.
                rawNumber=number;
                setPhoneNumber(number);
                }
        public String getRawNumber()
                {
                return rawNumber;
                }
        /** The number in dialable form (toDialableNumber); null stays null. */
        public String formatNumber(String number)
                {
                // The null check matters because toDialableNumber throws IllegalArgumentException
                // on null.
                return number==null ? null : toDialableNumber(number);
                }
        public void setUdpIp(String udpIp)
                {
                this.udpIp=udpIp;
                }
        /**
         * Rewrites a number into international form with a "00" prefix, using the CountryCode and
         * AreaCode settings read on each call; empty input comes back unchanged. Explicit prefixes
         * are handled first: "+" becomes "00", a leading "##" is dropped and the rest kept as
         * typed, a single "#" becomes "+", and a number already starting with "00" is left alone.
         * Everything else is treated as a national number of the configured country.
         */
        public String normalizeNumber(String number)
                {
                String normalizedNumber=number;
                if (!StringUtils.isEmpty(normalizedNumber))
                        {
                        normalizedNumber=Session.normalizePhoneNumber(number);
                        int countryCode=SettingsStore.getInt(Setting.CountryCode);
                        int areaCode=SettingsStore.getInt(Setting.AreaCode);
                        if (normalizedNumber.startsWith("+"))
                                {
                                // replaceFirst takes a regular expression, so the plus sign has to
                                // be escaped; the other patterns below are digits or # and match
                                // literally.
                                normalizedNumber=normalizedNumber.replaceFirst("\\+","00");
                                }
                        else if (normalizedNumber.startsWith("##"))
                                {
                                normalizedNumber=normalizedNumber.replaceFirst("##","");
                                }
                        else if (normalizedNumber.startsWith("#"))
                                {
                                // The result starts with "+" and is returned as is, unlike a typed
                                // "+", which became "00" above.
                                normalizedNumber=normalizedNumber.replaceFirst("#","+");
                                }
                        else if (!normalizedNumber.startsWith("00"))
                                {
                                // With country code 1, "011447700900123" becomes "00447700900123",
                                // "12125550100" becomes "0012125550100", and a short local number
                                // such as "5550100" with area code 212 also becomes
                                // "0012125550100". Ten or more digits without a leading 1 just get
                                // "001" in front.
                                if (countryCode==1)
                                        {
                                        if (normalizedNumber.startsWith("011"))
                                                {
                                                normalizedNumber=normalizedNumber.replaceFirst("011","00");
                                                }
                                        else if (normalizedNumber.startsWith("1"))
                                                {
                                                normalizedNumber="00" + normalizedNumber;
                                                }
                                        else if (normalizedNumber.length()<10)
                                                {
                                                // areaCode is appended as a decimal int, so it
                                                // carries no leading zero.
                                                normalizedNumber="001" + areaCode + normalizedNumber;
                                                }
                                        else
                                                {
                                                normalizedNumber="001" + normalizedNumber;
                                                }
                                        }
                                else if ((countryCode==7 || countryCode==375 || countryCode==370) && normalizedNumber.startsWith("8"))
                                        {
                                        // The leading 8 is replaced by "00" and the country code:
                                        // with code 7, "84951234567" becomes "0074951234567".
                                        normalizedNumber=normalizedNumber.replaceFirst("8","00" + countryCode);
                                        }
                                else if (countryCode==36 && normalizedNumber.startsWith("06"))
                                        {
                                        // With country code 36, "06301234567" becomes
                                        // "0036301234567".
                                        normalizedNumber=normalizedNumber.replaceFirst("06","0036");
                                        }
                                else if (normalizedNumber.startsWith("0"))
                                        {
                                        // With country code 44, "07700900123" becomes
                                        // "00447700900123". A number with no leading zero gets
                                        // "00" and the country code put in front of it whole.
                                        normalizedNumber=normalizedNumber.replaceFirst("0","00" + countryCode);
                                        }
                                else
                                        {
                                        normalizedNumber="00" + countryCode + normalizedNumber;
                                        }
                                }
                        }
                return normalizedNumber;
                }
        /**
         * Lighter than normalizeNumber: it adds no country code and leaves a leading 0 alone.
         * After normalizing, a single "#" becomes "+" and "##" is kept. Anything not starting with
         * 0, + or ## gets "00" in front: "447700900123" becomes "00447700900123", "#44..." becomes
         * "+44...", and "07700900123" is unchanged.
         */
        public String toDialableNumber(String phoneNumber)
                {
                if (phoneNumber==null)
                        {
                        throw new IllegalArgumentException("Phone number cannot be null.");
                        }
                String mDialableNumber=Session.normalizePhoneNumber(phoneNumber);
                if (mDialableNumber.startsWith("#") && !mDialableNumber.startsWith("##"))
                        {
                        mDialableNumber=mDialableNumber.replaceFirst("#","+");
                        }
                if (!mDialableNumber.startsWith("0") && !mDialableNumber.startsWith("+") && !mDialableNumber.startsWith("00") && !mDialableNumber.startsWith("##"))
                        {
                        // country code not included, add 00
                        mDialableNumber="00" + mDialableNumber;
                        }
                return mDialableNumber;
                }
        /**
         * True when the GiftCreditBalance setting is "unlimited" in any letter case, or parses as
         * an int above zero. "Unlimited" and "12" give true. "0", "-3", "12.5", a value beyond int
         * range or an empty setting give false; the parse failures go through the swallowed
         * NumberFormatException.
         */
        public boolean hasGiftBalance()
                {
                boolean result=false;
                String giftCreditBalanceStr=SettingsStore.getString(Setting.GiftCreditBalance);
                if (!StringUtils.isEmpty(giftCreditBalanceStr))
                        {
                        try
                                {
                                if (giftCreditBalanceStr.toLowerCase().equals("unlimited"))
                                        {
                                        result=true;
                                        }
                                else
                                        {
                                        int giftCreditBalance=Integer.parseInt(giftCreditBalanceStr);
                                        if (giftCreditBalance>0)
                                                {
                                                result=true;
                                                }
                                        }
                                }
                        catch (NumberFormatException e)
                                {
                                }
                        }
                return result;
                }
        public boolean hasCreditSeconds()
                {
                // Looks only at the per-call creditSeconds from setCredit, which resetCredit and
                // reset set back to 0.
                return creditSeconds>0;
                }
        public void resetCredit()
                {
                creditType=0;
                creditSeconds=0;
                }
        public String getDeviceId()
                {
                return deviceId;
                }
        public long getCreditSeconds()
                {
                return creditSeconds;
                }
        public float getGainLevel()
                {
                return gainLevel;
                }
        public long getCallDuration()
                {
                return callDuration;
                }
        public String getDisplayNumber()
                {
                return displayNumber;
                }
        public String getPhoneNumber()
                {
                return phoneNumber;
                }
        public int getTcpPort()
                {
                return tcpPort;
                }
        public String getUdpIp()
                {
                return udpIp;
                }
        public int getUdpPort()
                {
                return udpPort;
                }
        @Override
        public String toString()
                {
                // Lists the session, endpoint and caller-id fields only; credit, gain, display
                // number, host and device id are left out.
                return "CallDetails [sessionId=" + sessionId + ", numberDialled=" + numberDialled + ", phoneNumber=" + phoneNumber + ", udpIp=" + udpIp + ", tcpPort=" + tcpPort
                        + ", udpPort=" + udpPort + ", cidType=" + cidType + ", cid=" + cid + ", quality=" + quality + ", vCallIndex=" + vCallIndex + ", isLocalCall=" + isLocalCall + "]";
                }
        }
