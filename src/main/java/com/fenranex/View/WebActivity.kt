/*
 * Opens the bill payment page in a WebView built in code and records how the payment ended.
 * onCreate configures the WebView and its client. Only when paymentInfoObj is set does it call
 * payTheBillInPortmone, which builds the gateway URL from shared payment fields and swaps the
 * content view to the WebView. The gateway's success and failure redirects point to the app's own
 * scheme, so they fail to load. onReceivedError turns them into portmoneStatus and closes the
 * screen, while other links of that scheme go to the system as ACTION_VIEW intents.
 */
package com.fenranex.View

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenranex.Model.PaymentInfoObj
import com.fenranex.Model.PortmoneStatus
import com.fenranex.Model.login
import com.fenranex.Model.paymentAmount
import com.fenranex.Model.paymentInfoObj
import com.fenranex.Model.portmoneStatus
import com.fenranex.Model.shopOrderNumber
import com.fenranex.Processing.PortmoneSuccess
import com.fenranex.R
import java.net.URLEncoder

class WebActivity : AppCompatActivity() {
    private var mWebView:WebView?=null // Переменная WebView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Инициализация и загрузка разметки
        setContentView(R.layout.activity_web)
        // Создание экземпляра класса WebView программно
        mWebView = WebView(this)
        // Привязка объекта WebViewClient к созданному экземпляру класса WebView
        mWebView!!.setWebViewClient(WebViewClient())
        mWebView!!.setWebChromeClient(WebChromeClient())
        //Настройка WebView для работы с JavaScript
        mWebView!!.getSettings().setJavaScriptEnabled(true)
        // Together with the automatic-window setting below, this lets the page's scripts ask for
        // new windows.
        mWebView!!.getSettings().setSupportMultipleWindows(true)
        mWebView!!.getSettings().setAllowContentAccess(true)
        mWebView!!.getSettings().setUseWideViewPort(true)
        mWebView!!.getSettings().setAllowFileAccess(true)
        mWebView!!.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Hands the app's own fenranex:// links on; the payment result redirects load here and fail,
        // so that onReceivedError records them
        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {

                return if (url.startsWith("fenranex://") && url != "fenranex://success" && url != "fenranex://failure")
                {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    view.context.startActivity(intent)
                    true
                } else {
                    // Do nothing.
                    false
                }
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // On success, PortmoneSuccess always runs. The status is set to SUCCESS only if
                // paymentInfoObj is still present, but the screen closes either way.
                if(failingUrl=="fenranex://success"){
                    PortmoneSuccess()
                    if(paymentInfoObj!=null) {
                        paySuccess(paymentInfoObj!!.payeeId)
                        portmoneStatus=PortmoneStatus.SUCCESS
                    }
                    finish()
                }
                else
                    if(failingUrl=="fenranex://failure"){
                        portmoneStatus=PortmoneStatus.FAILURE
                        finish()
                    }
            }
        }

        mWebView!!.setWebViewClient(webViewClient);

        // Without payment info nothing is loaded, and the activity_web layout stays on screen.
        if(paymentInfoObj!=null) {
            payTheBillInPortmone()
        }
    }
    fun payTheBillInPortmone(){
        // The email parameter is added only when login contains "@"; otherwise it is an empty
        // suffix.
        val email:String=if(login.contains("@")) "&email_address="+login else  ""
        // Throws if paymentInfoObj is null, which is why onCreate checks it before calling.
        val paymentInfo:PaymentInfoObj= paymentInfoObj!!
        val description=paymentInfo.description
        // Only description is URL-encoded; payeeId, paymentAmount and shopOrderNumber go in as
        // their plain string forms.
        val paymentUrl="https://www.portmone.com.ua/gateway/" +
                "?payee_id=${paymentInfo.payeeId}" +
                "&bill_amount=$paymentAmount" +
                "&shop_order_number="+ shopOrderNumber+
                "&description="+URLEncoder.encode(description, "UTF-8")+
                "&success_url=fenranex://success"+
                "&failure_url=fenranex://failure"+
                "&lang=uk"+
                email
        mWebView!!.loadUrl(paymentUrl)
        // The WebView was never attached before this point, so it replaces the whole activity_web
        // layout.
        setContentView(mWebView!!)
    }
    private fun paySuccess(payeeId:Int?){
        Toast.makeText(this, "paySuccess", Toast.LENGTH_LONG).show()
    }
    /**
     * Uses the default locale. For example, format(12.5, 2) gives "12.50", or "12,50" in locales
     * that use a decimal comma.
     */
    private fun format(d: Double, p: Int): String? {
        return String.format("%." + p + "f", d)
    }
}
