/*
 * A web screen whose page client is an OtherPageClient; it has no default url, so it loads only a
 * url that its intent brings.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.OtherPageClient;

public class OtherActivity extends BaseWebActivity {

    @Override
    protected BasePageClient createPageClient() {
        return new OtherPageClient(this, mPlaceHolderView);
    }
}
