/*
 * Builds the cells of a five-entry phone share list (mail, open-in, gallery, more). Each map in
 * the caller's list picks, by its Integer "id", an icon and a label from parallel arrays. getView
 * also sets whether the cell's container is enabled. Cells are inflated once and then reused
 * through the holder kept in their tag.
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
public class SharePopuList2Adapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	MyApplication application;
	private int width;

	/** 正常状态时候的图标 */
	int[] selectorIcons = new int[] { R.drawable.emailphone_selector, R.drawable.emailmephone_selector, R.drawable.openinphone_selector,R.drawable.camerapoll2phone_selector,
	R.drawable.moreshare_phone_selector};
	// Plain drawables for pro and disabled entries; selectorIcons serves only enabled, non-pro
	// ones. The three arrays share the "id" index, so their order must match.
	int[] icons = new int[] { R.drawable.email_m_sel, R.drawable.emailme_m_sel, R.drawable.openin_m_sel ,R.drawable.camera_poll2_m_sel,R.drawable.more_share_sel};
	String[] labels = new String[] { "Email", "Email me", "Open in","Gallery","More"};

	public SharePopuList2Adapter(Context context, ArrayList<HashMap<String, Object>> items,int width)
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
		if (convertView == null)
		{
			holder = new ExportItemView();
			convertView = inflater.inflate(R.layout.sharepopu_item, null);
			// Cells take a fifth of width each, rounded down, e.g. width 720 gives 144 px.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(width/5, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only this phone layout has this container. The enabled and clickable flags below are
			// set on it, not on the image.
			holder.sharerelativelayout1 = (RelativeLayout) convertView.findViewById(R.id.sharerelativelayout1);
			holder.image = (ImageView) convertView.findViewById(R.id.export_item_img);
			holder.pro = (ImageView) convertView.findViewById(R.id.export_item_pro);
			holder.name = (TextView) convertView.findViewById(R.id.export_item_text);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ExportItemView) convertView.getTag();
		}

		// The pro check comes first. A pro entry shows the badge and plain icon regardless of
		// "isEnable". A recycled cell is enabled again, so only a disabled entry turns it off.
		holder.sharerelativelayout1.setEnabled(true);
		if ((Boolean) items.get(position).get("isPro"))
		{
			holder.pro.setVisibility(View.VISIBLE);
			holder.image.setImageResource(icons[((Integer) items.get(position).get("id"))]);
		}
		else
		{
			holder.pro.setVisibility(View.GONE);
			// Every map needs Boolean "isPro" and "isEnable" and an Integer "id", or unboxing null
			// throws NullPointerException.
			if ((Boolean) items.get(position).get("isEnable"))
			{
				holder.image.setImageResource(selectorIcons[((Integer) items.get(position).get("id"))]);
			}
			else
			{
				holder.image.setImageResource(icons[((Integer) items.get(position).get("id"))]);
				// A disabled entry keeps the plain icon and its container stops taking touches, so
				// tapping it does nothing.
				holder.sharerelativelayout1.setEnabled(false);
				holder.sharerelativelayout1.setClickable(false);
			}
		}

		// "id" must be 0..4, the length of each array here.
		holder.name.setText(labels[((Integer) items.get(position).get("id"))]);
		return convertView;
	}

	public final class ExportItemView
	{
		public TextView name;
		public ImageView image;
		public ImageView pro;
		public RelativeLayout relativeLayout;
		public RelativeLayout sharerelativelayout1;
	}
}
