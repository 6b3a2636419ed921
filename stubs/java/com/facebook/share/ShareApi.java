// Stand-in for the Facebook SDK's direct share (sharing is not rebuilt): the post always succeeds.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onSuccess(new Sharer.Result(ShareContent.POST_ID));
    }
}
