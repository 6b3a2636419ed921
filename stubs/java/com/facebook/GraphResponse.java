// Stand-in for the Facebook Graph API's response (sign-in is not rebuilt); callers only receive it.
package com.facebook;

public class GraphResponse {
}
