/*
 * Binds a list of maps to rows of the pagesize_item layout, each showing an image and a radio
 * button, and reuses recycled rows through a holder stored as the view's tag.
 */
package com.cymero.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cymero.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PageSizeAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> items;
    LayoutInflater inflater;

    public PageSizeAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context=context;
        this.items=items;
        inflater = LayoutInflater.from(context);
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

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ListItemView holder;
        View view = convertView;
        if (view == null) {
            holder = new ListItemView();
            view = inflater.inflate(R.layout.pagesize_item, null);
            holder.image=(ImageView)view.findViewById(R.id.pagesize_item_image);
            holder.rb=(RadioButton)view.findViewById(R.id.pagesize_item_rb);

            view.setTag(holder);
        } else {
            holder = (ListItemView) view.getTag();
        }

        // Each map must hold an Integer under "image" and a Boolean under "selected"; a missing
        // key fails when the value is unboxed.
        holder.image.setImageResource((Integer) items.get(i).get("image"));
        // The button is set in both branches so a recycled row never keeps another row's checked
        // state.
        if((boolean)items.get(i).get("selected")){
            holder.rb.setChecked(true);
        }else {
            holder.rb.setChecked(false);
        }

        return view;
    }

    public final class ListItemView {
        public ImageView image;
        public RadioButton rb;
    }
}
