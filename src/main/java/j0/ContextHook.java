/*
 * Keeps the application as soon as its base context is attached.
 */
package j0;

import android.app.Application;

public class ContextHook {
    static Application application;

    public static void attach(Application app) {
        application = app;
    }
}
