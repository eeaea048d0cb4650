/*
 * Hosts a web-based assessment in a WebView and turns its result into a backend update. On
 * creation the activity reads the stored login id and shows a language picker that cannot be
 * cancelled. Picking a language configures the WebView, registers JsBridge as AndroidEvent and
 * loads the module URL for that language. After each page load, a script is injected whose
 * listeners send the entered name and the score text back to JsBridge. A score of 80 or more
 * submits an Identified event through the view model, whose DataState stream drives the loading
 * dialog and toasts; when the page closes its window, the activity finishes, opening HomeScreen
 * first on a pass.
 */
package com.telvotia.app.yms.mvi.ui.mmfslrepomodule

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.telvotia.app.yms.screen.AppConfig
import com.telvotia.app.yms.screen.HomeScreen
import com.telvotia.app.yms.screen.NativeLib
import threading.ThreadUtils
import databinding.MmfslRepoBinding
import app.dialogs.CommonDialog
import app.dialogs.ProgressHud
import app.state.RepoModuleViewState
import app.state.UserEvent
import app.network.resource.DataState
import util.AppUtils
import util.PrefHelper
import viewmodel.MmfslRepoViewModel

class MmfslRepoModuleActivity : AppCompatActivity() {

    /**
     * Last raw score text from the page, kept only to drop repeated reports, which are compared
     * case-insensitively.
     */
    private var score: String? = null
    /**
     * Score with every % removed, so "85%" becomes "85"; onCloseWindow reads it again to decide
     * whether to open HomeScreen.
     */
    private var scorePercent: String? = null
    /**
     * Requires the login_id preference to be set before this screen opens, since onCreate asserts
     * it is non-null.
     */
    lateinit var loginId: String
    /**
     * Assigned in onCreate after showLanguageDialog, which works because JsBridge and chromeClient
     * only use it after a language is picked and a page has loaded.
     */
    lateinit var viewModel: MmfslRepoViewModel

    private lateinit var binding: MmfslRepoBinding
    private var languageDialog: CommonDialog? = null
    /**
     * Holds only the most recently shown progress dialog, which is the one toggleLoading
     * dismisses.
     */
    private var loadingDialog: ProgressHud? = null

    // Reports the entered name and the final score back through the AndroidEvent bridge
    private val jsInjectionScript = """
        javascript:(function(){
        function firstFunction(){
         window.addEventListener("keydown", function(event) {
        if(event.keyCode==13){
        if(document.getElementById("acc-5atfDagoP5E").value){
        AndroidEvent.onNameEntered(document.getElementById("acc-5atfDagoP5E").value)
        }
        }
         });
         }
        function secondFunction(){
         window.addEventListener("focusin", function() {
         if(document.getElementById("acc-5hwS7xiKc9R")){                       
            if(document.getElementById("acc-6e3czXVWAdc")){
            AndroidEvent.onCourseCompletion(document.getElementById("acc-6e3czXVWAdc").textContent)
            } else if(document.getElementById("acc-6aohEM9PfYo")){
            AndroidEvent.onCourseCompletion(document.getElementById("acc-6aohEM9PfYo").textContent)
            }
        }
         });
         }

        firstFunction();
        secondFunction();
        })()
    """

    /**
     * The screen can only be left when the page closes its window, which
     * chromeClient.onCloseWindow handles.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MmfslRepoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id")!!
        showLanguageDialog()

        viewModel = ViewModelProvider(this).get(MmfslRepoViewModel::class.java)
        observeViewModel()
    }

    // Receives callbacks from the injected page script
    private inner class JsBridge {
        @JavascriptInterface
        fun onCourseCompletion(scoreValue: String) {
            // Bridge methods are called off the main thread, so the work is posted to the main
            // thread before it touches fields, views or the view model.
            ThreadUtils.runOnMainThread {
                // Ignore repeated reports of the same score
                if (score == null || !score.equals(scoreValue, ignoreCase = true)) {
                    score = scoreValue
                    scorePercent = score
                    scorePercent = scorePercent?.replace("%", "")

                    // For "85%", scorePercent is "85", and 85.0 ≥ 80 with no query pending, so
                    // submitUpdate runs; "72%" shows the retake toast instead. The focusin
                    // listener fires on every focus change, so the same score often arrives many
                    // times and is dropped by the check above.
                    if (scorePercent != null) {
                        if (scorePercent!!.toDouble() >= 80.0 && !viewModel.isQueryInProgress()) {
                            submitUpdate()
                        } else {
                            AppUtils.showToastText(this@MmfslRepoModuleActivity, "Please Retake the Assessment.")
                        }
                    }
                }
            }
        }

        @JavascriptInterface
        fun onNameEntered(name: String) {
            ThreadUtils.runOnMainThread {
                val userInputName = name
                // Saved to preferences because submitUpdate reads the name back from there; it is
                // overwritten on each Enter press while the field is non-empty.
                PrefHelper.putStringPref(AppConfig.getInstance(), "mmfsl_repo_module_user_name", userInputName)
                try {
                    // When nothing has focus, a new View stands in so there is still a view to
                    // take a window token from.
                    val view = currentFocus ?: View(this@MmfslRepoModuleActivity)
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showLanguageDialog() {
        val languageList = mutableListOf<String>().apply {
            add("English")
            add("Hindi")
            add("Kannada")
            add("Malayalam")
            add("Tamil")
            add("Telugu")
        }

        // The selected index becomes the second argument of getMmfslRepoModuleUrl, so reordering
        // languageList changes which URL each label loads.
        languageDialog = CommonDialog(this, CommonDialog.DialogType.MMFSL_SELECT_LANGUAGE, languageList, object : CommonDialog.OnLanguageListener {
            override fun onLanguageSelected(position: Int) {
                languageDialog!!.dismiss()
                with(binding.webView) {
                    setClickable(true)
                    settings.javaScriptCanOpenWindowsAutomatically = true
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.allowContentAccess = true
                    settings.allowFileAccess = true
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                    webChromeClient = chromeClient
                    webViewClient = pageClient
                    // This name must match the object the injected script calls.
                    addJavascriptInterface(JsBridge(), "AndroidEvent")
                    loadUrl(NativeLib.getMmfslRepoModuleUrl(1, position))
                }
            }
        })
        // Not cancelable because the WebView is only configured and loaded from the selection
        // callback, so dismissing without a choice would leave it empty.
        languageDialog!!.setCancelable(false)
        languageDialog!!.show()
    }

    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onCloseWindow(window: WebView?) {
            super.onCloseWindow(window)
            ThreadUtils.runOnMainThread {
                // With a stored score of 80 or more and no pending query, HomeScreen is started
                // before finishing; otherwise, including when no score was ever reported, the
                // activity just finishes.
                scorePercent?.let {
                    if (it.toDouble() >= 80.0 && !viewModel.isQueryInProgress()) {
                        startActivity(Intent(this@MmfslRepoModuleActivity, HomeScreen::class.java))
                    }
                    finish()
                }
                finish()
            }
        }
    }

    private val pageClient: WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Injects the listener script after every finished load, because each new document
            // starts without those listeners.
            view?.loadUrl(jsInjectionScript)
        }
    }

    private fun observeViewModel() {
        viewModel.getDataState().observe(this) { state -> handleUiState(state) }
    }

    private fun handleUiState(state: DataState<RepoModuleViewState>?) {
        if (state == null) return

        toggleLoading(state.isLoading)

        // A message clears the in-progress flag, so a later passing score can submit again.
        state.message?.getContentIfNotHandled()?.let {
            AppUtils.showToastText(this, it)
            viewModel.setQueryInProgress(false)
        }

        // Data sets the flag to the state's own value and shows a toast on success, using a
        // default text when updateMessage is null.
        state.data?.getContentIfNotHandled()?.let { viewState ->
            viewModel.setQueryInProgress(viewState.isQueryInProgress)
            if (viewState.updateStatus) {
                AppUtils.showToastText(this, viewState.updateMessage ?: "Updated successfully")
            }
        }
    }

    private fun toggleLoading(show: Boolean) {
        if (show) {
            // Each call creates a new dialog and replaces the stored reference.
            loadingDialog = ProgressHud.show(this, "", true, false)
        } else {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        }
    }

    private fun submitUpdate() {
        // Set before the event is sent, so a later score report sees a query in progress and does
        // not submit a second time.
        viewModel.setQueryInProgress(true)
        val loginId = loginId
        // This can be null if the user never pressed Enter in the name field.
        val name = PrefHelper.getStringPref(AppConfig.getInstance(), "mmfsl_repo_module_user_name")
        viewModel.onEvent(
                UserEvent.Identified(loginId, name)
        )
    }
}
