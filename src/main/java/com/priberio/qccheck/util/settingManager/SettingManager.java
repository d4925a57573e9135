/*
 * Typed getters and setters over PreUtils, for boolean, int and String values. Each method looks
 * up its key from the SettingKeys singleton when it is called, so the stored entry depends on the
 * prefix inside that key. After SettingKeys.init() runs, the keys it rebuilds resolve to entries
 * for the new prefix. The keys from isGuideShowFlag down keep the prefix captured when SettingKeys
 * was first built. Each getter uses the same PreUtils kind as its setter, so a key is always read
 * with the type it was written with.
 */
package com.priberio.qccheck.util.settingManager;

import com.priberio.qccheck.util.PreUtils;

/**
 * 设置工具类的管理器
 */
public class SettingManager {
    /**
     * The constructor is private so the holder's instance is the only one; callers go through
     * getInstance.
     */
    private SettingManager() {
    }



    /**
     * The holder class loads on the first getInstance call, so the instance is built lazily, and
     * JVM class initialisation makes that build happen once even across threads.
     */
    private static class SettingManagerHolder {
        public static SettingManager instance = new SettingManager();
    }

    public static SettingManager getInstance() {
        return SettingManagerHolder.instance;
    }


    /**
     * The logedin argument is written as the message-audio boolean under
     * settings_mssage_audio_key.
     */
    public void setMessageAudio(boolean logedin) {
        PreUtils.setSettingValue(SettingKeys.getInstance().settings_mssage_audio_key, logedin);
    }
    public boolean getMessageAudio() {
        // The key is read from SettingKeys on every call, so after SettingKeys.init() this getter
        // reads the entry for the new prefix.
        return PreUtils.getSettingValue(SettingKeys.getInstance().settings_mssage_audio_key);
    }

    /**
     * 接收消息开启通知与屏蔽切换
     * @param bol
     */
    public void setRecevier_New_Msg_Notion_Checkbox_Boolean(boolean bol){
        // Each boolean pair in this block follows the same path: setSettingValue writes,
        // getSettingValue reads, and both use the same SettingKeys field.
        PreUtils.setSettingValue(SettingKeys.getInstance().Recevier_New_Msg_Notion_Checkbox_Boolean, bol);
    }
    public boolean getRecevier_New_Msg_Notion_Checkbox_Boolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().Recevier_New_Msg_Notion_Checkbox_Boolean);
    }

    /**
     * 声音与关闭切换
     * @param bol
     */
    public void setSound_Notion_Checkbox_Boolean(boolean bol){
        PreUtils.setSettingValue(SettingKeys.getInstance().Sound_Notion_Checkbox_Boolean, bol);
    }
    public boolean getSound_Notion_Checkbox_Boolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().Sound_Notion_Checkbox_Boolean);
    }

    /**
     * 振动与关闭
     * @param bol
     */

    public void setVibration_Notion_Checkbox_Boolean(boolean bol){
        PreUtils.setSettingValue(SettingKeys.getInstance().Vibration_Notion_Checkbox_Boolean, bol);
    }
    public boolean getVibration_Notion_Checkbox_Boolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().Vibration_Notion_Checkbox_Boolean);
    }

    /***
     * 盆友动态开启和关闭
     * @param bol
     */
    public void setFriend_Dyc_Checkbox_Boolean(boolean bol){
        PreUtils.setSettingValue(SettingKeys.getInstance().Friend_Dyc_Checkbox_Boolean, bol);
    }
    public boolean getFriend_Dyc_Checkbox_Boolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().Friend_Dyc_Checkbox_Boolean);
    }

    /**
     * 开启和关闭免打扰模式
     * @param bol
     */
    public void setNotDisturbModelCheckboxBoolean(boolean bol){
        // The on/off flag for the do-not-disturb mode is stored apart from the four time entries
        // below, and nothing in this class ties them together.
        PreUtils.setSettingValue(SettingKeys.getInstance().not_disturb_model_checkbox_Boolean, bol);
    }
    public boolean getNotDisturbModelCheckboxBoolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().not_disturb_model_checkbox_Boolean);
    }

    /**
     * 开始时间小时
     * @param value
     */
    public void setStartTimeHour(int value){
        // A time such as 22:30 is split across two int entries, so setStartTimeHour(22) and
        // setStartTimeMinute(30) are two separate writes; this method passes the value on without
        // a range check.
        PreUtils.setSettingIntValue(SettingKeys.getInstance().start_time_hour, value);
    }
    public int getStartTimeHour(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().start_time_hour);
    }


    /**
     * 开始时间分钟
     * @param value
     */
    public void setStartTimeMinute(int value){
        PreUtils.setSettingIntValue(SettingKeys.getInstance().start_time_minute, value);
    }
    public int getStartTimeMinute(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().start_time_minute);
    }


    /**
     * 结束时间小时
     * @param value
     */
    public void setEndTimeHour(int value){
        // The end time uses the same hour/minute split as the start time; for 07:05, store 7 here
        // and 5 with setEndTimeMinute.
        PreUtils.setSettingIntValue(SettingKeys.getInstance().end_time_hour, value);
    }
    public int getEndTimeHour(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().end_time_hour);
    }


    /**
     * 结束时间分钟
     * @param value
     */
    public void setEndTimeMinute(int value){
        PreUtils.setSettingIntValue(SettingKeys.getInstance().end_time_minute, value);
    }
    public int getEndTimeMinute(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().end_time_minute);
    }


    /**
     * 新的朋友是否需要验证
     * @param value
     */
    public void setNeedVerifyCheckboxBoolean(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().need_verify_checkbox_boolean, value);
    }
    public boolean getNeedVerifyCheckboxBoolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().need_verify_checkbox_boolean);
    }

    /**
     * 私密黑名单开启和关闭
     * @param value
     */
    public void setPrivateBlacklistCheckboxBoolean(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().private_blacklist_checkbox_boolean, value);
    }
    public boolean getPrivateBlacklistCheckboxBoolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().private_blacklist_checkbox_boolean);
    }

    /**
     * 账号搜索开启和关闭
     * @param value
     */
    public void setNeedAccountSearchCheckboxBoolean(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().need_account_search_checkbox_boolean, value);
    }
    public boolean getNeedAccountSearchCheckboxBoolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().need_account_search_checkbox_boolean);
    }

    /**
     * 哟邮箱搜索开启和关闭
     * @param value
     */
    public void setNeedMailSearchCheckboxBoolean(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().need_mail_search_checkbox_boolean, value);
    }
    public boolean getNeedMailSearchCheckboxBoolean(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().need_mail_search_checkbox_boolean);
    }

    /**
     * 朋友动态开启和关闭
     * @param value
     */
    public void setNetworkOfFriendDycUpdata(int value){
        // This value is stored as an int through setSettingIntValue, unlike the boolean switches
        // above, so it must be read back with getNetworkOfFriendDycUpdata, not through
        // getSettingValue.
        PreUtils.setSettingIntValue(SettingKeys.getInstance().network_of_friend_dyc_updata, value);
    }
    public int getNetworkOfFriendDycUpdata(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().network_of_friend_dyc_updata);
    }

    /**
     * 保存朋友圈的最新通知msg
     * @param value
     */
    public void setNewestFriendsDynamicFlag(String value){
        // The String is written as given through setSettingStringValue under
        // newestFriendsDynamicFlag.
        PreUtils.setSettingStringValue(SettingKeys.getInstance().newestFriendsDynamicFlag, value);
    }
    public String getNewestFriendsDynamicFlag(){
        return PreUtils.getSettingStringValue(SettingKeys.getInstance().newestFriendsDynamicFlag);
    }


    /**
     * 保存引导是否显示
     * @param value
     */
    public void setIsGuideShowFlag(boolean value){
        // isGuideShowFlag and every key used from here to the end are not rebuilt by
        // SettingKeys.init(), so these entries stay under the prefix SettingKeys captured when it
        // was first built.
        PreUtils.setSettingValue(SettingKeys.getInstance().isGuideShowFlag, value);
    }
    public boolean getIsGuideShowFlag(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().isGuideShowFlag);
    }

    /**
     * -绑定的的电话号
     * @param value
     */
    public void setBoundTelPhone(String value){
        // The phone number is kept as a String under isBaundTelPhone; whether a number is bound is
        // a separate boolean set by setBoundTelPhoneflag, and the two are written independently.
        PreUtils.setSettingStringValue(SettingKeys.getInstance().isBaundTelPhone, value);
    }
    public String getBoundTelPhone(){
        return PreUtils.getSettingStringValue(SettingKeys.getInstance().isBaundTelPhone);
    }


    /**
     * 是否绑定电话号码
     * @param value
     */
    public void setBoundTelPhoneflag(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().isBaundTelPhoneflag, value);
    }
    public boolean  getBoundTelPhoneflag(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().isBaundTelPhoneflag);
    }


    /**
     * 是否拥有电话号码列表
     * @param value
     */
    public void setTelPhoneListflag(boolean value){
        PreUtils.setSettingValue(SettingKeys.getInstance().isTelPhoneListflag, value);
    }
    public boolean  getTelPhoneListflag(){
        return PreUtils.getSettingValue(SettingKeys.getInstance().isTelPhoneListflag);
    }

    /**
     * -设置聚焦时间
     * @param value
     */
    public void setFocusTimeData(int value){
        PreUtils.setSettingIntValue(SettingKeys.getInstance().cameraAutoFocusTime, value);
    }
    public int  getFocusTimeData(){
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().cameraAutoFocusTime);
    }

    /**
     * The position is stored as one String, so any coordinates must be packed into it by the
     * caller and parsed back after getFloatBallPosition.
     */
    public void setFloatBallPosition(String value) {
        PreUtils.setSettingStringValue(SettingKeys.getInstance().floatBallPosition, value);
    }

    public String getFloatBallPosition() {
        return PreUtils.getSettingStringValue(SettingKeys.getInstance().floatBallPosition);
    }

    /**
     * The unread count is overwritten, not added to; to raise it, read getNewFriendsUnreadNum,
     * add, and write the sum back.
     */
    public void setNewFriendsUnreadNum(int value) {
        PreUtils.setSettingIntValue(SettingKeys.getInstance().newFriendsUnreadNum, value);
    }

    public int getNewFriendsUnreadNum() {
        return PreUtils.getSettingIntValue(SettingKeys.getInstance().newFriendsUnreadNum);
    }







}
