/*
 * Builds the cells of a five-entry cloud-service share list for the pad layout. Each map in the
 * caller's list picks, by its Integer "id", one icon and one label from the three parallel arrays
 * below. getView binds them onto a cell that is inflated once and then reused through its tag.
 */
package com.cymero.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "InflateParams" })
public class SharePopuList1_padAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	MyApplication application;
	private int width;

	/** 正常状态时候的图标 */
	int[] selectorIcons = new int[] { R.drawable.dropboxpad_selector, R.drawable.evernotepad_selector, R.drawable.drivepad_selector,R.drawable.boxpad_selector,
	R.drawable.onedrivepad_selector};
	// Plain drawables, used for pro entries and for disabled ones; selectorIcons is used only for
	// enabled, non-pro entries. All three arrays are read with the same "id", so they must keep
	// the same order and length.
	int[] icons = new int[] { R.drawable.dropbox2, R.drawable.evernote2, R.drawable.drive2,R.drawable.box2,R.drawable.onedriver2};
	String[] labels = new String[] { "Dropbox", "Evernote", "Drive","Box", "OneDrive"};

	// Each cell gets a fifth of width.
	public SharePopuList1_padAdapter(Context context, ArrayList<HashMap<String, Object>> items,int width)
	{
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.application = MyApplication.getApplication(context);
		this.width = width;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ExportItemView holder;
		// A fresh cell is inflated and its views are looked up once into a holder. A recycled cell
		// brings that holder back through its tag.
		if (convertView == null)
		{
			holder = new ExportItemView();
			convertView = inflater.inflate(R.layout.sharepopu_paditem, null);
			// Integer division: a width of 1000 or 1003 both give 200 px cells, and each cell is
			// as tall as its content.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(width/5, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.image = (ImageView) convertView.findViewById(R.id.export_item_img);
			holder.pro = (ImageView) convertView.findViewById(R.id.export_item_pro);
			holder.name = (TextView) convertView.findViewById(R.id.export_item_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ExportItemView) convertView.getTag();
		}

		// Every map needs a Boolean "isPro" and "isEnable" and an Integer "id"; a missing key
		// unboxes null and throws NullPointerException. The badge visibility is set on both
		// branches, so a recycled cell never keeps a stale badge.
		if ((Boolean) items.get(position).get("isPro"))
		{
			holder.pro.setVisibility(View.VISIBLE);
			holder.image.setImageResource(icons[((Integer) items.get(position).get("id"))]);
		}
		else
		{
			holder.pro.setVisibility(View.GONE);
			if ((Boolean) items.get(position).get("isEnable"))
			{
				holder.image.setImageResource(selectorIcons[((Integer) items.get(position).get("id"))]);
			}
			else
			{
				holder.image.setImageResource(icons[((Integer) items.get(position).get("id"))]);
			}
		}

		// "id" must be 0..4 or the lookup throws ArrayIndexOutOfBoundsException.
		holder.name.setText(labels[((Integer) items.get(position).get("id"))]);
		return convertView;
	}

	public final class ExportItemView
	{
		public TextView name;
		public ImageView image;
		public ImageView pro;
		public RelativeLayout relativeLayout;
	}
}
