/*
 * A web screen whose page client is a ClubPageClient; it has no default url, so it loads only a
 * url that its intent brings.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import com.sohu.kuaizhan.wrapper.main.pageclient.BasePageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.ClubPageClient;

public class ClubActivity extends BaseWebActivity {

    @Override
    protected BasePageClient createPageClient() {
        return new ClubPageClient(this, mPlaceHolderView);
    }
}
