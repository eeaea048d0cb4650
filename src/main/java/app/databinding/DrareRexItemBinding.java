/*
 * Holds typed references to the message and sent-time TextViews of a card built from
 * layout_credit_confirmation_item. inflate builds the view tree and hands it to bind. bind finds
 * both children by id before it constructs the holder, so a returned instance never has a null
 * field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.telvotia.app.yms.R;

import androidx.viewbinding.ViewBindings;

public final class DrareRexItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView sentDatetimeText;

  private DrareRexItemBinding(@NonNull CardView rootView, @NonNull TextView messageText,
      @NonNull TextView sentDatetimeText) {
    this.rootView = rootView;
    this.messageText = messageText;
    this.sentDatetimeText = sentDatetimeText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DrareRexItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from parent without attaching
    // the view; the attach is done by hand below, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.layout_credit_confirmation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrareRexItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.message_credit_confirmation_item;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.sent_datetime_credit_confirmation_item;
      TextView sentDatetimeText = ViewBindings.findChildViewById(rootView, id);
      if (sentDatetimeText == null) {
        break missingId;
      }

      // The root is cast to CardView, so bind throws ClassCastException if the root is any other
      // type.
      return new DrareRexItemBinding((CardView) rootView, messageText, sentDatetimeText);
    }
    // id still holds the lookup that failed; for example, it is the sent-time id when only that
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
