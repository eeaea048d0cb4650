/*
 * Shows a web page in a WebView inside HomeScreen, taking the URL from the link argument. onAttach
 * keeps the activity. onCreateView reads the URL and takes over the activity's toolbar, hiding the
 * home layout and the toolbar's inner layout. onActivityCreated loads the page only when a network
 * is available and otherwise shows a snackbar.
 */
package app.inqueue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.network.NetworkUtils;
import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.HomeScreen;
import util.AppUtils;

public class WebReportFragment extends Fragment {


    protected Bundle arguments;
    protected Toolbar toolbar;
    private Context context;
    private WebView webView;

    private String url;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewreport, container, false);
        arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("link")) {
                url = arguments.getString("link");
            }
        }
        Log.i("link", url);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The attached activity must be a HomeScreen; its toolbar is reused instead of one from
        // this fragment's layout.
        toolbar = ((HomeScreen) context).toolBar;
        ((HomeScreen) context).hideHomeLayout();
        webView = view.findViewById(R.id.webView1);
        // The toolbar's child with id layout stays hidden while this page is shown.
        View layout = toolbar.findViewById(R.id.layout);
        layout.setVisibility(View.GONE);

    }


    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        loadWebPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        if (NetworkUtils.isNetworkAvailable(context)) {

            webView.setWebChromeClient(new ProgressChromeClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript is turned on for the loaded page.
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(url);

        } else {
            AppUtils.showNetworkErrorSnackbar(context);
        }
    }

    /**
     * Forwards progress updates to the base WebChromeClient without further handling.
     */
    private class ProgressChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }
}
