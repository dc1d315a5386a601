/*
 * Keeps a process-wide list of page urls behind one lazily created instance. addHtml records each
 * non-null url only once, and contains checks whether a url is in the list. Both lock the same
 * instance, so calls from different threads see a consistent list.
 */
package com.sohu.kuaizhan.web_core.proxy;

import java.util.ArrayList;
import java.util.List;

public class ResourceProxy {
    private static ResourceProxy sInstance;

    // Urls of the site's own pages (those that answered SOHUZ.api.page_info()).
    private final List<String> mHtmlUrls = new ArrayList<>();

    public static synchronized ResourceProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceProxy();
        }
        return sInstance;
    }

    public synchronized void addHtml(String url) {
        if (url != null && !mHtmlUrls.contains(url)) {
            mHtmlUrls.add(url);
        }
    }

    public synchronized boolean contains(String url) {
        return mHtmlUrls.contains(url);
    }
}
