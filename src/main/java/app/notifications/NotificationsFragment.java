/*
 * Shows the user's notifications in a pull-to-refresh list. Each load checks the network, reads
 * the login id from preferences, and observes the repository's result. showState drives the
 * refresh spinner, toasts messages, and fills the adapter or shows the empty view. Tapping a row
 * asks the host HomeScreen to navigate with that row's register id.
 */
package app.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvotia.app.yms.R;
import com.telvotia.app.yms.screen.AppConfig;
import com.telvotia.app.yms.screen.HomeScreen;

import java.util.ArrayList;
import java.util.List;

import app.network.NetworkUtils;
import app.network.resource.DataState;
import app.torvetix.NotificationsRepository;
import model.NotificationList;
import notification.NotificationListResponse;
import notification.list.NotificationItem;
import util.AppUtils;
import util.PrefHelper;

/**
 * The logged-in user's physical register notifications (HomeScreen position 17). A row opens the
 * register's detail screen (position 18) with its register_id; pull to refresh loads the list again.
 */
public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        NotificationAdapter.OnItemClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private NotificationAdapter adapter;
    private Context context;

    public NotificationsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This context is used for the layout manager and the toasts, and is cast to HomeScreen on
        // a row tap, so the host activity must be a HomeScreen.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for onViewCreated because the observer is tied to getViewLifecycleOwner,
        // which exists only once the view is created.
        loadNotifications();
    }

    @Override
    public void onRefresh() {
        loadNotifications();
    }

    private void loadNotifications() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppUtils.showNetworkErrorSnackbar(context);
            // Stops the spinner when offline; otherwise a pull-to-refresh would leave it spinning
            // with no load running.
            swipeRefresh.setRefreshing(false);
            return;
        }
        String loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id");
        // Each load adds an observer on what getNotifications returns. The observer is tied to the
        // view lifecycle and is removed when the view is destroyed.
        NotificationsRepository.INSTANCE.getNotifications(loginId)
                .observe(getViewLifecycleOwner(), this::showState);
    }

    private void showState(DataState<NotificationList> state) {
        if (state == null) {
            return;
        }
        // The spinner follows the loading flag of every state, including the ones that carry only
        // a message.
        swipeRefresh.setRefreshing(state.isLoading());
        if (state.getMessage() != null) {
            // A null from getContentIfNotHandled means there is nothing to show, so no toast
            // appears.
            String message = state.getMessage().getContentIfNotHandled();
            if (message != null) {
                AppUtils.showToastText(context, message);
                // After a message, the empty view appears only if no rows are listed yet, so an
                // error over an existing list keeps the list visible.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
        if (state.getData() != null) {
            NotificationList notificationList = state.getData().getContentIfNotHandled();
            if (notificationList != null) {
                NotificationListResponse response = notificationList.getResponse();
                // Server rows are shown only when status is exactly TRUE and the list is present.
                // A null or false status, or a missing list, clears the rows and shows the empty
                // view. The server message is toasted when there is one.
                if (response != null && Boolean.TRUE.equals(response.getStatus()) && response.getNotificationList() != null) {
                    showList(response.getNotificationList());
                } else {
                    if (response != null && response.getMessage() != null) {
                        AppUtils.showToastText(context, response.getMessage());
                    }
                    showList(new ArrayList<>());
                }
            }
        }
    }

    private void showList(List<NotificationItem> items) {
        adapter.submitList(items);
        // The empty view always follows the list just submitted, so an empty response shows it and
        // any rows hide it.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int index, NotificationItem item) {
        Bundle bundle = new Bundle();
        // Only the register id is passed on, under "register_id", for the detail screen to load
        // from.
        bundle.putString("register_id", item.getRegisterId());
        ((HomeScreen) context).navigateTo(18, bundle);
    }
}
