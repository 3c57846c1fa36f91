/*
 * A kiosk WebView with JavaScript, DOM storage and all cookies enabled, and its own page and
 * chrome clients. loadUrl tags each URL with a platform parameter and remembers it. clearAndReload
 * then wipes the browser data and reopens that URL. setLocale writes into localStorage only when
 * the locale differs from webLocale.
 */
package unnamed

import android.net.Uri
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import com.norvanix.kiosk.app.KioskActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class KioskWebView(kioskActivity: KioskActivity) : WebView(kioskActivity, null as AttributeSet?) {
    val webLocale: MutableStateFlow<String?> = MutableStateFlow(null)
    var handleIntent: (Any?) -> Any? = DefaultAction(9.toByte())
    var urlPending = false
    lateinit var uriWithPlatformParam: Uri
    var clientState: ShellRunner? = null

    init {
        val settings: WebSettings = this.getSettings()
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        this.setWebViewClient(KioskWebViewClient(this))
        this.setWebChromeClient(KioskWebChromeClient(this))
    }

    fun clearAndReload() {
        this.clearCache(true)
        this.clearHistory()
        this.clearFormData()
        CookieManager.getInstance().removeAllCookies(null as ValueCallback<Boolean?>?)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
        // This calls super directly because the stored URI already has the platform parameter, and
        // loadUrl would add it again. It throws if loadUrl has never run, since
        // uriWithPlatformParam is lateinit.
        super.loadUrl(this.uriWithPlatformParam.toString())
    }

    suspend fun setLocale(locale: String?) {
        // On a state flow, first() returns the current value without waiting.
        if (this.webLocale.first() != locale) {
            // Quoted as a JSON string literal so the locale cannot break out of the script
            this.evaluateJavascript("localStorage.setItem(\"locale\"," + JSONObject.quote(locale.toString()) + ");") { }
        }
    }

    override fun loadUrl(url: String) {
        val uriBuilder: Uri.Builder = Uri.parse(url).buildUpon()
        // A URL whose query is a=1 becomes ...?a=1&platform=android.
        val uri: Uri = uriBuilder.appendQueryParameter("platform", "android").build()
        this.uriWithPlatformParam = uri
        this.urlPending = false
        super.loadUrl(uri.toString())
    }
}
