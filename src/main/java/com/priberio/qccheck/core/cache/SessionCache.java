/*
 * Holds one shared instance whose methods forward session operations to the SessionManager
 * singleton in core.service, storing nothing itself. Several wrappers map to differently named
 * manager calls: replaceSession copies one session into another, clearSessions removes by numeric
 * id, queryActiveSessions lists unread sessions, and deleteSession passes its argument to
 * updateSession.
 */
package com.priberio.qccheck.core.cache;

import com.priberio.qccheck.core.service.SessionManager;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;

import java.util.ArrayList;

public class SessionCache {
    private static SessionCache instance;

    public static SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    /**
     * Removal here goes by the friend's name rather than by id.
     */
    public void deleteSessionsByUser(String currentCheckFriend) {
        SessionManager.getInstance().removeSessionByName(currentCheckFriend);
    }

    public void saveSession(PribeRio_Session session) {
        SessionManager.getInstance().addSession(session);
    }

    public void replaceSession(PribeRio_Session session, PribeRio_Session to) {
        SessionManager.getInstance().copySession(session, to);
    }

    public void clearSessions(int id) {
        SessionManager.getInstance().removeSession(id);
    }

    public PribeRio_Session findSession(PribeRio_Session session) {
        return SessionManager.getInstance().findSession(session);
    }

    public ArrayList<PribeRio_Session> querySessions(PribeRio_Session session) {
        return SessionManager.getInstance().listSessions(session);
    }

    public ArrayList<PribeRio_Session> queryActiveSessions(PribeRio_Session session) {
        return SessionManager.getInstance().listUnreadSessions(session);
    }

    public void deleteSession(PribeRio_Session session) {
        SessionManager.getInstance().updateSession(session);
    }
}
