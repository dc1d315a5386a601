/*
 * The main screen: a BaseWebActivity that uses a MainPageClient and opens the configured home url
 * when the launching intent carries no url. findActivityByConfig always returns this class.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.MainPageClient;

public class BaseMainActivity extends BaseWebActivity {

    public static Class findActivityByConfig() {
        return BaseMainActivity.class;
    }

    @Override
    protected BasePageClient createPageClient() {
        return new MainPageClient(this, mPlaceHolderView);
    }

    @Override
    protected String getDefaultUrl() {
        return KZApplication.getInstance().mHomeUrl;
    }
}
