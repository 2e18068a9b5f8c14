// Stand-in for the push/marketing SDK's configuration and its builder c_2, under the shrunk names the
// code uses (c.b.c.d_2): keeps the application and application code.
package c.b.c;

import android.app.Application;

public final class d_2 {

    private final Application application;
    private final String applicationCode;

    d_2(Application application, String applicationCode) {
        this.application = application;
        this.applicationCode = applicationCode;
    }

    public Application getApplication() {
        return application;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public static final class c_2 {

        private Application application;
        private String applicationCode;

        public c_2 a(Application app) {
            application = app;
            return this;
        }

        /** The contact field the push servers match contacts by. */
        public c_2 a(int fieldId) {
            return this;
        }

        public c_2 a(String code) {
            applicationCode = code;
            return this;
        }

        /** Builds the configuration. */
        public d_2 a() {
            return new d_2(application, applicationCode);
        }
    }
}
