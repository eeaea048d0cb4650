/*
 * Shows the user's credit confirmations in a paged list with pull to refresh. The list state lives
 * in an activity-scoped CreditConfirmationViewModel. Loads are sent to it as HistoryRequest
 * actions, and it reports back through two LiveData streams. The data state drives the spinner,
 * the toasts and the unread count badge. The view state supplies the rows and the empty view.
 * Opening a row or a pushed id replaces this fragment with DrareRexDetailsFragment.
 */
package app.rendanor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import app.drarerex.DrareRexAction;
import app.drarerex.DrareRexListFields;
import app.drarerex.DrareRexViewState;
import app.network.NetworkUtils;
import app.network.resource.DataState;
import credit.DrareRexItem;
import util.AppUtils;
import util.PrefHelper;
import viewmodel.CreditConfirmationViewModel;

/**
 * The credit confirmations of the logged-in user (HomeScreen position 25), a page at a time as the
 * list is scrolled to its end; pull to refresh starts again from the first page. A row, or an "id"
 * argument (a credit confirmation push), opens DrareRexDetailsFragment in this fragment's place.
 */
public class DrareRexListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        CreditListAdapter.OnItemClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private CreditListAdapter adapter;
    private CreditConfirmationViewModel viewModel;
    private Context context;

    public DrareRexListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager and toasts; showDataState casts it to HomeScreen, so the
        // host activity must be one.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_confirmation_list, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CreditListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 ignores upward scrolls and zero-distance layout passes.
                // canScrollVertically(1) being false means the end of the list is in view, which
                // is when the next page is requested.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so one view model instance and its list state are shared by
        // every instance of this fragment within the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CreditConfirmationViewModel.class);
        viewModel.getDataState().observe(getViewLifecycleOwner(), this::showDataState);
        viewModel.getViewState().observe(getViewLifecycleOwner(), this::showList);

        // A pushed id goes straight to the details screen, and the list is not loaded in that
        // case.
        String pushedId = getArguments() != null ? getArguments().getString("id") : null;
        if (pushedId != null && !pushedId.isEmpty()) {
            openDetails(pushedId);
        } else {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Resets the list fields before loading, so the request made by loadNextPage starts from
        // the first page instead of appending.
        viewModel.resetListFields();
        loadNextPage();
    }

    private void loadNextPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showNetworkErrorSnackbar(context);
            // When offline, the spinner is stopped so a pull-to-refresh does not stay spinning; no
            // request is sent.
            swipeRefresh.setRefreshing(false);
            return;
        }
        String loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        viewModel.handleAction(new DrareRexAction.HistoryRequest(loginId, "", ""));
    }

    private void showDataState(DataState<DrareRexViewState> state) {
        if (state == null) {
            return;
        }
        swipeRefresh.setRefreshing(state.isLoading());
        if (state.getMessage() != null) {
            String message = state.getMessage().getContentIfNotHandled();
            if (message != null) {
                AppUtils.showToastText(context, message);
            }
        }
        if (state.getData() != null) {
            DrareRexViewState viewState = state.getData().getContentIfNotHandled();
            if (viewState != null) {
                // The unread count from every delivered view state is saved under
                // "credit_confirmation_unread_count" and pushed to the HomeScreen badge, so both
                // stay in step.
                int unreadCount = viewState.getDrareRexListFields().getDrareRexUnreadCount();
                PrefHelper.putIntPref(AppConfig.getInstance(), "credit_confirmation_unread_count", unreadCount);
                ((HomeScreen) context).setDrareRexCount(unreadCount);
            }
        }
    }

    private void showList(DrareRexViewState viewState) {
        DrareRexListFields listFields = viewState.getDrareRexListFields();
        adapter.submitList(listFields.getDrareRexList());
        // The empty view needs both an empty list and an exhausted query, so an empty list whose
        // first page is still loading does not show it.
        boolean empty = listFields.getDrareRexList().isEmpty() && listFields.isQueryExhausted();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int position, DrareRexItem item) {
        openDetails(item.getUniqId());
    }

    private void openDetails(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        DrareRexDetailsFragment detailsFragment = new DrareRexDetailsFragment();
        detailsFragment.setArguments(bundle);
        // Puts the details in the container this fragment occupies. The transaction is not added
        // to the back stack, so pressing back does not undo it.
        getParentFragmentManager().beginTransaction().replace(getId(), detailsFragment).commit();
    }
}
