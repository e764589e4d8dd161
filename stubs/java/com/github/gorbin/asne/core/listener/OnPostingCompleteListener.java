// Stand-in for com.github.gorbin.asne.core.listener.OnPostingCompleteListener (ASNE library, not served).
package com.github.gorbin.asne.core.listener;

public interface OnPostingCompleteListener {
    void onPostSuccessfully(int socialNetworkID);

    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
