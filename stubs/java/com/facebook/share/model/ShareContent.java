// Stand-in for the Facebook SDK's share content base type (sharing is not rebuilt).
package com.facebook.share.model;

public abstract class ShareContent {
    /** The post id the share stand-ins report for a published post. */
    public static final String POST_ID = "stand-in-post";
}
