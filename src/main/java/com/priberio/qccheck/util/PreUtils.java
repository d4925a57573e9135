/*
 * Keeps login history, the auto-login flag, a per-user list of recently used smiley ids and loose
 * settings in the default SharedPreferences. Login history is a fastjson array of CodeEntry under
 * "Login_User_List", newest first and at most 10 entries. loadLoginHistory parses that array, and
 * the other history methods change it and write the whole array back with commit(). The smiley
 * list is a JSON object stored under the key AppGlobals.xmppUserId. Registered listeners are told
 * only when a deletion leaves the history empty.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.priberio.qccheck.App;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.CodeEntry;
import com.priberio.qccheck.util.UtilListener.OnPreYUtilsListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreUtils {
	
	/**
	 * Listeners shared across the class; registration, removal and notification go through static
	 * synchronized methods, so they all lock on PreUtils.class.
	 */
	private static ArrayList<OnPreYUtilsListener> mListeners = new ArrayList<OnPreYUtilsListener>();

	/*******************************************************公共方法******************************************************/
	/**
	 * 刪除用戶信息
	 * @param context
	 * @param key 用戶key
	 */
	public static synchronized void delPreferenceUserInfo(Context context, String key) {
		// Works on a freshly parsed copy, and nothing is stored unless a matching entry is found
		// and removed. A missing or empty history returns at once without notifying anyone.
		ArrayList<CodeEntry> list = loadLoginHistory(context);
		if(list == null || list.size() <= 0) {
			return;
		}
		CodeEntry member = null;
		boolean processEmpty = false;
		for(CodeEntry user : list) {
			// Only the first entry whose key equals the given key is removed; null entries and
			// null keys are skipped rather than compared.
			if(user != null && user.key != null && user.key.equals(key)) {
				member = user;
				break;
			}
		}
		if(member != null) {
			list.remove(member);
			if(list.size() == 0) {
				processEmpty = true;
			}
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			String userList = JSON.toJSONString(list);
			// An emptied list is written as an empty JSON array, so later loads parse zero entries
			// instead of finding no value.
			edit.putString("Login_User_List", userList).commit();
		}
		if(processEmpty) {
			// Runs while this thread still holds the class lock; fireUserListListeners is
			// synchronized on the same lock, which Java lets the thread re-enter.
			fireUserListListeners(true);
		}
	}
	
	/**
	 * 加載用戶信息
	 * @param context
	 * @param key 用戶key
	 * @return
	 */
	public static synchronized CodeEntry loadLoginUserInfo(Context context, String key) {
		ArrayList<CodeEntry> list = loadLoginHistory(context);
		CodeEntry user = null;
		if(list != null && list.size() > 0) {
			for(CodeEntry temp : list) {
				// Case-sensitive linear search; returns null when no entry matches or the history
				// is empty.
				if(temp.key.equals(key)) {
					user = temp;
					break;
				}
			}
		}
		return user;
	}

	/**
	 * 更新自動登錄狀態
	 * @param context
	 * @param b true / false
	 */
	public static void updateAutoLoginState(Context context, boolean b) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean("auto_login_state", b).commit();
	}

	/**
	 * 加載自動登錄狀態
	 * @param context
	 * @return true / false
	 */
	public static boolean loadAutoLoginState(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false, so auto-login stays off until updateAutoLoginState stores true.
		return pref.getBoolean("auto_login_state", false);
	}
	
	/**
	 * 更新用戶信息（昵稱）
	 * @param context
	 * @param users
	 */
	public static void updateUserLoginInfo(Context context, CodeEntry users) {
		// A missing or empty name makes the call a no-op; this method only ever changes the name
		// field of a stored entry.
		if(users.name == null || users.name.length() == 0) {
			return;
		}
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userListString = pref.getString("Login_User_List", "");
        // The key is normalised before matching and written back into the caller's object, so the
        // caller sees the changed key afterwards.
        users.key = StringUtils.changeEmailFormat(users.key);
		List<CodeEntry> userList = null;
		// Without stored history there is nothing to rename, so no entry is created.
		if(userListString.length() > 0) {
			userList = JSON.parseArray(userListString, CodeEntry.class);
		} else {
			return;
		}
		for(int i = 0; i < userList.size(); i++) {
			// Only the first entry with an equal key is renamed, and its position is kept, so the
			// current login user stays at index 0.
			if(userList.get(i).key.equals(users.key)) {
				userList.get(i).name = users.name;
				break;
			}
		}
        String userList2Json = JSON.toJSONString(userList);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Login_User_List", userList2Json).commit();
	}
	
	/**
	 * 將用戶放到登錄歷史首位（最多保留10條）
	 * @param context
	 * @param Key
	 * @param Value
	 */
	public static void updateUserLoginInfo(Context context, String Key, String Value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		CodeEntry aUserInfo = new CodeEntry();
		aUserInfo.key = Key;
		aUserInfo.value = Value;
		String userListString = pref.getString("Login_User_List", "");
		List<CodeEntry> userList = null;
		// An empty or null key stores nothing; the preference read above it has no side effects.
		if(Key == null || Key.length() == 0) {
			return;
		}
		if(userListString.length() == 0) {
			userList = new ArrayList<CodeEntry>();
			userList.add(aUserInfo);
		} else {
			userList = JSON.parseArray(userListString, CodeEntry.class);
			// A stored entry equal to the new one under CodeEntry's equals is removed before the
			// new one goes to index 0, so a returning user moves to the front. The re-inserted
			// entry holds only key and value, so a name stored with the old entry is not carried
			// over.
			if(userList.contains(aUserInfo)) {
				userList.remove(aUserInfo);
			}
			userList.add(0, aUserInfo);
		}
		// Each call adds at most one entry, so dropping the single last one keeps the list at 10.
		// With 10 stored and a new key, the list grows to 11 and the oldest entry falls off.
		if(userList != null && userList.size() > 10) {
			userList.remove(userList.size() - 1);
		}
        String userList2Json = JSON.toJSONString(userList);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Login_User_List", userList2Json).commit();
	}
	
	/**
	 * 加載登錄歷史
	 * @param context
	 * @return
	 */
	public static ArrayList<CodeEntry> loadLoginHistory(Context context) {
		ArrayList<CodeEntry> userList = new ArrayList<CodeEntry>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userListString = pref.getString("Login_User_List", "");
		// With nothing stored, the empty list built above is returned, so callers get an empty
		// list rather than null.
		if(userListString.length() > 0) {
			userList = (ArrayList<CodeEntry>) JSON.parseArray(userListString, CodeEntry.class);
		}
		return userList;
	}
	
	/**
	 * 加載當前登錄用戶信息
	 * @param context
	 * @return
	 */
	public static CodeEntry loadCurrentLoginUserInfo(Context context) {
		ArrayList<CodeEntry> list = loadLoginHistory(context);
		// Index 0 is the most recent login because updateUserLoginInfo(Context, String, String)
		// always inserts at the front.
		if(list.size() > 0) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * 更新當前登錄用戶icon
	 * @param context
	 * @param key
	 * @param name
	 */
	public static void updateCurrentLoginUserInfoUserIcon(Context context, String key, String name) {
		if(name == null || name.length() == 0) {
			return;
		}
		CodeEntry users = new CodeEntry();
		users.key = key;
		users.name = name;
		// Delegates to the CodeEntry overload, so the name is stored as the entry's name and the
		// key is normalised there. Nothing changes if no stored entry matches.
		updateUserLoginInfo(context, users);
	}
	
	public static ArrayList<Integer> getHistorySmile(Context context) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Each user's list lives under their own id key. The default is an object with an empty
		// array, so a user with no history gets an empty list.
		String result = settings.getString(AppGlobals.xmppUserId,"{\"smiles\":[]}");
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("smiles");
			for(int i = 0; i < jsonArray.length(); i++) {
				list.add(((JSONObject)jsonArray.get(i)).getInt("smileid"));
			}
		} catch (JSONException e) {
			// A parse failure returns whatever ids were read before it, possibly none.
			e.printStackTrace();
		}
		return list;
	}
	
	public static synchronized void saveHistorySilmly(Context context, int code) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String result = settings.getString(AppGlobals.xmppUserId,"{\"smiles\":[]}");
		JSONObject data = new JSONObject();
		JSONArray smiles = new JSONArray();
		JSONObject resultJson;
		try {
			resultJson = new JSONObject(result);
			JSONArray res = resultJson.getJSONArray("smiles");
			JSONObject smile = new JSONObject();
			smile.put("smileid", code);
			smiles.put(smile);
			// The new code is placed first and the loop appends the older ids without it, so a
			// code used again moves to the front. Example: stored [5, 7, 9] with code 7 gives [7,
			// 5, 9].
			if(res.length() > 0) {
				int smileid;
				// The loop walks the stored ids from first to last, so after each save the older
				// ids keep their stored order.
				for(int i = 0; i < res.length(); i++) {
					smileid = ((JSONObject)res.get(i)).getInt("smileid");
					if(smileid == code) {
						continue;
					} else {
						smile = new JSONObject();
						smile.put("smileid", smileid);
						// The cap counts the new code, so at most 29 older ids survive and the
						// list never exceeds 30.
						if(smiles.length() < 30) {
							smiles.put(smile);
						}
					}
				}
			}
			data.put("smiles", smiles);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString(AppGlobals.xmppUserId, data.toString());
			edit.commit();
		} catch (JSONException e) {
			// If the stored value does not parse, nothing is written and the old value stays in
			// place.
			e.printStackTrace();
		}
	}
	
	public static synchronized void setSettingValue(String key, boolean value) {
		// The settings methods without a Context read App.instance, which must be set before their
		// first call.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		pref.edit().putBoolean(key, value).commit();
	}
	public static synchronized boolean getSettingValue(String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		// An unset key reads as true, unlike loadAutoLoginState, which defaults to false.
		return pref.getBoolean(key, true);
	}
	
	public static synchronized void setSettingIntValue(String key, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		pref.edit().putInt(key, value).commit();
	}
	public static synchronized int getSettingIntValue(String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		return pref.getInt(key, 0);
	}
	
	public static synchronized void setSettingStringValue(String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		pref.edit().putString(key, value).commit();
	}
	public static synchronized String getSettingStringValue(String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
		return pref.getString(key, "");
	}
	
	public static synchronized void setSettingStringValue(Context context, String key, String value) {
		if(context == null)
			return;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		pref.edit().putString(key, value).commit();
	}
	public static synchronized String getSettingStringValue(Context context, String key) {
		// A null context returns null, while a missing key with a valid context returns an empty
		// string, so callers can tell the two cases apart.
		if(context == null)
			return null;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(key, "");
	}
	
	/*******************************************************事件通知****************************************************/
	/**
	 * 通知監聽(刪除用戶後列表為空時調用)
	 * @param b true/false
	 */
	private static synchronized void fireUserListListeners(boolean b) {
		// Iterates the live list, so listeners must not register or unregister from inside
		// processListIsEmptyFlag, or the iterator throws ConcurrentModificationException.
		for(OnPreYUtilsListener listener : mListeners) {
			listener.processListIsEmptyFlag(b);
		}
	}
	
	/**
	 * 注冊監聽
	 * @param pl
	 */
	public static synchronized void registerUserListListener(OnPreYUtilsListener pl) {
		// Duplicates are not filtered, so a listener registered twice is notified twice and needs
		// two unregister calls.
		mListeners.add(pl);
	}
	
	/**
	 * 取消注冊監聽
	 * @param pl
	 */
	public static synchronized void unRegisterUserListListener(OnPreYUtilsListener pl) {
		mListeners.remove(pl);
	}
	
	/**
	 * 銷毀監聽
	 */
	public void destroyUserListLisener() {
		// Instance method that clears the shared static list, so it drops the listeners of every
		// caller.
		if(mListeners.size() > 0) {
			mListeners.clear();
		}
	}
}
