/*
 * Lists language names as plain text rows and reports the tapped row's position to a
 * LanguageSelectListener. getView reuses a recycled row through the LanguageRowHolder in its tag
 * and writes the position into the row layout's view id, and the click handler reads that id back.
 * No selection is kept or drawn by this adapter.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotia.app.yms.R;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<String> {

    private Context context;
    protected LayoutInflater inflater;

    private LanguageSelectListener listener;
    private List<String> languages;

    /**
     * The same list goes to ArrayAdapter, so the row count and getView read the same elements.
     */
    public LanguageAdapter(Context context, List<String> languages, LanguageSelectListener listener) {
        super(context, R.layout.select_language_row_view, languages);
        this.context = context;
        this.languages = languages;

        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the try, so an out-of-range position throws to the caller instead of being
        // printed.
        String lang = languages.get(position);

        try {
            LanguageRowHolder languageRowHolder;

            if (convertView == null) {

                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.select_language_row_view, null);

                languageRowHolder = new LanguageRowHolder(convertView);
                convertView.setTag(languageRowHolder);

            } else {

                languageRowHolder = (LanguageRowHolder) convertView.getTag();
            }

            // Rebinding the id on every call keeps a recycled row reporting its current position,
            // not the one it was created for.
            languageRowHolder.getLayout().setId(position);
            languageRowHolder.getTitle().setText(lang);

            languageRowHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onLanguageSelected(view.getId());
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

    public interface LanguageSelectListener {
        void onLanguageSelected(int position);
    }

    public class LanguageRowHolder {

        private View itemView;
        private LinearLayout layout;
        private TextView title;

        public LanguageRowHolder(View view) {
            itemView = view;
        }

        /**
         * Looks up layoutLang once per inflated row and caches it; languageTitle is handled the
         * same way below.
         */
        private LinearLayout getLayout() {
            if (layout == null) {
                layout = (LinearLayout) itemView.findViewById(R.id.layoutLang);
            }
            return layout;
        }

        private TextView getTitle() {
            if (title == null) {
                title = (TextView) itemView.findViewById(R.id.languageTitle);
            }
            return title;
        }
    }
}
