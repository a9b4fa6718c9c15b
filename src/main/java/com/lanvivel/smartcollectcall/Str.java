/*
 * Holds shared string constants: Intent extra keys, values for the recent call screen, message
 * protocol fields and command names, log-related keys and a preference key. Each field's value is
 * spelled exactly like its field name, so code that uses the field and code that uses the same
 * literal agree on the key.
 */
package com.lanvivel.smartcollectcall;

// Shared Resources 및 Preference key 값

public class Str {
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Intent 객체에 putExtra 에서 사용되는 key 값들입니다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String versionCode = "versionCode";
    /**
     * These fields are static but not final, so they are not compile-time constants. They cannot
     * be used as switch case labels; compare them with equals instead.
     */
    static String appVersionCode = "appVersionCode";
    static String finish = "finish";
    static String register = "register";
    static String update = "update";
    static String msgID = "msgID";
    static String fromID = "fromID";
    static String calledNumber = "calledNumber";
    static String alarmCalledNumber = "alarmCalledNumber";
    static String displayName = "displayName";
    static String alarmDisplayName = "alarmDisplayName";
    static String alarmOption = "alarmOption";
    static String requestRingerVolumePercent = "requestRingerVolumePercent";
    static String responseRingerVolumePercent = "responseRingerVolumePercent";
    static String missedCallCount = "missedCallCount";
    static String missedCallSender = "missedCallSender";
    static String robotType = "robotType";
    static String missedCallReminderCount = "missedCallReminderCount";
    static String lastCalledID = "lastCalledID";
    static String lastCalledName = "lastCalledName";
    static String receivedMsgBoxPopUp = "receivedMsgBoxPopUp";
    static String dialogID = "dialogID";
    static String prefOutsideTouchTime = "prefOutsideTouchTime";
    static String networkingJobServiceLastTime = "networkingJobServiceLastTime";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Recent Call Activity 에서 사용하는 값들입니다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String option = "option";
    /**
     * Grouped with option under the recent call heading. Their values are plain lowercase words,
     * so a match with equals needs the same lowercase text.
     */
    static String call = "call";
    static String dialpad = "dialpad";
    static String contact = "contact";
    static String calllog = "calllog";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 메시지 Protocol 에서 사용하는 항목들입니다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String command = "command";
    static String delayTime = "delayTime";
    static String fromToken = "fromToken";
    static String firebaseToken = "firebaseToken";
    static String firebaseTokenNew = "firebaseTokenNew";
    static String fromCallback = "fromCallback";
    static String appUsePackageList = "appUsePackageList";
    static String IAM = "IAM";
    static String ACM = "ACM";
    static String ANM = "ANM";
    /**
     * REL and its three suffixed variants are distinct strings. For example, equals against REL is
     * false for REL_BUSY, while a startsWith check on REL would match all four.
     */
    static String REL = "REL";
    static String REL_NORMAL = "REL_NORMAL";
    static String REL_BUSY = "REL_BUSY";
    static String REL_DISCONNECT = "REL_DISCONNECT";
    static String PING = "PING";
    /**
     * Success and Error begin with a capital letter, unlike most values here. A case-sensitive
     * comparison only matches text written the same way.
     */
    static String Success = "Success";
    static String Error = "Error";

    /**
     * These three keys sit outside any heading comment, but like the rest, each value equals its
     * field name.
     */
    static String phoneIsAvailableCALL = "phoneIsAvailableCALL";
    static String phoneIsAvailableSMS = "phoneIsAvailableSMS";
    static String phoneCheckFlag = "phoneCheckFlag";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 유지보수를 위한 로그 저장 관련 연관 리소스입니다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String runLevel = "runLevel";
    static String registeredMyID = "registeredMyID";
    static String registeredMyPwd = "registeredMyPwd";
    static String registeredFlag = "registeredFlag";
    static String lastNumber = "lastNumber";
    static String reminderCount = "reminderCount";
    static String idle = "idle";
    static String incoming = "incoming";
    static String outgoing = "outgoing";
    static String offhook = "offhook";
    static String NetworkingService = "NetworkingService";
    static String realCallState = "realCallState";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Preference 입니다.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String lastMyPhoneNumber = "lastMyPhoneNumber";
}
