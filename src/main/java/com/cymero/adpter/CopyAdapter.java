/*
 * Lists Photo_info entries by their getShowname text, inflating a fresh group_item2 row on every
 * getView call and drawing the last entry differently, with its first image hidden and its second
 * image shown, optionally set to the folderout drawable.
 */
package com.cymero.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.entity.Photo_info;

import java.util.ArrayList;

public class CopyAdapter extends BaseAdapter{
	ArrayList<Photo_info> photos;
	LayoutInflater inflater;
	Context context;
	boolean showFolderIcon;
	public CopyAdapter(Context context,ArrayList<Photo_info> photos,boolean showFolderIcon){
		this.context=context;
		this.photos=photos;
		this.showFolderIcon=showFolderIcon;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = new ListItemView(); 
		// The recycled convertView is never reused; each call inflates a new row, so the tag set
		// below is only written here, never read.
		convertView = inflater.inflate(R.layout.group_item2, null);
		listItemView.text=(TextView)convertView.findViewById(R.id.group_item2_text);
		listItemView.image=(ImageView)convertView.findViewById(R.id.group_item2_image);
		listItemView.image2=(ImageView)convertView.findViewById(R.id.group_item2_image2);
		convertView.setTag(listItemView);
		listItemView.text.setText(photos.get(position).getShowname());
		// Only position size()-1 gets the second image; with 3 entries, position 2 hides image and
		// shows image2, while positions 0 and 1 do the reverse.
		if(position==photos.size()-1){
			listItemView.image.setVisibility(View.INVISIBLE);
			// The if covers only setImageResource, so the setVisibility below runs whatever
			// showFolderIcon is, and without the flag image2 shows whatever the layout gave it.
			if(showFolderIcon)
			listItemView.image2.setImageResource(R.drawable.folderout);
			listItemView.image2.setVisibility(View.VISIBLE);
		}
		else {
			listItemView.image.setVisibility(View.VISIBLE);
			listItemView.image2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
     public final class ListItemView {
    	 public TextView text;
    	 public ImageView image;
    	 public ImageView image2;
	}   
}
