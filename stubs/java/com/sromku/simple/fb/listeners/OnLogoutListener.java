// Stand-in for com.sromku.simple.fb.listeners.OnLogoutListener (Simple Facebook library).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
