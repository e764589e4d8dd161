// Stand-in for com.sromku.simple.fb.Permission (Simple Facebook library): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL("email"),
    USER_BIRTHDAY("user_birthday"),
    USER_PHOTOS("user_photos"),
    PUBLISH_ACTION("publish_actions");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
