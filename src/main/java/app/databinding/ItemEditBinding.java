/*
 * Binds the plate read edit dialog layout to typed view fields. inflate inflates the layout and
 * optionally adds it to a parent, then bind looks up each required child by id. bind either
 * returns the binding or throws naming the first id it could not find. Callers use the buttons,
 * edit text, image and plate-type spinner through the public fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.telvotia.app.yms.R;

/**
 * View binding for R.layout.alpr_item_update_dialog (the plate read edit dialog). The root must be
 * a LinearLayout, and all five child views are required.
 */
public final class ItemEditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final EditText editTextAlprItemUpdateDialog;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Spinner spinnerPlateType;

  /**
   * Private, so only bind creates instances, and all five fields are non-null in any binding that
   * exists.
   */
  private ItemEditBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSave, @NonNull EditText editTextAlprItemUpdateDialog,
      @NonNull ImageView imageView, @NonNull Spinner spinnerPlateType) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.editTextAlprItemUpdateDialog = editTextAlprItemUpdateDialog;
    this.imageView = imageView;
    this.spinnerPlateType = spinnerPlateType;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, and the parent only supplies layout params; with
    // attachToParent true, parent must be non-null, since it is added to directly.
    View root = inflater.inflate(R.layout.alpr_item_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditBinding bind(@NonNull View rootView) {
    // The first missing view, in this order, is the one reported.
    int id;
    // id is set before each search, so a break leaves it holding the id that was not found. With a
    // missing save button, the cancel button passes and the save button id is reported.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.edit_text_alpr_item_update_dialog;
      EditText editTextAlprItemUpdateDialog = ViewBindings.findChildViewById(rootView, id);
      if (editTextAlprItemUpdateDialog == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.spinner_plate_type;
      Spinner spinnerPlateType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPlateType == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, not with the
      // missing-view message.
      return new ItemEditBinding((LinearLayout) rootView, buttonCancel, buttonSave,
          editTextAlprItemUpdateDialog, imageView, spinnerPlateType);
    }
    // The message carries the full resource name, so a failing layout can be traced without
    // looking up numeric ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
