// Stand-in for the Netroid HTTP library (com.duowan.mobile.netroid), which is not served: only the
// members FileManager calls, downloading for real over HttpURLConnection.
package com.duowan.mobile.netroid.cache;

import java.io.File;

/**
 * Response cache location and size limit handed to the RequestQueue. File downloads write straight
 * to their target file and are not cached.
 */
public class DiskCache {
    private final File mRootDirectory;
    private final int mMaxCacheSizeInBytes;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

}
