// Stand-in for the Facebook SDK's share dialog (sharing is not rebuilt). Showing it starts the
// Facebook share screen for a result, as the SDK does, with the link's title, description and
// URL as extras; a RESULT_OK that the activity hands to its CallbackManager is a published post,
// any other result a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    /** The SDK's share request code. */
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.Handler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK)
                    callback.onSuccess(new Sharer.Result(ShareContent.POST_ID));
                else
                    callback.onCancel();
                return true;
            }
        });
    }

    public void show(ShareContent content) {
        ShareLinkContent link = (ShareLinkContent) content;
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity")
                .putExtra("title", link.getContentTitle())
                .putExtra("description", link.getContentDescription())
                .putExtra("link", String.valueOf(link.getContentUrl())), REQUEST_CODE);
    }
}
