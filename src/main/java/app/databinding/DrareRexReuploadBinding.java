/*
 * Binds the views of fragment_credit_confirmation_reupload under a RelativeLayout root: the amount
 * entry, the collection-type list, the header, the proof image and the submit button. Callers
 * either use inflate, which builds the tree and passes it to bind, or call bind on a tree that
 * already exists. bind finds all eight children before the private constructor runs, so each
 * public field is set once and none is null on a returned instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvotia.app.yms.R;

import androidx.viewbinding.ViewBindings;

/**
 * The fields are public and final, so callers read the views directly, and getRoot is the only way
 * to reach the root layout.
 */
public final class DrareRexReuploadBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout collectedAmountContainer;

  @NonNull
  public final EditText collectedAmountText;

  @NonNull
  public final FrameLayout collectionTypeContainer;

  @NonNull
  public final LinearLayout collectionTypeScrollView;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final FrameLayout proofContainer;

  @NonNull
  public final ImageView proofImage;

  @NonNull
  public final Button submitButton;

  private DrareRexReuploadBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout collectedAmountContainer, @NonNull EditText collectedAmountText,
      @NonNull FrameLayout collectionTypeContainer, @NonNull LinearLayout collectionTypeScrollView,
      @NonNull LinearLayout headerLayout, @NonNull FrameLayout proofContainer,
      @NonNull ImageView proofImage, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.collectedAmountContainer = collectedAmountContainer;
    this.collectedAmountText = collectedAmountText;
    this.collectionTypeContainer = collectionTypeContainer;
    this.collectionTypeScrollView = collectionTypeScrollView;
    this.headerLayout = headerLayout;
    this.proofContainer = proofContainer;
    this.proofImage = proofImage;
    this.submitButton = submitButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrareRexReuploadBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes yield no LayoutParams, so the container
    // that later adds the view has to supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrareRexReuploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with false gives the root matching LayoutParams without attaching it; a
    // true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_credit_confirmation_reupload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrareRexReuploadBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The lookups run in field order and stop at the first miss. If both the proof image and the
    // submit button are absent, only the proof image's id is reported.
    missingId: {
      id = R.id.collected_amount_credit_confirmation_reupload_fragment;
      // The declared type of each local must match the view in the layout, or the assignment
      // throws ClassCastException rather than taking the missing-view path.
      FrameLayout collectedAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectedAmountContainer == null) {
        break missingId;
      }

      id = R.id.collected_amount_txt_credit_confirmation_reupload_fragment;
      EditText collectedAmountText = ViewBindings.findChildViewById(rootView, id);
      if (collectedAmountText == null) {
        break missingId;
      }

      id = R.id.collection_type_credit_confirmation_reupload_fragment;
      FrameLayout collectionTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (collectionTypeContainer == null) {
        break missingId;
      }

      id = R.id.collection_type_scroll_view_credit_confirmation_reupload_fragment;
      LinearLayout collectionTypeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (collectionTypeScrollView == null) {
        break missingId;
      }

      id = R.id.header_credit_confirmation_reupload_fragment;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.proof_credit_confirmation_reupload_fragment;
      FrameLayout proofContainer = ViewBindings.findChildViewById(rootView, id);
      if (proofContainer == null) {
        break missingId;
      }

      id = R.id.proof_image_credit_confirmation_reupload_fragment;
      ImageView proofImage = ViewBindings.findChildViewById(rootView, id);
      if (proofImage == null) {
        break missingId;
      }

      id = R.id.submit_btn_credit_confirmation_reupload_fragment;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new DrareRexReuploadBinding((RelativeLayout) rootView,
          collectedAmountContainer, collectedAmountText, collectionTypeContainer,
          collectionTypeScrollView, headerLayout, proofContainer, proofImage, submitButton);
    }
    // getResourceName turns the failed id into a package:type/entry string, so the message names
    // the absent view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
