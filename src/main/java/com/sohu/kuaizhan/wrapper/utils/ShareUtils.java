/*
 * Opens the system chooser to share plain text, with title as the subject and content plus url,
 * joined by one space, as the body. A null content or url appears as the text "null". A context
 * that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity
 * from outside an activity.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.R;

// Reached by reflection from LiveBase.share: keep the no-argument constructor and the signature.
public class ShareUtils {

    public ShareUtils() {
    }

    public void showShareDialog(Context context, String title, String content, String url, Boolean showAll) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_to));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
