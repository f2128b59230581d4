/*
 * Binds maps with "id", "isPro" and "isEnable" entries to cells of a share popup. The id indexes
 * three parallel arrays of five entries: two icon sets and one set of names. Each newly inflated
 * cell is given a fifth of the width passed to the constructor, so five cells fill that width.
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

@SuppressLint("InflateParams")
public class SharePopuList1Adapter extends BaseAdapter{

    Context context;
    ArrayList<HashMap<String, Object>> items;
    LayoutInflater inflater;
    /**
     * phoneIcons, exportIcons and names are aligned by index, so an id from 0 to 4 picks one
     * service; for example, id 2 takes the third entry of each array. Any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    int [] phoneIcons={R.drawable.dropboxphone_selector,R.drawable.evernotephone_selector,
    R.drawable.drivephone_selector,R.drawable.boxphone_selector,
    R.drawable.onedrivephone_selector};
    int [] exportIcons={R.drawable.dropbox2_m,R.drawable.evernote2_m,
    R.drawable.drive2_m,R.drawable.box2_m,
    R.drawable.onedriver2_m};
    String [] names={"Dropbox","Evernote","Drive","Box","OneDrive"};
    MyApplication app;
    private int width;
    public SharePopuList1Adapter(Context context, ArrayList<HashMap<String, Object>> items,int width){
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
        app = MyApplication.getApplication(context);
        this.width = width;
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
        ExportItemView holder;
        View view = convertView;
        if (view == null) {
            holder = new ExportItemView();
            view = inflater.inflate(R.layout.sharepopu_item, null);
            // The width is set only when a cell is inflated. With width 1080, each cell is 216
            // pixels wide, and integer division drops any remainder.
            view.setLayoutParams(new ViewGroup.LayoutParams(width / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.image=(ImageView)view.findViewById(R.id.export_item_img);
            holder.pro=(ImageView)view.findViewById(R.id.export_item_pro);
            holder.name=(TextView)view.findViewById(R.id.export_item_text);
            view.setTag(holder);
        } else {
            holder = (ExportItemView) view.getTag();
        }
        // A pro entry always shows the badge and the export icon, whatever isEnable says.
        // Otherwise isEnable chooses between the phone selector icon and the export icon.
        if((boolean)items.get(i).get("isPro")){
            holder.pro.setVisibility(View.VISIBLE);
            holder.image.setImageResource(exportIcons[(int)items.get(i).get("id")]);
        }else{
            holder.pro.setVisibility(View.GONE);
            if ((boolean)items.get(i).get("isEnable")) {
                holder.image.setImageResource(phoneIcons[(int)items.get(i).get("id")]);
            } else {
                holder.image.setImageResource(exportIcons[(int)items.get(i).get("id")]);
            }
        }
        // The name always comes from the names array by id, not from the map.
        holder.name.setText(names[(int)items.get(i).get("id")]);
        return view;
    }

    public final class ExportItemView {
        public ImageView image, pro;
        public TextView name;
        public RelativeLayout relativeLayout;
    }
}
