// Stand-in for the Facebook SDK's profile (sign-in is not rebuilt): no profile is ever loaded.
package com.facebook;

public class Profile {
    public static Profile getCurrentProfile() {
        return null;
    }
}
