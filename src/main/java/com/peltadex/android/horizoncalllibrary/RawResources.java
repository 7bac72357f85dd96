/*
 * Holds distinct int constants that rise by one in declaration order from 2131165184 to
 * 2131165210. Callers inline them at compile time.
 */
package com.peltadex.android.horizoncalllibrary;

public final class RawResources
{

	public static final int busy = 2131165184;

	public static final int calling = 2131165185;

	public static final int camera_shutter = 2131165186;

	public static final int country_list = 2131165187;

	/**
	 * The dtmf_ fields follow text order, not numeric order. dtmf_0 is 2131165188 and dtmf_1 is
	 * 2131165189, then dtmf_10 and dtmf_11 take 2131165190 and 2131165191, before dtmf_2 at
	 * 2131165192. So dtmf_0 + d matches dtmf_d only for d = 0 or 1; for d = 2 it yields dtmf_10.
	 * From dtmf_2 to dtmf_9 the step is one again.
	 */
	public static final int dtmf_0 = 2131165188;

	public static final int dtmf_1 = 2131165189;

	public static final int dtmf_10 = 2131165190;

	public static final int dtmf_11 = 2131165191;

	public static final int dtmf_2 = 2131165192;

	public static final int dtmf_3 = 2131165193;

	public static final int dtmf_4 = 2131165194;

	public static final int dtmf_5 = 2131165195;

	public static final int dtmf_6 = 2131165196;

	public static final int dtmf_7 = 2131165197;

	public static final int dtmf_8 = 2131165198;

	public static final int dtmf_9 = 2131165199;

	public static final int eula = 2131165200;

	public static final int number_delete = 2131165201;

	public static final int pre_ringtone = 2131165202;

	public static final int ringing1 = 2131165203;

	public static final int signal_recover = 2131165204;

	public static final int signal_warning = 2131165205;

	public static final int toggle = 2131165206;

	public static final int truststore = 2131165207;

	public static final int voice_mail_receive = 2131165208;

	public static final int voice_mail_send = 2131165209;

	public static final int voice_quality = 2131165210;

}
