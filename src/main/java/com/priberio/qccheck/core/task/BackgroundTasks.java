/*
 * Offers fire-and-forget wrappers that move file uploads, hosted room refreshes and Bing content
 * saves and updates onto TaskExecutor's fixed pool. Each method returns at once without a result,
 * and the work and any callbacks run on pool threads. Because the pool has several threads, a save
 * and a later update of Bing content may reach BingContentCache in either order.
 */
package com.priberio.qccheck.core.task;

import com.priberio.qccheck.core.cache.BingContentCache;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.modules.pojo.BingContentList;
import com.priberio.qccheck.util.FileManager.FileListener;
import com.priberio.qccheck.util.FileManager.FileManager;
import com.priberio.qccheck.xmpp.manager.muc.MucRoomManager;

public class BackgroundTasks {
    private static BackgroundTasks instance;

    public static BackgroundTasks getInstance() {
        if (instance == null) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    public void uploadFileAsync(final int type, final String filePath, final FileListener listener) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // The inner FileListener forwards every progress report unchanged, so listener is
                // called on whatever thread FileManager reports from.
                FileManager.getInstance().uploadFile(type, filePath, new FileListener() {
                    @Override
                    public void onUpload(int state, int total, String progress) {
                        listener.onUpload(state, total, progress);
                    }
                });
            }
        });
    }

    public void refreshMucRoomsAsync() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Runs printHostedRooms on a pool thread so the room lookup does not block the
                // caller.
                MucRoomManager.getInstance().printHostedRooms();
            }
        });
    }

    public void updateBingContentAsync(final int id, final String content) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                BingContentCache.getInstance().updateBingContent(id, content);
            }
        });
    }

    public void saveBingContentAsync(final BingContentList content) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                BingContentCache.getInstance().saveBingContent(content);
            }
        });
    }
}
