/*
 * Starts the app's MainActivity under Robolectric, opens Cordova's native bridge the way
 * cordova.js does, and calls the BdMapLocation plugin through it, reading each answer from the
 * bridge's message queue. start must run before each test, since exec and retrieveJsMessages both
 * need the secret it gets. Tests grant permissions and plant a last known fix in the shadowed
 * LocationManager, which the stubbed LocationClient reads and answers from at once, so an answer
 * can already be there when call returns. call gives each call a new callback id, and answer picks
 * out the message for the latest one.
 */
package com.dorralor;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.dorralor.office.MainActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Objects;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Runs the plugin's jobs from the app's start, as a page calls them through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
public class BdMapLocationTest {
    /**
     * Kept in the order the plugin asks for them, since the permission test compares the arrays
     * element by element.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE};
    /**
     * Whole seconds, since the stub formats the fix time to the second and the first test parses
     * it back to compare milliseconds.
     */
    private static final long FIX_TIME = 1765500000000L;
    /**
     * Answers read as S or F, then Cordova's keep-callback flag, then its status (1 for OK, 9 for
     * error), then the payload; answer has already removed the callback id. Code 62 is the stub's
     * TypeCriteriaException.
     */
    private static final String NO_LOCATION_SOURCE = "F09 {\"code\":62}";
    private static final String PERMISSION_FAILED = "F09 {\"code\":999,\"message\":\"权限请求失败\"}";

    private MainActivity activity;
    private ExposedJsApi bridge;
    private int secret;
    private int calls;
    /**
     * Every message text pulled from the bridge so far; the queue hands each message out only
     * once, so answer rescans this instead.
     */
    private final StringBuilder received = new StringBuilder();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // CordovaActivity gives its web view the id 100.
        WebView webView = activity.findViewById(100);
        String[] bridgeSecret = new String[1];
        // cordova.js's first prompt, which enables the bridge and gets its secret
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "",
                "gap_init:0", new JsPromptResult(result -> bridgeSecret[0] = ((JsPromptResult) result).getStringResult()));
        secret = Integer.parseInt(bridgeSecret[0]);
        // The object registered for cordova.js; the tests call exec and retrieveJsMessages on it
        // directly instead of from JavaScript.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    @Test
    public void signInAnswersTheFixWithTheAskedForExtras() throws Exception {
        grantPermissions();
        giveFix(LocationManager.GPS_PROVIDER);
        String answer = call("signIn", "[{\"address\":true,\"direction\":true,\"needLocationPoiList\":true}]");
        System.out.println("signIn answered: " + answer);
        assertTrue(answer, answer.startsWith("S01 "));
        JSONObject fix = new JSONObject(answer.substring(4));
        // Parsed in the default time zone, as the stub formats it, so the round trip gives back
        // FIX_TIME.
        assertEquals(FIX_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fix.getString("time")).getTime());
        assertEquals(61, fix.getInt("locType"));
        assertFalse(fix.getString("locTypeDescription").isEmpty());
        assertEquals(39.9, fix.getDouble("latitude"), 0);
        assertEquals(116.4, fix.getDouble("longitude"), 0);
        assertEquals(90, fix.getDouble("direction"), 0);
        assertEquals(0, fix.getJSONArray("poiList").length());
        assertFalse("no server gives an address", fix.has("address"));
        // Five base keys plus direction and poiList; the stub gives no address, so that key stays
        // out although it was asked for.
        assertEquals(7, fix.length());
    }

    @Test
    public void signInAnswersTheErrorWithoutAFixFromTheModesProvider() throws Exception {
        grantPermissions();
        assertEquals(NO_LOCATION_SOURCE, call("signIn", "[]"));
        // Only the network provider gets a fix, so each later answer shows which provider the mode
        // made the stub read.
        giveFix(LocationManager.NETWORK_PROVIDER);
        assertTrue(call("signIn", "[{\"locationMode\":\"battery_saving\"}]").contains("\"locType\":161"));
        // Both Device_Sensors and high accuracy make the stub read the GPS provider, which has no
        // fix here.
        assertEquals(NO_LOCATION_SOURCE, call("signIn", "[{\"locationMode\":\"DEVICE_SENSORS\"}]"));
    }

    @Test
    public void signInAnswersAnErrorWhenTheSdkGivesNoLocation() throws Exception {
        assertNull(call("signIn", "[]")); // waits for permissions, with its listener registered
        // The plugin is reached through CordovaActivity's private appView field, then its listener
        // field, so a null location can be delivered by hand.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        Object plugin = ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("BdMapLocation");
        Field listener = BdMapLocation.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((BDAbstractLocationListener) listener.get(plugin)).onReceiveLocation(null);
        assertEquals("F09 {\"code\":-1}", answer());
    }

    @Test
    public void signInWithoutOptionsAnswersNoExtrasAfterACallWithThem() throws Exception {
        grantPermissions();
        giveFix(LocationManager.GPS_PROVIDER);
        call("signIn", "[{\"address\":true,\"direction\":true}]");
        String answer = call("signIn", "[]");
        assertTrue(answer, answer.startsWith("S01 "));
        // Five keys only: the extras from the first call do not carry over to one without options.
        assertEquals(5, new JSONObject(answer.substring(4)).length());
    }

    @Test
    public void signInAsksForMissingPermissionsAndRunsOnceAllAreGranted() throws Exception {
        giveFix(LocationManager.GPS_PROVIDER);
        assertNull(call("signIn", "[]"));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Granted in the shadow too, so the permission state agrees with the results passed next.
        grantPermissions();
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(answer().contains("\"locType\":61"));
    }

    @Test
    public void signInFailsWhenAPermissionIsDenied() throws Exception {
        assertNull(call("signIn", "[]"));
        // A single denial among the three results fails the whole request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[] {PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(PERMISSION_FAILED, answer());
    }

    @Test
    public void signInFailsWhenAndroidCancelsItsPermissionRequest() throws Exception {
        assertNull(call("signIn", "[]"));
        // Android cancels a second request while the first is open, with empty results
        assertEquals(PERMISSION_FAILED, call("signIn", "[]"));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        grantPermissions();
        // Status 7 is Cordova's invalid action, and the s marks a string payload.
        assertEquals("F07 sInvalid action", call("signOut", "[]"));
    }

    @Test
    public void nonBooleanFlagFailsBeforeALocationIsAskedFor() throws Exception {
        grantPermissions();
        giveFix(LocationManager.GPS_PROVIDER);
        // Status 8 is Cordova's JSON error; the fix is already planted, so only the non-boolean
        // flag can cause it.
        assertEquals("F08 sJSON error", call("signIn", "[{\"address\":\"yes\"}]"));
    }

    private void grantPermissions() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Only the named provider gets the fix, so modes that read the other provider still find none.
     */
    private void giveFix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setBearing(90);
        fix.setTime(FIX_TIME);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
    }

    /** Sends a call as cordova.js does, and returns what came back for it. */
    private String call(String action, String args) throws Exception {
        // The pre-increment gives each call a fresh id: the first is BdMapLocation1. exec may
        // return queued messages, or null when there are none, which becomes an empty string
        // rather than the text null.
        received.append(Objects.toString(bridge.exec(secret, "BdMapLocation", action, "BdMapLocation" + ++calls, args), ""));
        return answer();
    }

    /** The first answer to the latest call, as "S01 {...}" or "F09 {...}", or null while there is none. */
    private String answer() throws Exception {
        // The false argument tells Cordova the request does not come from its online bridge.
        received.append(Objects.toString(bridge.retrieveJsMessages(secret, false), ""));
        // Spaces on both sides keep id 3 from matching inside id 30: " BdMapLocation3 " is not in
        // " BdMapLocation30 ".
        String tag = " BdMapLocation" + calls + " ";
        for (String rest = received.toString(); !rest.isEmpty(); ) {
            int space = rest.indexOf(' ');
            // Each message is framed as its length, a space, then its text: for "5 hello3 abc",
            // space is 1, end is 1 + 1 + 5 = 7, the message is "hello" and the rest is "3 abc".
            int end = space + 1 + Integer.parseInt(rest.substring(0, space));
            String message = rest.substring(space + 1, end);
            rest = rest.substring(end);
            if (message.contains(tag)) {
                // "F09 BdMapLocation2 {...}" becomes "F09 {...}", the form the constants use.
                return message.replace(tag, " ");
            }
        }
        // Nothing for the latest call yet, as while the plugin waits for permissions.
        return null;
    }
}
