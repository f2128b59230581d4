/*
 * Binds a list of maps to rows of the process_item layout, each a name and a radio button, and
 * reuses recycled rows through a holder kept in the view's tag.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymero.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProcessAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> items;
    LayoutInflater inflater;

    public ProcessAdapter(Context context, ArrayList<HashMap<String, Object>> items){
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ListItemView holder;
        View view = convertView;
        if (view == null) {
            holder = new ListItemView();
            view = inflater.inflate(R.layout.process_item, null);
            holder.process_name=(TextView)view.findViewById(R.id.process_item_text);
            holder.rb=(RadioButton) view.findViewById(R.id.process_item_rb);
            view.setTag(holder);
        } else {
            holder = (ListItemView) view.getTag();
        }
        // Each map must hold a String under "name" and a Boolean under "selected"; a missing
        // "selected" fails when it is unboxed.
        holder.process_name.setText((String)items.get(i).get("name"));
        // The checked state is set on every bind, so a recycled row takes this row's value rather
        // than keeping its old one.
        holder.rb.setChecked((boolean)items.get(i).get("selected"));
        return view;
    }

    /**
     * The private fields are still reachable from getView because ListItemView is an inner class
     * of this adapter.
     */
    public final class ListItemView{
        private TextView process_name;
        private RadioButton rb;
    }
}
