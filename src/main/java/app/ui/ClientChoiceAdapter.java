/*
 * Shows a list of StatusHolder values as single-choice rows, each a radio button with the value's
 * text, and reports taps by position. getView inflates client_row_view or reuses a recycled row
 * whose ChoiceRowHolder sits in the view tag, then checks the radio only on the row at
 * selectedIndex. The row position is written into the layout's view id on each bind, and the click
 * handler reads it back to pass to ChoiceListener.onChoiceSelected.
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

import java.util.List;

import app.audit.model.StatusHolder;

public class ClientChoiceAdapter extends ArrayAdapter<StatusHolder> {

    private Context context;
    protected LayoutInflater inflater;

    private ChoiceListener listener;
    /**
     * Position of the checked row, fixed at construction; nothing in this class changes it, so a
     * row tap alone does not move which row getView checks. A value outside 0 to size-1, such as
     * -1, leaves every radio unchecked.
     */
    private int selectedIndex;
    private List<StatusHolder> clients;

    public ClientChoiceAdapter(Context context, List<StatusHolder> clients, int selectedIndex, ChoiceListener listener) {
        super(context, R.layout.client_row_view, clients);
        this.context = context;
        this.clients = clients;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the try, so an out-of-range position throws to the caller rather than being
        // printed and swallowed like the binding errors below.
        StatusHolder status = clients.get(position);

        try {
            ChoiceRowHolder choiceRowHolder;

            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.client_row_view, null);

                choiceRowHolder = new ChoiceRowHolder(convertView);
                convertView.setTag(choiceRowHolder);

            } else {

                choiceRowHolder = (ChoiceRowHolder) convertView.getTag();
            }

            // Recycled rows get their new position here on every bind, which keeps the id read in
            // onClick matching the row now shown.
            choiceRowHolder.getLayout().setId(position);
            choiceRowHolder.getRadioButton().setChecked(position == selectedIndex);
            choiceRowHolder.getTitle().setText(status.getValue());

            choiceRowHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onChoiceSelected(view.getId());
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

    public interface ChoiceListener {
        void onChoiceSelected(int position);
    }

    public class ChoiceRowHolder {

        private View itemView;
        private LinearLayout layout;
        private RadioButton radioButton;
        private TextView title;

        public ChoiceRowHolder(View view) {
            itemView = view;
        }

        /**
         * Each getter looks its view up once per inflated row and caches it, so later binds of the
         * recycled row skip findViewById.
         */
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
