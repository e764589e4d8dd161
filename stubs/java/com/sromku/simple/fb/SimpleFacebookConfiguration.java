// Stand-in for com.sromku.simple.fb.SimpleFacebookConfiguration (Simple Facebook library): holds the
// permissions a login asks for.
package com.sromku.simple.fb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebookConfiguration {
    final List<Permission> permissions;

    private SimpleFacebookConfiguration(List<Permission> permissions) {
        this.permissions = permissions;
    }

    /**
     * Only permissions can be set, while the library's builder also takes the app id and
     * namespace.
     */
    public static class Builder {
        private final List<Permission> permissions = new ArrayList<Permission>();

        public Builder setPermissions(Permission[] permissions) {
            this.permissions.clear();
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(new ArrayList<Permission>(permissions));
        }
    }
}
