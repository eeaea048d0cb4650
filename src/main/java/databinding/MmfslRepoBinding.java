/*
 * Holds the views of one inflated activity_mmfsl_repo_module layout. Both inflate overloads create
 * the view tree and pass its root to bind. bind looks up the webView1 child and throws if it is
 * absent, so a constructed binding never holds a null WebView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telvotia.app.yms.R;

/**
 * View binding for R.layout.activity_mmfsl_repo_module: a RelativeLayout root holding the course
 * WebView.
 */
public final class MmfslRepoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webView;

  private MmfslRepoBinding(@NonNull RelativeLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MmfslRepoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MmfslRepoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by hand below, so bind always gets the layout's
    // own root and not the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_mmfsl_repo_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MmfslRepoBinding bind(@NonNull View rootView) {
    int id = R.id.webView1;
    WebView webView = ViewBindings.findChildViewById(rootView, id);
    if (webView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the layout's root to be a RelativeLayout; any other root type throws
    // ClassCastException here.
    return new MmfslRepoBinding((RelativeLayout) rootView, webView);
  }
}
