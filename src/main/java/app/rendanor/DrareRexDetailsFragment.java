/*
 * Shows the details of one credit record and offers a reupload action for rejected records.
 * onAttach takes navigation from the host, onCreateView inflates the binding, and onViewCreated
 * reads the login id from preferences and the record id from the arguments. onViewCreated then
 * takes the activity-scoped view model, observes it and sends a detail request. The data-state
 * observer drives the loader and toasts and stores the fetched record in the view model. The
 * view-state observer fills the text views, colors the status and decides whether the reupload
 * button shows. The binding exists only between onCreateView and onDestroyView.
 */
package app.rendanor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.dialogs.ProgressHud;

import app.audit.model.CodeLabel;

import app.drarerex.DrareRexAction;
import app.drarerex.DrareRexViewState;

import app.databinding.DrareRexDetailsBinding;

import navigation.CreditNavigation;

import app.network.resource.Event;

import viewmodel.CreditConfirmationViewModel;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.GalleryDialogActivity;

import credit.DrareRexData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.text.StringsKt;

import util.AppUtils;
import util.PrefHelper;

public final class DrareRexDetailsFragment extends Fragment {

    /**
     * Holds no members; the file only creates it through the marker constructor with null.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Non-null only between onCreateView and onDestroyView; read it through getBinding.
     */
    private DrareRexDetailsBinding binding;

    /**
     * Set in onAttach when the host context implements CreditNavigation; otherwise it stays null.
     */
    public CreditNavigation drareRexDetailsToReuploadNavigation;

    /**
     * The most recently shown HUD; a hide dismisses only this one.
     */
    private ProgressHud loadingDialog;
    public String recordId;

    public String loginId;

    /**
     * Scoped to the activity, so other fragments of the same activity share its state and live
     * data.
     */
    public CreditConfirmationViewModel viewModel;

    // Cache of views looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Valid only while a binding exists. onDestroyView sets it back to null, and after that requireNonNull
     * throws NullPointerException.
     */
    private final DrareRexDetailsBinding getBinding() {
        DrareRexDetailsBinding currentBinding = this.binding;
        Objects.requireNonNull(currentBinding);
        return currentBinding;
    }

    private final void setupClickListeners() {
        // 8 underlines the link text
        this.getBinding().viewImageText.setPaintFlags(this.getBinding().viewImageText.getPaintFlags() | 8);
        DrareRexDetailsFragment fragment = this;

        // The tap is ignored while the view model has no image URL; the URL is read at tap time,
        // not when the listener is set.
        this.getBinding().viewImageText.setOnClickListener(view -> {
            String imageUrl = fragment.getViewModel().getImageUrl();
            if (imageUrl != null) {
                fragment.openGalleryActivity(1, imageUrl);
            }
        });
        // If the host did not supply navigation, the getter throws
        // UninitializedPropertyAccessException on this tap.
        this.getBinding().reuploadButton.setOnClickListener(view ->
                fragment.getDrareRexDetailsToReuploadNavigation().navigateToReupload());
    }

    /**
     * Passes a one-element list of CodeLabel under the "files" extra, pairing the caller's id with
     * the URL.
     */
    private final void openGalleryActivity(int idGalleryImage, String url) {
        ArrayList items = new ArrayList();

        items.add(new CodeLabel(idGalleryImage, url));
        Intent intent = new Intent(this.getActivity(), GalleryDialogActivity.class);
        intent.putParcelableArrayListExtra("files", items);
        this.startActivity(intent);
    }

    private final void showLoader(boolean isLoading) {
        if (isLoading) {
            // Each true call shows a new HUD and overwrites the reference, so only the latest can
            // later be dismissed.
            this.loadingDialog = ProgressHud.show(this.getContext(), "", true, false);
        } else if (this.loadingDialog != null) {
            Dialog dialog = this.loadingDialog;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    private final void observeViewModel() {
        DrareRexDetailsFragment fragment = this;
        // Observing with the view lifecycle owner stops delivery at onDestroyView, so getBinding
        // is not reached after the binding is cleared.
        this.getViewModel().getDataState().observe(this.getViewLifecycleOwner(), dataState -> {
            if (dataState != null) {
                fragment.showLoader(dataState.isLoading());
                Event message = dataState.getMessage();
                if (message != null) {
                    // A null result shows no toast, so only a message that is present on the event
                    // is displayed.
                    String contentIfNotHandled = (String) message.getContentIfNotHandled();
                    if (contentIfNotHandled != null) {
                        AppUtils.showToastText(fragment.getContext(), contentIfNotHandled);
                    }
                }

                Event data = dataState.getData();
                if (data != null) {
                    DrareRexViewState ifNotHandled = (DrareRexViewState) data.getContentIfNotHandled();
                    if (ifNotHandled != null) {
                        DrareRexData detail = ifNotHandled.getDrareRexData();
                        if (detail != null) {
                            // The record is stored in the view model, not drawn here. The
                            // view-state observer below fills the views from
                            // getDrareRexData.
                            fragment.getViewModel().setDrareRexData(detail);
                        }
                    }
                }
            }
        });
        // Unlike the data-state observer, this one does not null-check the view state before
        // reading from it.
        this.getViewModel().getViewState().observe(this.getViewLifecycleOwner(), viewState -> {
            DrareRexData detail = viewState.getDrareRexData();
            if (detail != null) {
                // A null status draws nothing; false only toasts the record's message; true fills
                // the views.
                Boolean status = detail.getStatus();
                if (status != null) {
                    if (status) {
                        String creditStatus = detail.getCreditStatus();
                        if (creditStatus != null) {
                            fragment.getBinding().creditStatusText.setText(creditStatus);
                            // Colors need an attached activity; when it is null, the status text
                            // is still set but its color and the button stay unchanged.
                            FragmentActivity activity = fragment.getActivity();
                            if (activity != null) {
                                // The match ignores case; visibility 8 is View.GONE, so a credited
                                // record never offers reupload.
                                if (StringsKt.equals(creditStatus, "Credited", true)) {
                                    fragment.getBinding().creditStatusText.setTextColor(ContextCompat.getColor(activity, R.color.green));
                                    fragment.getBinding().reuploadButton.setVisibility(8);
                                } else if (StringsKt.equals(creditStatus, "Rejected", true)) {
                                    fragment.getBinding().creditStatusText.setTextColor(ContextCompat.getColor(activity, R.color.red_text_color));
                                    // For a rejected record the button shows (0 is View.VISIBLE)
                                    // only when reuploadStatus is true; a null value leaves
                                    // visibility as it was. Statuses other than the two matched
                                    // leave color and button untouched.
                                    Boolean reuploadStatus = detail.getReuploadStatus();
                                    if (reuploadStatus != null) {
                                        if (reuploadStatus) {
                                            fragment.getBinding().reuploadButton.setVisibility(0);
                                        } else {
                                            fragment.getBinding().reuploadButton.setVisibility(8);
                                        }
                                    }
                                }
                            }
                        }

                        // Each field is set only when non-null, so a missing field keeps whatever
                        // text the view already held.
                        String clientName = detail.getClientName();
                        if (clientName != null) {
                            fragment.getBinding().clientNameText.setText(clientName);
                        }

                        String ymsId = detail.getYmsId();
                        if (ymsId != null) {
                            fragment.getBinding().ymsIdText.setText(ymsId);
                        }

                        String regno = detail.getRegNo();
                        if (regno != null) {
                            fragment.getBinding().regNoText.setText(regno);
                        }

                        String contractNo = detail.getContractNo();
                        if (contractNo != null) {
                            fragment.getBinding().contractNoText.setText(contractNo);
                        }

                        String toBeCollected = detail.getToBeCollected();
                        if (toBeCollected != null) {
                            fragment.getBinding().toBeCollectedText.setText(toBeCollected);
                        }

                        String collected = detail.getCollected();
                        if (collected != null) {
                            fragment.getBinding().collectedText.setText(collected);
                        }

                        String collectionType = detail.getCollectionType();
                        if (collectionType != null) {
                            fragment.getBinding().collectionTypeText.setText(collectionType);
                        }
                    } else {
                        String msg = detail.getMessage();
                        if (msg != null) {
                            AppUtils.showToastText(fragment.getContext(), msg);
                        }
                    }
                }
            }
        });
    }

    private final void requestDetails() {
        // Both getters throw UninitializedPropertyAccessException when their value was never set,
        // for example when the arguments had no "id" key or the preference returned null.
        this.getViewModel().handleAction(new DrareRexAction.DetailRequest(this.getLoginId(), this.getRecordId()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, any getBinding call throws NullPointerException until onCreateView inflates
        // again.
        this.binding = null;
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The login id comes from the "login_id" preference read through the app-wide AppConfig
        // instance.
        String prefLoginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        this.setLoginId(prefLoginId);
        if (this.getArguments() != null) {
            if (this.getArguments() != null) {
                BaseBundle arguments = this.getArguments();
                Objects.requireNonNull(arguments);
                if (arguments.containsKey("id")) {
                    arguments = this.getArguments();
                    Objects.requireNonNull(arguments);
                    // String.valueOf turns a null value into the text "null", so an "id" key
                    // holding null yields the record id "null" rather than leaving it unset.
                    String id = String.valueOf(arguments.getString("id"));
                    this.setRecordId(id);
                }
            }
        }

        // The click listeners read the view model only when tapped, so they may be set first.
        // setViewModel, however, must run before observeViewModel and requestDetails, because both
        // call getViewModel.
        this.setupClickListeners();
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ViewModelProvider provider = new ViewModelProvider(activity);
            CreditConfirmationViewModel providedViewModel = provider.get(CreditConfirmationViewModel.class);
            if (providedViewModel != null) {
                this.setViewModel(providedViewModel);
                this.observeViewModel();
                this.requestDetails();
                return;
            }
        }

        // Reached when there is no activity or no view model; rethrow lets the checked Exception
        // escape a method that declares none.
        throw rethrow(new Exception("Invalid Activity"));
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Throws UninitializedPropertyAccessException naming "id" when no record id has been set.
     */
    public final String getRecordId() {
        String id = this.recordId;
        if (id == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("id");
        }

        return id;
    }

    public final String getLoginId() {
        String id = this.loginId;
        if (id == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("loginId");
        }

        return id;
    }

    public final CreditConfirmationViewModel getViewModel() {
        CreditConfirmationViewModel model = this.viewModel;
        if (model == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }

        return model;
    }

    public final void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public final void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public final void setViewModel(CreditConfirmationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement CreditNavigation is only logged here; the failure
            // shows up later when reupload is tapped.
            this.setDrareRexDetailsToReuploadNavigation((CreditNavigation) context);
        } catch (ClassCastException e) {
            Log.e("DrareRexDetailsFragment", context + " must implement UICommunicationListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent container; the root layout is returned for the fragment to
        // host.
        this.binding = DrareRexDetailsBinding.inflate(this.getLayoutInflater());
        RelativeLayout root = this.getBinding().getRoot();
        return root;
    }

    public final CreditNavigation getDrareRexDetailsToReuploadNavigation() {
        CreditNavigation navigation = this.drareRexDetailsToReuploadNavigation;
        if (navigation == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("drareRexDetailsToReuploadNavigation");
        }

        return navigation;
    }

    public final void setDrareRexDetailsToReuploadNavigation(CreditNavigation navigation) {
        this.drareRexDetailsToReuploadNavigation = navigation;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the method end.
        throw (T) thrown;
    }

    // static inner class for companion
    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor; the marker argument is not used.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
