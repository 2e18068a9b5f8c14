/*
 * Exercises the WebChromeClient that MainActivity installs on its WebView: the file chooser in its
 * current and legacy forms, the permission requests it makes first, progress and console hooks,
 * pop-up windows and web permission requests. Chooser tests take the intent the activity started
 * for a result, send a result back with receiveResult, and inspect what the page callback
 * received. Granted or denied permissions decide whether the chooser opens at all and whether it
 * offers the camera.
 */
package ellevex.android.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import ellevex.android.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class FileChoosingWebChromeClientTest {
    private MainActivity activity;
    private WebView web;
    private WebChromeClient chrome;
    /**
     * Stays null until a callback runs. After that, element 0 holds the value passed, even a null
     * one, so assertNull(received[0]) proves the callback ran with null; had it never run, the
     * array access would throw.
     */
    private Object[] received;

    private final ValueCallback<Uri[]> callback = value -> received = new Object[] {value};
    /**
     * Fixed chooser parameters: single-file open mode, images only, no capture. createIntent
     * returns an image GET_CONTENT intent.
     */
    private final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.webView;
        chrome = shadowOf(web).getWebChromeClient();
    }

    /**
     * Fails unless the next activity started for a result is a system chooser. If nothing was
     * started, reading its intent throws.
     */
    private ShadowActivity.IntentForResult chooser() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started;
    }

    private Intent camera(ShadowActivity.IntentForResult started) {
        // The camera intent is expected as the first of the chooser's initial intents. Null means
        // the chooser offers no extra intents, as when the camera permission was denied.
        Object[] initial = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        return initial == null ? null : (Intent) initial[0];
    }

    /**
     * Robolectric shows a permission request as an activity started for a result. The request code
     * must be the one the client uses for that permission. The reply reports that single
     * permission as denied.
     */
    private void answer(int requestCode, String permission) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PERMISSION_DENIED}));
    }

    /** The device's WebView provider, which Robolectric lacks: only its file chooser result parsing. */
    private static void installWebViewProvider() throws Exception {
        // Neither proxy implements any real method. The Statics proxy reads every call's arguments
        // as (resultCode, intent): RESULT_OK with a non-null intent gives a one-element array
        // holding the intent's data, anything else gives null. The provider proxy returns Statics
        // from getStatics and null from every other call. Storing it in WebViewFactory's static
        // field lets WebView helpers that ask the factory provider, such as file-chooser result
        // parsing, reach these proxies.
        ClassLoader loader = WebView.class.getClassLoader();
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider$Statics")},
                (p, m, a) -> (int) a[0] == Activity.RESULT_OK && a[1] != null ? new Uri[] {((Intent) a[1]).getData()} : null);
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {Class.forName("android.webkit.WebViewFactoryProvider")},
                (p, m, a) -> m.getName().equals("getStatics") ? statics : null);
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", provider);
    }

    @Test
    public void pickedFileReachesThePage() throws Exception {
        installWebViewProvider();
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        // With both permissions already granted, the client takes the callback, returns true and
        // opens the chooser directly.
        assertTrue(chrome.onShowFileChooser(web, callback, params));
        ShadowActivity.IntentForResult started = chooser();
        // Image capture is offered next to the picker.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera(started).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The picked content URI comes back in the result intent's data and reaches the page
        // through the installed provider's parsing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, (Uri[]) received[0]);
    }

    @Test
    public void cameraPhotoOrCancelReachesThePage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        chrome.onShowFileChooser(web, callback, params);
        ShadowActivity.IntentForResult started = chooser();
        // Writing bytes to the camera's output file makes the photo exist. A RESULT_OK with no
        // data then counts as a camera result, and the page receives a URI under the media
        // authority.
        Uri output = camera(started).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[] {1, 2, 3});
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("media", ((Uri[]) received[0])[0].getAuthority());

        // a cancelled choice adds no image to the media store
        chrome.onShowFileChooser(web, callback, params);
        shadowOf(activity).receiveResult(chooser().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
        // Exactly one media-store insert: the photo's. The cancelled choice added none.
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void deniedStorageAnswersNothingAndDeniedCameraLeavesItOut() {
        chrome.onShowFileChooser(web, callback, params);
        // Denying storage answers the page with null and opens no chooser.
        answer(111, WRITE_EXTERNAL_STORAGE);
        assertNull(received[0]);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(web, callback, params);
        // With storage granted and the camera denied, the chooser still opens but offers no camera
        // intent.
        answer(777, CAMERA);
        assertNull(camera(chooser()));
    }

    @Test
    public void legacyChooserReturnsThePickedFile() {
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The legacy chooser passes a single Uri to its callback, not an array.
        chrome.openFileChooser(value -> received = new Object[] {value}, "image/*", null);
        ShadowActivity.IntentForResult started = chooser();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received[0]);
        chrome.openFileChooser(value -> received = new Object[] {value}, "image/*", null);
        // A cancelled result gives null even though its intent carries data.
        shadowOf(activity).receiveResult(chooser().intent, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertNull(received[0]);
    }

    @Test
    public void progressAndConsoleLines() {
        // A progress below 100 marks the activity as loading; reaching 100 clears it.
        chrome.onProgressChanged(web, 60);
        assertTrue(activity.isLoading());
        chrome.onProgressChanged(web, 100);
        assertFalse(activity.isLoading());
        // Both messages are consumed, whatever their text.
        assertTrue(chrome.onConsoleMessage(new ConsoleMessage("session id 7", "page.js", 1, ConsoleMessage.MessageLevel.LOG)));
        assertTrue(chrome.onConsoleMessage(new ConsoleMessage("ready", "page.js", 2, ConsoleMessage.MessageLevel.LOG)));
    }

    @Test
    public void popUpWindowOpensOutside() {
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // A browser that handles https VIEW intents is registered so the pop-up's URL has
        // somewhere to go.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The transport travels inside a Message, as the WebView delivers it. The client must put
        // a new WebView into it and return true.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        WebView popUp = transport.getWebView();
        // The pop-up's first page start is sent to an outside activity instead of loading, and the
        // pop-up WebView is then destroyed.
        shadowOf(popUp).getWebViewClient().onPageStarted(popUp, "https://promo.example/offer", null);
        assertEquals("https://promo.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(popUp).wasDestroyCalled());
    }

    @Test
    public void webPermissionsAreGrantedToLocalFilesOnly() {
        // A local file origin is granted the video capture it asks for; a web origin is denied.
        assertEquals(Boolean.TRUE, request("file:///"));
        assertEquals(Boolean.FALSE, request("https://site.example/"));
    }

    private Boolean request(String origin) {
        // Stays null if the client neither grants nor denies.
        Boolean[] granted = {null};
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = true; }
            public void deny() { granted[0] = false; }
        });
        return granted[0];
    }
}
