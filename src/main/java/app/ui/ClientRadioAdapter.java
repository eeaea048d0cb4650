/*
 * Shows ClientInfo entries as radio rows with the client name and reports which row was tapped by
 * position. getView reuses recycled rows through the ClientRowHolder in the view tag, checks a row
 * when its code matches selectedId ignoring case, and writes the position into the layout's view
 * id for the click handler to read back. The ClientSelectListener receives a position, not a
 * ClientInfo, so mapping it to a client goes through the list that position indexes.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import java.util.ArrayList;
import java.util.List;

import app.audit.model.ClientInfo;

public class ClientRadioAdapter extends ArrayAdapter<ClientInfo> {

    private Context context;
    protected LayoutInflater inflater;

    private ClientSelectListener listener;
    /**
     * Compared to each ClientInfo code with equalsIgnoreCase, so "ab12" and "AB12" check the same
     * row, and several rows sharing a code would all be checked. A null selectedId checks nothing,
     * since equalsIgnoreCase returns false for null.
     */
    private String selectedId;
    private List<ClientInfo> clients;
    private List<ClientInfo> clientsCopy;

    public ClientRadioAdapter(Context context, String selectedId, List<ClientInfo> clients, ClientSelectListener listener) {
        super(context, R.layout.client_row_view, clients);
        this.context = context;
        this.clients = clients;

        // A separate list holding the same elements at construction; later changes to the passed
        // list do not show up in it.
        this.clientsCopy = new ArrayList<>();
        this.clientsCopy.addAll(clients);

        this.listener = listener;
        this.selectedId = selectedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientInfo clientInfo = clients.get(position);

        try {
            ClientRowHolder clientRowHolder;

            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.client_row_view, null);

                clientRowHolder = new ClientRowHolder(convertView);
                convertView.setTag(clientRowHolder);

            } else {

                clientRowHolder = (ClientRowHolder) convertView.getTag();
            }

            clientRowHolder.getLayout().setId(position);
            // A null code throws here; the catch prints it, and the title and click listener keep
            // whatever the recycled view had before.
            clientRowHolder.getRadioButton().setChecked(clientInfo.getCode().equalsIgnoreCase(selectedId));
            clientRowHolder.getTitle().setText(clientInfo.getName());

            clientRowHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClientSelected(view.getId());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface ClientSelectListener {
        void onClientSelected(int position);
    }

    public class ClientRowHolder {

        private View itemView;
        private LinearLayout layout;
        private RadioButton radioButton;
        private TextView title;

        public ClientRowHolder(View view) {
            itemView = view;
        }

        private LinearLayout getLayout() {
            if (layout == null) {
                layout = (LinearLayout) itemView.findViewById(R.id.layout);
            }
            return layout;
        }

        private RadioButton getRadioButton() {
            if (radioButton == null) {
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_btn);
            }
            return radioButton;
        }

        private TextView getTitle() {
            if (title == null) {
                title = (TextView) itemView.findViewById(R.id.txt_title);
            }
            return title;
        }
    }
}
