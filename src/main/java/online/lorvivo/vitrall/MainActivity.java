package online.lorvivo.vitrall;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

/**
 * Casca nativa (APK) da Vitrall sobre o Capacitor. As barras são TRANSPARENTES e o
 * WebView começa no topo real — o conteúdo cruza a status bar. Para que o CONTROLE
 * fique fora dela:
 *   • --app-topo  = altura das barras de sistema + cutout no topo, em px lógico;
 *   • --app-pe    = altura da barra de navegação embaixo, em px lógico;
 *   • teclado via padding-bottom da view que contém o WebView.
 * Teclado tem prioridade (ime>0 → app-pe=0).
 *
 * <p>Identidade nativa ({@link Nativo}, JS: {@code VitrallNativo.topo()}).
 */
public class MainActivity extends BridgeActivity {

    /**
     * Volatile because the listener writes these on the UI thread, while WebView calls the
     * JavascriptInterface getters on its own background thread.
     */
    private volatile int topo = 0;
    private volatile int pe = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Vamos desenhar ATRÁS das barras de sistema.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Permite desenhar também na área do recorte (notch).
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        WindowInsetsControllerCompat barras =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // false selects light icons, readable over dark content.
        barras.setAppearanceLightStatusBars(false);
        barras.setAppearanceLightNavigationBars(false);

        final WebView webView = getBridge().getWebView();
        webView.addJavascriptInterface(new Nativo(), "VitrallNativo");

        // The listener goes on the WebView's parent, so this padding moves the WebView as a whole.
        final View raiz = (View) webView.getParent();
        ViewCompat.setOnApplyWindowInsetsListener(raiz, (v, windowInsets) -> {
            float densidade = getResources().getDisplayMetrics().density;
            androidx.core.graphics.Insets sb =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            int ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;

            // Insets arrive in device pixels and CSS wants logical pixels: a 96 px top inset at
            // density 3.0 gives 32px.
            topo = Math.round(sb.top / densidade);
            // With the keyboard open, the keyboard padding already lifts the content, so the
            // bottom bar height is reported as 0.
            pe = (ime > 0) ? 0 : Math.round(sb.bottom / densidade);

            // Top padding stays 0 so the page draws under the status bar. Only the sides and the
            // keyboard are padded.
            v.setPadding(sb.left, 0, sb.right, ime);
            webView.evaluateJavascript(
                    "document.documentElement.style.setProperty('--app-topo','" + topo + "px');"
                            + "document.documentElement.style.setProperty('--app-pe','" + pe + "px');",
                    null);
            // Consome: não vaza pro WebView (padding manual acima).
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private class Nativo {
        @JavascriptInterface
        public int topo() {
            return topo;
        }

        @JavascriptInterface
        public int pe() {
            return pe;
        }
    }
}
