/*
 * Binds the credit confirmation details layout to typed view fields. inflate inflates the layout,
 * optionally adds it to a parent, and hands the root to bind. bind looks up each required child by
 * id and either builds the binding or throws naming the first id it could not find. Callers read
 * the views through the public fields and place getRoot() on screen.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telvotia.app.yms.R;

/**
 * View binding for R.layout.fragment_credit_confirmation_details. The root must be a
 * RelativeLayout, and all ten child views are required.
 */
public final class DrareRexDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView clientNameText;

  @NonNull
  public final TextView collectedText;

  @NonNull
  public final TextView collectionTypeText;

  @NonNull
  public final TextView contractNoText;

  @NonNull
  public final TextView creditStatusText;

  @NonNull
  public final TextView regNoText;

  @NonNull
  public final Button reuploadButton;

  @NonNull
  public final TextView toBeCollectedText;

  @NonNull
  public final TextView viewImageText;

  @NonNull
  public final TextView ymsIdText;

  /**
   * Private, so bind is the only way to get an instance; every field is therefore non-null once a
   * binding exists.
   */
  private DrareRexDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView clientNameText, @NonNull TextView collectedText,
      @NonNull TextView collectionTypeText, @NonNull TextView contractNoText,
      @NonNull TextView creditStatusText, @NonNull TextView regNoText,
      @NonNull Button reuploadButton, @NonNull TextView toBeCollectedText,
      @NonNull TextView viewImageText, @NonNull TextView ymsIdText) {
    this.rootView = rootView;
    this.clientNameText = clientNameText;
    this.collectedText = collectedText;
    this.collectionTypeText = collectionTypeText;
    this.contractNoText = contractNoText;
    this.creditStatusText = creditStatusText;
    this.regNoText = regNoText;
    this.reuploadButton = reuploadButton;
    this.toBeCollectedText = toBeCollectedText;
    this.viewImageText = viewImageText;
    this.ymsIdText = ymsIdText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrareRexDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes have no parent to apply to until
    // the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrareRexDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; the parent is only used for layout params. When
    // attachToParent is true, parent must not be null, because it is added to directly.
    View root = inflater.inflate(R.layout.fragment_credit_confirmation_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrareRexDetailsBinding bind(@NonNull View rootView) {
    // The first missing view, in this order, is the one reported.
    int id;
    // Each lookup sets id before searching, so when a break leaves this block, id holds the id
    // that was not found. For example, if the collected text view is absent, the search stops
    // there and that id is the one reported.
    missingId: {
      id = R.id.client_name_txt_credit_confirmation_details_fragment;
      TextView clientNameText = ViewBindings.findChildViewById(rootView, id);
      if (clientNameText == null) {
        break missingId;
      }

      id = R.id.collected_txt_credit_confirmation_details_fragment;
      TextView collectedText = ViewBindings.findChildViewById(rootView, id);
      if (collectedText == null) {
        break missingId;
      }

      id = R.id.collection_type_txt_credit_confirmation_details_fragment;
      TextView collectionTypeText = ViewBindings.findChildViewById(rootView, id);
      if (collectionTypeText == null) {
        break missingId;
      }

      id = R.id.contract_no_txt_credit_confirmation_details_fragment;
      TextView contractNoText = ViewBindings.findChildViewById(rootView, id);
      if (contractNoText == null) {
        break missingId;
      }

      id = R.id.credit_status_txt_credit_confirmation_details_fragment;
      TextView creditStatusText = ViewBindings.findChildViewById(rootView, id);
      if (creditStatusText == null) {
        break missingId;
      }

      id = R.id.reg_no_txt_credit_confirmation_details_fragment;
      TextView regNoText = ViewBindings.findChildViewById(rootView, id);
      if (regNoText == null) {
        break missingId;
      }

      id = R.id.reupload_btn_credit_confirmation_details_fragment;
      Button reuploadButton = ViewBindings.findChildViewById(rootView, id);
      if (reuploadButton == null) {
        break missingId;
      }

      id = R.id.to_be_collected_txt_credit_confirmation_details_fragment;
      TextView toBeCollectedText = ViewBindings.findChildViewById(rootView, id);
      if (toBeCollectedText == null) {
        break missingId;
      }

      id = R.id.view_image_txt_credit_confirmation_details_fragment;
      TextView viewImageText = ViewBindings.findChildViewById(rootView, id);
      if (viewImageText == null) {
        break missingId;
      }

      id = R.id.yms_id_txt_credit_confirmation_details_fragment;
      TextView ymsIdText = ViewBindings.findChildViewById(rootView, id);
      if (ymsIdText == null) {
        break missingId;
      }

      // The root is cast here, so a root of another type fails with ClassCastException rather than
      // the missing-view error.
      return new DrareRexDetailsBinding((RelativeLayout) rootView, clientNameText, collectedText,
          collectionTypeText, contractNoText, creditStatusText, regNoText, reuploadButton,
          toBeCollectedText, viewImageText, ymsIdText);
    }
    // getResourceName gives the full "package:type/entry" name, so the message identifies the
    // layout id by name, not by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
