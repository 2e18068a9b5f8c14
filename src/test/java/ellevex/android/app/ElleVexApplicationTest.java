/*
 * Checks what the manifest's application does when Robolectric creates it. It registers itself as
 * the AbstractApplication instance and configures Adjust, Emarsys and a default notification
 * channel. It also applies a stored front-end language to the default locale and to the resources.
 * The language test re-runs onCreate after writing the preference, then simulates a system locale
 * change to show that the choice is reapplied.
 */
package ellevex.android.app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import ellevex.android.R;
import ellevex.android.utils.AppSettings;

/** The manifest's application, as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class ElleVexApplicationTest {
    private final AbstractApplication app = (AbstractApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpServicesAndNotificationChannel() {
        assertSame(app, AbstractApplication.getInstance());
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.getConfig().getAppToken());
        Robolectric.buildActivity(Activity.class).setup();
        // Adjust is expected to be resumed only after an activity has gone through setup, so one
        // is created first.
        assertTrue(Adjust.isResumed());
        assertSame(app, com.emarsys.Emarsys.getConfig().getApplication());
        assertEquals("EMARSYS_APP_CODE", com.emarsys.Emarsys.getConfig().getApplicationCode());
        // The channel has the id "default", and its visible name is the app_name string.
        CharSequence channel = app.getSystemService(NotificationManager.class).getNotificationChannel("default").getName();
        assertEquals(app.getString(R.string.app_name), channel);
    }

    @Test
    public void storedLanguageIsAppliedAtStart() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("front_end_language", "de").commit();
        // Clearing the cached settings instance makes the second onCreate read the preference just
        // written.
        AppSettings.setInstance(null);
        app.onCreate();
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // needsLocaleUpdate returns false both for an empty language and for the language already
        // applied.
        assertFalse(app.needsLocaleUpdate("", app.getResources().getConfiguration()));
        assertFalse(app.needsLocaleUpdate("de", app.getResources().getConfiguration()));
        // Framework strings resolve in German as well, so the resource configuration changed and
        // not only Locale.getDefault.
        assertEquals("Abbrechen", app.getString(android.R.string.cancel));

        // a system change (here back to English) is followed by the chosen language again
        Resources resources = app.getResources();
        Configuration system = new Configuration(resources.getConfiguration());
        system.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(system, resources.getDisplayMetrics());
        // After an English configuration reaches onConfigurationChanged, the resources must end up
        // German again.
        app.onConfigurationChanged(system);
        assertEquals("Abbrechen", app.getString(android.R.string.cancel));
    }
}
