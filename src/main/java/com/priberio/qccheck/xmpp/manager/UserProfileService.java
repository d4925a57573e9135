/*
 * Runs account and profile operations over the shared XMPP connection. It registers new accounts
 * and reports a numeric result code to a listener. It loads the logged-in user's own vCard into
 * AppGlobals. It fetches another user's vCard, reduces it to a JSON summary and caches that per
 * JID in SessionCache. Every call runs synchronously on the caller's thread, and XMPP failures are
 * logged and swallowed rather than thrown.
 */
package com.priberio.qccheck.xmpp.manager;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.state.SessionCache;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.modules.pojo.User;
import com.priberio.qccheck.ui.dialog.SelectIndexListener;
import com.priberio.qccheck.util.JsonUtils;
import com.priberio.qccheck.util.MD5;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.log.Mylog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;

public class UserProfileService
{
    private final String tag = UserProfileService.class.getSimpleName();
    private ArrayList<Object> pendingQueue = new ArrayList<Object>();

    private UserProfileService() {}

    /**
     * Holder idiom: the singleton is built lazily by class initialization on the first getInstance
     * call.
     */
    private static class InstanceHolder
    {
        public static UserProfileService instance = new UserProfileService();
    }

    public static UserProfileService getInstance()
    {
        return InstanceHolder.instance;
    }

    // 结果码: 11 连接失败, 12 注册成功, 13 用户已存在, 19 资源受限, 14 注册失败
    public void register(String username, String password, SelectIndexListener selectIndexListener)
    {
        // A failed connect is only logged; the second isConnected check below then leaves the code
        // at 11.
        if (!XmppConnectionManager.getInstance().getConnection().isConnected())
        {
            try
            {
                XmppConnectionManager.getInstance().connect();

            }catch (XMPPException e){
                e.printStackTrace();
            }catch (InterruptedException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            }catch (SmackException e){
                e.printStackTrace();
            }
        }

        // 11 stays as the result both when no connection could be made and when NoResponse or
        // NotConnected is caught below, since neither handler changes it.
        int code = 11;
        if (XmppConnectionManager.getInstance().getConnection().isConnected())
        {
            try
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("android", "acme_create_android");
                // Permits account creation on a connection that is not encrypted, which the
                // ifpossible security mode allows.
                AccountManager.getInstance(XmppConnectionManager.getInstance().getConnection()).sensitiveOperationOverInsecureConnection(true);
                // The local part is XMPP-escaped and the password is sent as its MD5 form,
                // matching login, which hashes the stored password when isMd5 is true.
                AccountManager.getInstance(XmppConnectionManager.getInstance().getConnection()).createAccount(XmppStringUtils.escapeLocalpart(username), MD5.encryptMD5(password), map);
                code = 12;
            }catch (SmackException.NoResponseException e){
                e.printStackTrace();
            }catch (XMPPException.XMPPErrorException e){
                e.printStackTrace();
                // The server's error condition picks the code: conflict gives 13,
                // resource-constraint gives 19, and any other condition gives 14.
                if (e.getXMPPError().getCondition() == XMPPError.Condition.conflict)
                {
                    code = 13;
                }else if(e.getXMPPError().getCondition() == XMPPError.Condition.resource_constraint)
                {
                    code = 19;
                }else
                {
                    Mylog.e(tag, "注册失败!! XMPPErrorException:" + e.getXMPPError().getCondition());
                    code = 14;
                }
            }catch (SmackException.NotConnectedException e){
                e.printStackTrace();
            }
        }
        // For every caught outcome the listener receives exactly one of 11, 12, 13, 14 or 19.
        selectIndexListener.onIndexSelected(code);
    }

    public void loadOwnVCard()
    {
        try
        {
            // With no JID, loadVCard fetches the authenticated user's own vCard; on failure
            // AppGlobals.myVCard keeps its previous value.
            AppGlobals.myVCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).loadVCard();
            Mylog.e(tag, "UpdateImforToVcard:  加载个人资料" + AppGlobals.myVCard.getField(PribeRio_User.Item.SIG.name()));

        }catch (XMPPException e){
            e.printStackTrace();
        }catch (SmackException.NotConnectedException e){
            e.printStackTrace();
        }catch (SmackException.NoResponseException e){
            e.printStackTrace();
        }
    }

    public PribeRio_User getUserInfo(String jid)
    {
        // A null JID returns null, while every other path returns a non-null user; when the fetch
        // fails that user is an empty one that is not cached.
        if (jid == null)
        {
            return null;
        }
        PribeRio_User user = new PribeRio_User();
        try
        {
            // A cache hit returns the stored object itself, so a profile fetched once is not
            // refreshed here, while a failed fetch is retried on the next call.
            if (SessionCache.users.get(jid) != null)
            {
                return SessionCache.users.get(jid);
            }

            PribeRio_User getUser = new PribeRio_User();
            getUser.username = jid;

            // The cache key is the raw JID, but the vCard request uses the form produced by
            // StringUtils.getNameChangeUser.
            VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).loadVCard(StringUtils.getNameChangeUser(jid));

            User item = new User();
            // Only fields present in the vCard are copied, trimmed; absent fields keep User's
            // defaults.
            if (vCard != null)
            {
                if(vCard.getField(PribeRio_User.Item.NICK.name()) != null)
                {
                    item.nick=vCard.getField(PribeRio_User.Item.NICK.name()).trim();
                }
                if(vCard.getField(PribeRio_User.Item.SIG.name()) != null)
                {
                    item.signature=vCard.getField(PribeRio_User.Item.SIG.name()).trim();
                }
                if(vCard.getField(PribeRio_User.Item.SEX.name()) != null)
                {
                    item.sex = vCard.getField(PribeRio_User.Item.SEX.name()).trim();
                }
                if (vCard.getJabberId() != null)
                {
                    if (vCard.getJabberId().length() > 0)
                    {
                        // username comes from the vCard's own JABBERID via getIndexName, not from
                        // the jid argument, and stays unset when that field is empty.
                        item.username = StringUtils.getIndexName(vCard.getJabberId());
                    }
                }
                if(vCard.getField(PribeRio_User.Item.ICON.name()) != null)
                {
                    item.usericon = vCard.getField(PribeRio_User.Item.ICON.name()).trim();
                }
            }
            // The cached record carries item as JSON in content and the requested jid as username;
            // a null vCard still yields, and caches, a record whose item is empty.
            getUser = new PribeRio_User();
            getUser.content = JsonUtils.getInstance().toJson(item);
            getUser.username = jid;

            user = getUser;
            SessionCache.users.put(jid, getUser);
        }catch (XMPPException e){
            e.printStackTrace();
        }catch (SmackException.NotConnectedException e){
            e.printStackTrace();
        }catch (SmackException.NoResponseException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        return user;
    }

}
