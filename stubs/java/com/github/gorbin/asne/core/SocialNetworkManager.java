// Stand-in for com.github.gorbin.asne.core.SocialNetworkManager (ASNE library, not served): a headless support
// Fragment holding the social networks; once added to an activity it reports them initialized, later on the
// main thread.
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialNetworkManager extends Fragment {

    public interface OnInitializationCompleteListener {
        void onSocialNetworkManagerInitialized();
    }

    private final Map<Integer, SocialNetwork> socialNetworks = new LinkedHashMap<Integer, SocialNetwork>();
    private OnInitializationCompleteListener onInitializationCompleteListener;
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onInitializationCompleteListener != null)
                    onInitializationCompleteListener.onSocialNetworkManagerInitialized();
            }
        });
    }

    public void addSocialNetwork(SocialNetwork socialNetwork) {
        socialNetworks.put(socialNetwork.getID(), socialNetwork);
    }

    /** Null when no network with that id was added. */
    public SocialNetwork getSocialNetwork(int socialNetworkID) {
        return socialNetworks.get(socialNetworkID);
    }

    public List<SocialNetwork> getInitializedSocialNetworks() {
        return initialized ? new ArrayList<SocialNetwork>(socialNetworks.values()) : new ArrayList<SocialNetwork>();
    }

    public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener) {
        onInitializationCompleteListener = listener;
    }
}
