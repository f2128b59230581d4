/*
 * Builds the cells of a six-entry pad share list that adds Fax to the phone set. Each map in the
 * caller's list picks, by its Integer "id", an icon and a label from three parallel arrays. Cells
 * are inflated once and reused through the holder stored in their tag.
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
public class SharePopuList2_padAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, Object>> items;
	MyApplication application;
	private int width;


	/** 正常状态时候的图标 */
	int[] selectorIcons = new int[] { R.drawable.emailphone_selector, R.drawable.emailmepad_selector, R.drawable.faxpad_selector, R.drawable.openinpad_selector,R.drawable.camerapoll2pad_selector,
	R.drawable.moresharepad_selector};
	// Used for pro entries and disabled ones; selectorIcons only for enabled, non-pro entries. All
	// three arrays hold six entries in the same order, indexed by "id".
	int[] icons = new int[] { R.drawable.email_xh_sel, R.drawable.emailme_xh_sel,R.drawable.fax_xh_sel, R.drawable.openin_xh_sel ,R.drawable.camera_poll2_xh_sel,R.drawable.more_share_pad_sel};
	String[] labels = new String[] { "Email", "Email me", "Fax", "Open in","Gallery" ,"More"};

	// width is split so each cell gets a fifth of it.
	public SharePopuList2_padAdapter(Context context, ArrayList<HashMap<String, Object>> items,int width)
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
		// The views are looked up only when a cell is inflated. Later calls read the holder back
		// from the tag.
		if (convertView == null)
		{
			holder = new ExportItemView();
			convertView = inflater.inflate(R.layout.sharepopu_paditem, null);
			// Integer division, e.g. width 1000 gives 200 px per cell at content height.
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

		// Each map must hold Boolean "isPro" and "isEnable" and an Integer "id". The badge is
		// shown or hidden on every bind, so a reused cell never keeps the last entry's state.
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

		// "id" must be 0..5 here, or the lookup throws ArrayIndexOutOfBoundsException.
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
