// Stand-in for the Emarsys SDK's configuration and its Builder (an AAR, not on a Maven class path):
// keeps the application and application code.
package com.emarsys.config;

import android.app.Application;

public final class EmarsysConfig {

    private final Application application;
    private final String applicationCode;

    EmarsysConfig(Application application, String applicationCode) {
        this.application = application;
        this.applicationCode = applicationCode;
    }

    public Application getApplication() {
        return application;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public static final class Builder {

        private Application application;
        private String applicationCode;

        public Builder application(Application app) {
            application = app;
            return this;
        }

        /** The contact field the push servers match contacts by. */
        public Builder contactFieldId(int fieldId) {
            // The field id is dropped, unlike the Emarsys builder, which keeps it in the config.
            return this;
        }

        public Builder mobileEngageApplicationCode(String code) {
            applicationCode = code;
            return this;
        }

        public EmarsysConfig build() {
            return new EmarsysConfig(application, applicationCode);
        }
    }
}
