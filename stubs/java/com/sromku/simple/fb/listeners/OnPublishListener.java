// Stand-in for com.sromku.simple.fb.listeners.OnPublishListener (Simple Facebook library).
package com.sromku.simple.fb.listeners;

public interface OnPublishListener {
    void onComplete(String postId);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
