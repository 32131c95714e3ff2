/*
 * Joins several child adapters into one list, putting a header row before each child's rows in the
 * order the sections were added. Every lookup walks the sections, subtracting each section's size
 * (its count plus one for the header) from the position until the position falls inside a section.
 * View type 0 is for headers, and after it each child gets its own block of types, so a child's
 * views are recycled only among rows of the same child and type.
 */
package com.telvonix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.telvonix.lib.R;
import com.telvonix.util.FontManager;
import com.telvonix.view.IListTextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {
    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * LinkedHashMap keeps insertion order, and that order sets the order of sections on screen.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Holds the section titles in the order they were added. For distinct titles, header i names
     * the i-th section in map order.
     */
    public final ArrayAdapter<String> headers;
    private static final String TAG = SeparatedListAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.list_header);

        inflater = LayoutInflater.from(context);
    }

    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    public Object getItem(int position) {
        // Example: section A with 3 items and section B with 2 give the rows A header, A0 to A2, B
        // header, B0 and B1. Position 5 passes A (size 4), becomes 1, and returns B's item 0. A
        // position past the end returns null.
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    public int getCount() {
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus each child's own type count. For example, children with 1 and
        // 2 types give 4.
        int i = 1;
        for (Adapter adapter : this.sections.values()) {
            i += adapter.getViewTypeCount();
        }
        return i;

    }

    @Override
    public int getItemViewType(int position) {
        // Child types are shifted by 1 plus the type counts of earlier children. With A having 1
        // type and B having 2, A's rows are type 1 and B's rows are type 2 or 3. A position past
        // the end gives -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows can't be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // A header row reuses the recycled header view when one is passed in; ListView passes
            // only type-0 views here.
            if (position == 0) {
                HeaderViewHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_header, null);
                    holder = new HeaderViewHolder();

                    holder.headerText = (IListTextView) convertView
                            .findViewById(R.id.list_header_title);
                    holder.headerText.setTypeface(FontManager.getIListTypeface2());
                    convertView.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag();
                }
                String headername = headers.getItem(sectionnum);
                holder.headerText.setText(headername);
                return convertView;
            }
            // A child row is handed to its adapter with its position inside that child, and the
            // recycled view is passed through unchanged.
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            position -= size;
            sectionnum++;
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    class HeaderViewHolder {
        IListTextView headerText;
    }
}
