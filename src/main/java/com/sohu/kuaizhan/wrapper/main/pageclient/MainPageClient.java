/*
 * A BasePageClient that adds nothing and passes its activity and placeholder view straight to the
 * base constructor.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.view.View;

public class MainPageClient extends BasePageClient {

    public MainPageClient(Activity activity, View placeHolderView) {
        super(activity, placeHolderView);
    }
}
