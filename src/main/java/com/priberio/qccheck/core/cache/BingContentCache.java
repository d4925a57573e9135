/*
 * Exposes one shared instance whose four methods forward Bing content saves, reads, updates and
 * deletes to the ContentManager singleton. It holds no data of its own, and getInstance creates
 * the instance on its first call.
 */
package com.priberio.qccheck.core.cache;

import com.priberio.qccheck.core.service.ContentManager;
import com.priberio.qccheck.modules.pojo.BingContentList;

import java.util.ArrayList;

public class BingContentCache {
    private static BingContentCache instance;

    public static BingContentCache getInstance() {
        if (instance == null) {
            instance = new BingContentCache();
        }
        return instance;
    }

    public void saveBingContent(BingContentList content) {
        ContentManager.getInstance().addContent(content);
    }

    public ArrayList<BingContentList> getBingContents() {
        return ContentManager.getInstance().getContents();
    }

    public void updateBingContent(int id, String content) {
        ContentManager.getInstance().updateContent(id, content);
    }

    /**
     * Deletion takes the content string rather than the numeric id that updateBingContent uses.
     */
    public void deleteBingContent(String content) {
        ContentManager.getInstance().removeContent(content);
    }
}
