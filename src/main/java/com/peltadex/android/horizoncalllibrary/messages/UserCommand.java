/*
 * Enumerates the user commands whose code strings AdminCommandRequest sends as its first generic
 * item; codes run from 111 to 117, and Unknown holds empty strings.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import java.util.HashMap;
import java.util.Map;

public enum UserCommand
{
    ToggleVoicemailBoxEnabled  ("111", "0"),
    ReportError                ("112", "0"),
    RecordStatistics           ("113", "0"),
    UserExtLookup              ("114", "0"),
    MemberGetMember            ("115", "0"),
    VerifyPin                  ("116", "0"),
    SubmitDocumentId           ("117", "0"),
    Unknown                    ("",    "");

    private static final String TAG = UserCommand.class.getName();

    private static final Map<String, UserCommand> byCode = new HashMap<String, UserCommand>();
    private static final Map<String, UserCommand> byValue = new HashMap<String, UserCommand>();

    /**
     * Every command but Unknown has value "0", so byValue ends up with two entries: "0" for
     * SubmitDocumentId, the last one put, and "" for Unknown. byCode gets one entry per constant
     * because the codes differ.
     */
    static
    {
        for (final UserCommand command : UserCommand.values())
        {
            byCode.put(command.getCode(), command);
        }
        for (final UserCommand command : UserCommand.values())
        {
            byValue.put(command.getValue(), command);
        }
    }

    private final String code;
    private final String value;

    private UserCommand(final String code, final String value)
    {
        this.code = code;
        this.value = value;
    }

    public String getCode()
    {
        return code;
    }
    public String getValue()
    {
       return value;
    }
}
