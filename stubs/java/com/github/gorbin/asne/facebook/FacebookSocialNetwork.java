// Stand-in for com.github.gorbin.asne.facebook.FacebookSocialNetwork (ASNE library, not served): the local
// Facebook network of the SocialNetwork stand-in, id 4.
package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork {
    public static final int ID = 4;

    public FacebookSocialNetwork(Fragment fragment, List<String> permissions) {
        super(fragment, permissions);
    }

    @Override
    public int getID() {
        return ID;
    }
}
