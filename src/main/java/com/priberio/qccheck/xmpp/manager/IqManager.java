/*
 * Singleton that inspects incoming IQ stanzas and, when a roster result arrives, starts an
 * asynchronous friend-list refresh; all other IQs are ignored.
 */
package com.priberio.qccheck.xmpp.manager;

import com.priberio.qccheck.core.task.FriendTasks;

import org.jivesoftware.smack.packet.IQ;

public class IqManager
{
    private final String tag = IqManager.class.getSimpleName();
    /**
     * Holder idiom: the instance is created lazily, and thread-safely, by class initialization on
     * the first getInstance call.
     */
    private static class InstanceHolder
    {
        public static IqManager instance = new IqManager();
    }

    public static IqManager getInstance()
    {
        return IqManager.InstanceHolder.instance;
    }

    private IqManager()
    {
    }

    public void handleIq(IQ iq)
    {
        if (iq == null) return;
        if (iq.getChildElementNamespace() != null && iq.getChildElementNamespace().length() != 0)
        {
            // Only result-type roster IQs trigger a refresh, so roster pushes of type set and
            // error replies do not.
            if (iq.getChildElementNamespace().endsWith("jabber:iq:roster") && iq.getType() == IQ.Type.result)
            { FriendTasks.getInstance().refreshFriendsAsync(); }
        }
        return;
    }
}
