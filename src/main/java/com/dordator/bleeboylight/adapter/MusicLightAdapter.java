/*
 * Shows lights in the horizontal item layout for the music screen: each row binds a Light's name
 * and a swatch bitmap taken from LightBitmapFactory. An off light's swatch is black. Rows are
 * recycled through the inner ViewHolder stored as the view tag. No listeners are attached, so rows
 * only display state.
 */
package com.dordator.bleeboylight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightBitmapFactory;
import com.dordator.bleeboyligt.tool.OperateHardware;

import java.util.List;

/**
 * Item列表适配器
 *
 */
public class MusicLightAdapter extends BaseAdapter {
    private static final String TAG = "MusicLightAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Light> mList;

    // 记录ITEM 的宽度
    private int mWidth;


    public MusicLightAdapter(Context context, List<Light> pojos) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mList = pojos;
        // Swatch side is 40dp in pixels, worked out once and passed to LightBitmapFactory on each
        // bind.
        mWidth = OperateHardware.dip2px(mContext, 40f);

    }


    public int getCount() {
        return mList.size();
    }

    public Light getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {

        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getItemId, which returns the position, so an id names a slot, not a
        // particular Light.
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
            holder = new ViewHolder();
            holder.ivLightColor = (ImageView) convertView
                    .findViewById(R.id.hv_item_led);
            holder.lightName = (TextView) convertView
                    .findViewById(R.id.hv_item_name);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.light = getItem(position);
        holder.lightName.setText(holder.light.getName());
        Log.e(TAG,"---这是什么情况啊---"+holder.light.isTurnOn+"---颜色为---"+holder.light.getColor());
        int c;
        // An off light is drawn black, leaving its stored color as it was.
        if(holder.light.isTurnOn){
            c = holder.light.getColor();
        }else{
            c = Color.BLACK;
        }
        // A swatch bitmap is requested on every bind, including for recycled rows.
        holder.ivLightColor.setImageBitmap(LightBitmapFactory.getBitmap(c,mWidth));


        return convertView;
    }

    public final class ViewHolder {
        private Light light;
        private ImageView ivLightColor;
        private TextView lightName;
    }

}
