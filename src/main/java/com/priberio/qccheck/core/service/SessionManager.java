/*
 * Singleton front whose session methods each forward one call to StoragePaths.sessionDao.
 */
package com.priberio.qccheck.core.service;

import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;

import java.util.ArrayList;

/**
 * 会话相关
 */
public class SessionManager<T> {
    public static SessionManager instance;

    public SessionManager() {

    }

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Needs StoragePaths.sessionDao set by DatabaseInitializer.init before use.
     */
    public void addSession(PribeRio_Session upload) {
        StoragePaths.sessionDao.saveSession(upload);
    }

    public void copySession(PribeRio_Session upload, PribeRio_Session result_upload) {
        // Overwrites result_upload's id with upload's before passing it on, so result_upload is
        // handed over under upload's id.
        result_upload.id = upload.id;
        StoragePaths.sessionDao.updateSession(result_upload);

    }

    public void removeSession(int type) {
        StoragePaths.sessionDao.deleteSessionsOfType(type);
    }

    public void removeSessionByName(String jidOrMUCName) {
        StoragePaths.sessionDao.deleteSessionsTo(jidOrMUCName);
    }

    public PribeRio_Session findSession(PribeRio_Session session) {
        // Only the from and to fields of the given session are passed for the lookup; a null
        // session throws NullPointerException.
        return StoragePaths.sessionDao.findSession(session.from, session.to);
    }

    public ArrayList<PribeRio_Session> listSessions(PribeRio_Session session) {
        return StoragePaths.sessionDao.querySessionsMatching(session);
    }


    public ArrayList<PribeRio_Session> listUnreadSessions(PribeRio_Session data) {
        // Forwards to querySessions, while listSessions uses querySessionsMatching.
        return StoragePaths.sessionDao.querySessions(data);
    }

    public void updateSession(PribeRio_Session upload) {
        // Delegates to rebindCompanySessions, not to the DAO's updateSession that copySession
        // uses.
        StoragePaths.sessionDao.rebindCompanySessions(upload);
    }

}
