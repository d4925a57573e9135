package com.priberio.qccheck.util.settingManager;

import com.priberio.qccheck.config.AppGlobals;

/**
 * Holds the preference key names. Every key is prefixed with AppGlobals.xmppUserId, so each
 * value is stored separately for each prefix value.
 */
public class SettingKeys {

    private SettingKeys() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    private static class SettingsKeysHolder {
        public static SettingKeys instance = new SettingKeys();
    }

    public static SettingKeys getInstance() {
        return SettingsKeysHolder.instance;
    }


    /**
     * Field initialisers run when the singleton is built. The prefix is the value
     * AppGlobals.xmppUserId has at the first getInstance call, not at app start. For example, a
     * prefix of "abc" gives the key "abcsettings_message_audio".
     */
    public String settings_mssage_audio_key = AppGlobals.xmppUserId + "settings_message_audio";
    public String Recevier_New_Msg_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Recevier_New_Msg_Notion_Checkbox_Boolean";
    public String Sound_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Sound_Notion_Checkbox_Boolean";
    public String Vibration_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Vibration_Notion_Checkbox_Boolean";
    public String Friend_Dyc_Checkbox_Boolean = AppGlobals.xmppUserId + "Friend_Dyc_Checkbox_Boolean";

    public String not_disturb_model_checkbox_Boolean = AppGlobals.xmppUserId + "not_disturb_model_checkbox_Boolean";
    public String start_time_hour = AppGlobals.xmppUserId + "start_time_hour";
    public String start_time_minute = AppGlobals.xmppUserId + "start_time_minute";
    public String end_time_hour = AppGlobals.xmppUserId + "end_time_hour";
    public String end_time_minute = AppGlobals.xmppUserId + "end_time_minute";

    public String need_verify_checkbox_boolean = AppGlobals.xmppUserId + "need_verify_checkbox_boolean";
    public String private_blacklist_checkbox_boolean = AppGlobals.xmppUserId + "private_blacklist_checkbox_boolean";
    public String need_account_search_checkbox_boolean =   AppGlobals.xmppUserId + "need_account_search_checkbox_boolean";
    public String need_mail_search_checkbox_boolean = AppGlobals.xmppUserId + "need_mail_search_checkbox_boolean";
    public String network_of_friend_dyc_updata = AppGlobals.xmppUserId + "network_of_friend_dyc_updata";
    public String  newestFriendsDynamicFlag = AppGlobals.xmppUserId + "newestFriendsDynamicFlag";

    /**
     * The keys from here down are not reassigned in init(). They keep the prefix captured when the
     * singleton was built, even after init() runs with a new AppGlobals.xmppUserId.
     */
    public  String isGuideShowFlag = AppGlobals.xmppUserId + "isGuideShowFlag";
    public  String isBaundTelPhone = AppGlobals.xmppUserId + "isBaundTelPhone";
    public  String isBaundTelPhoneflag = AppGlobals.xmppUserId + "isBaundTelPhoneFlag";
    public  String isTelPhoneListflag = AppGlobals.xmppUserId + "isTelPhoneListFlag";
    public String cameraAutoFocusTime = AppGlobals.xmppUserId + "cameraAutoFocusTime";
    // 浮动球的位置
    public String floatBallPosition = AppGlobals.xmppUserId + "floatBallPosition";
    public String newFriendsUnreadNum = AppGlobals.xmppUserId + "newFriendsUnreadNum";

    /**
     * Rebuilds the keys above from the current AppGlobals.xmppUserId. Call it after that value
     * changes so later reads and writes use entries for the new prefix. Values stored under the
     * old prefix stay in storage but are no longer reached through these fields.
     */
    public void init() {
        settings_mssage_audio_key = AppGlobals.xmppUserId + "settings_message_audio";
        Recevier_New_Msg_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Recevier_New_Msg_Notion_Checkbox_Boolean";
        Sound_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Sound_Notion_Checkbox_Boolean";
        Vibration_Notion_Checkbox_Boolean = AppGlobals.xmppUserId + "Vibration_Notion_Checkbox_Boolean";
        Friend_Dyc_Checkbox_Boolean = AppGlobals.xmppUserId + "Friend_Dyc_Checkbox_Boolean";

        not_disturb_model_checkbox_Boolean = AppGlobals.xmppUserId + "not_disturb_model_checkbox_Boolean";
        start_time_hour = AppGlobals.xmppUserId + "start_time_hour";
        start_time_minute = AppGlobals.xmppUserId + "start_time_minute";
        end_time_hour = AppGlobals.xmppUserId + "end_time_hour";
        end_time_minute = AppGlobals.xmppUserId + "end_time_minute";

        need_verify_checkbox_boolean = AppGlobals.xmppUserId + "need_verify_checkbox_boolean";
        private_blacklist_checkbox_boolean = AppGlobals.xmppUserId + "private_blacklist_checkbox_boolean";
        need_account_search_checkbox_boolean =   AppGlobals.xmppUserId + "need_account_search_checkbox_boolean";
        need_mail_search_checkbox_boolean = AppGlobals.xmppUserId + "need_mail_search_checkbox_boolean";
        network_of_friend_dyc_updata = AppGlobals.xmppUserId + "network_of_friend_dyc_updata";
        newestFriendsDynamicFlag = AppGlobals.xmppUserId + "newestFriendsDynamicFlag";
    }



}
