/*
 * Runs a reconnect on a background AsyncTask. The shared connection manager reconnects and logs in
 * again from saved history, the registered callbacks hear the outcome, and on success the current
 * user's data is refreshed. Only one task is tracked at a time, and starting a new one cancels the
 * previous one. The connection listener's close callbacks are what start it.
 */
package com.priberio.qccheck.xmpp.manager;

import android.os.AsyncTask;

import com.priberio.qccheck.core.task.UserTasks;
import com.priberio.qccheck.xmpp.listener.ReconnectCallback;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class ReconnectManager
{
    private static class InstanceHolder
    {
        private static ReconnectManager instance = new ReconnectManager();
    }

    private ReconnectManager()
    {
        callbacks = new ArrayList<ReconnectCallback>();
    }

    public static ReconnectManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private final int flagOff = 0;
    private final int flagOn = 1;

    /**
     * Callbacks notified with each reconnect outcome.
     */
    private ArrayList<ReconnectCallback> callbacks;

    public void notifyCallbacks(boolean isSuccess)
    {
        // Runs on the calling thread; from startReconnect that is the AsyncTask worker, so
        // callbacks must not touch views directly.
        for (ReconnectCallback callback : callbacks)
        {
            callback.onResult(isSuccess);
        }
    }

    private AsyncTask<String, Integer, Integer> reconnectTask;

    public void startReconnect()
    {
        if (reconnectTask != null && !reconnectTask.isCancelled())
        {
            // cancel(true) requests interruption of the previous worker, and AsyncTask then calls
            // onCancelled instead of onPostExecute for that task.
            reconnectTask.cancel(true);
        }

        reconnectTask = new AsyncTask<String, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(String... mParams)
            {
                try
                {
                    //重新连接
                    XmppConnectionManager.getInstance().autoReconnect();
                    // Reached whenever autoReconnect returns normally, including when there is no
                    // saved login and nothing was logged in.
                    notifyCallbacks(true);

                    UserTasks.getInstance().refreshCurrentUserAsync();
                    return flagOn;
                }catch (XMPPException e1){
                    e1.printStackTrace();
                    notifyCallbacks(false);
                }catch (SmackException e1){
                    e1.printStackTrace();
                    notifyCallbacks(false);
                }catch (IOException e1){
                    e1.printStackTrace();
                    notifyCallbacks(false);
                }catch (InterruptedException e1){
                    e1.printStackTrace();
                    notifyCallbacks(false);
                }
                // Every failure path ends here after callbacks have received false, and the flag
                // returned is the same one as on success.
                return flagOn;

            }

            @Override
            protected void onPostExecute(Integer flag)
            {
                // Runs on the main thread only for a task that was not cancelled;
                // onReconnectFinished is an empty hook.
                onReconnectFinished(flag);
            }

            protected void onReconnectFinished(Integer flag)
            {
            }
        };

        // doInBackground ignores its parameter; execute queues the task on AsyncTask's default
        // serial executor.
        reconnectTask.execute("");
    }
}
