/*
 * Runs MainActivity under Robolectric at density 3.0 and checks three things: the window is drawn
 * edge to edge with transparent bars and light icons, dispatched insets become padding on the
 * WebView's parent plus CSS variables set through evaluated JavaScript, and a JavaScript interface
 * reports those same values. Each test gets a fresh activity from start(). The inset tests first
 * call dispatch to push a fixed set of insets through the view tree.
 */
package online.lorvivo.vitrall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity on the real Capacitor bridge at density 3.0 (xxhdpi). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class MainActivityTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // A device has a system WebView; Capacitor's bridge reads its version.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "120.0";
        // This must be set before buildActivity, so the shadow package is in place when setup()
        // creates the bridge.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge owns the WebView, and the tests use its parent as the root view that receives
        // insets and padding.
        webView = activity.getBridge().getWebView();
    }

    /** Dispatches insets in device px to the WebView's parent, as the system does. */
    private WindowInsetsCompat dispatch(int ime) {
        // Only ime varies between calls. The top inset is governed by the 96 px cutout, which
        // exceeds the 72 px status bar, and the bottom bar is 48 px.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(30, 72, 60, 48))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(0, 96, 0, 0))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, ime))
                .build();
        // Returns what the listener hands back, so a test can check whether the insets were
        // consumed.
        return ViewCompat.dispatchApplyWindowInsets((View) webView.getParent(), insets);
    }

    @Test
    public void startsEdgeToEdgeWithTransparentBarsAndLightIcons() {
        Window window = activity.getWindow();
        assertFalse(window.decorFitsSystemWindows());
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
        assertFalse(WindowCompat.getInsetsController(window, window.getDecorView())
                .isAppearanceLightStatusBars());
        assertFalse(WindowCompat.getInsetsController(window, window.getDecorView())
                .isAppearanceLightNavigationBars());
    }

    @Test
    public void handsInsetsToThePageInLogicalPx() {
        View raiz = (View) webView.getParent();
        // At density 3, the top is 96 / 3 = 32 and the bottom is 48 / 3 = 16.
        assertTrue(dispatch(0).isConsumed());
        assertEquals("document.documentElement.style.setProperty('--app-topo','32px');"
                        + "document.documentElement.style.setProperty('--app-pe','16px');",
                shadowOf(webView).getLastEvaluatedJavascript());
        // Only the side bars become padding, in device px. Top and bottom padding stay 0 because
        // the page handles those edges through the CSS variables.
        assertEquals("30,0,60,0", raiz.getPaddingLeft() + "," + raiz.getPaddingTop() + ","
                + raiz.getPaddingRight() + "," + raiz.getPaddingBottom());

        // Keyboard open: the padding lifts the page, and --app-pe drops to 0.
        dispatch(900);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .endsWith("setProperty('--app-pe','0px');"));
        // Bottom padding now equals the 900 px keyboard height, which also covers the 48 px bar,
        // so the bottom variable is 0.
        assertEquals(900, raiz.getPaddingBottom());
    }

    @Test
    public void answersTheLatestInsetsToJavaScript() throws Exception {
        dispatch(0);
        // Its methods are called by reflection, so each result arrives boxed and compares equal to
        // the Integer 32 or 16.
        Object nativo = shadowOf(webView).getJavascriptInterface("VitrallNativo");
        assertEquals(32, nativo.getClass().getMethod("topo").invoke(nativo));
        assertEquals(16, nativo.getClass().getMethod("pe").invoke(nativo));
    }
}
