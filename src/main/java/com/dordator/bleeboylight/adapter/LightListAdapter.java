/*
 * Feeds a horizontal list of Light objects, one row per light with its name and a round swatch of
 * its color, drawn as a bitmap each time the row is bound. Lights that are off get a black swatch.
 * Rows are recycled through a LightViewHolder kept as the view's tag, and each bind turns on
 * long-click and fits a fresh DragControl touch listener. The list given to the constructor is
 * kept by reference, so addItem and removeItem change the caller's list and then refresh the view.
 */
package com.dordator.bleeboylight.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.control.DragControl;
import com.dordator.bleeboylight.control.LightViewHolder;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboyligt.tool.OperateHardware;

import java.util.List;

/**
 * Item列表适配器
 *
 */
public class LightListAdapter extends BaseAdapter {
    private static final String TAG = "LightListAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Light> mList;
    private int mWidth;
    private View mView;
    public LightListAdapter(Context context, List<Light> pojos) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mList = pojos;
        // Swatch side is 40dp converted to pixels once here, then used for every bitmap this
        // adapter draws.
        mWidth = OperateHardware.dip2px(mContext, 40f);

    }
    /**
     * Removal goes by the Light's equals; the list is refreshed even when nothing matched.
     */
    public void removeItem(Light light){
        this.mList.remove(light);
        this.notifyDataSetChanged();
    }

    public void setmView(View mView) {
        this.mView = mView;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        LightViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.horizontallistview_item, null);
            holder = new LightViewHolder();
            holder.ivLightColor = (ImageView) convertView
                    .findViewById(R.id.hv_item_led);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.hv_item_name);
            convertView.setTag(holder);

        }else{
            holder = (LightViewHolder) convertView.getTag();
        }
        holder.light = getItem(position);
        // Binding changes the shared Light itself, marking it as not tied to a room name (-1)
        // whenever it appears in this list.
        holder.light.setRoomNameId(-1);
        holder.tvName.setText(holder.light.getName());
        int c;
        // An off light shows black whatever color it keeps, so the stored color survives being
        // switched off.
        if(holder.light.isTurnOn){
            c = holder.light.getColor();
        }else{
            c = Color.BLACK;
        }


        holder.ivLightColor.setImageBitmap(getBitmap(c,position));
        // 开启长按事件
        convertView.setLongClickable(true);
        // A new DragControl is attached on every bind and replaces the listener a recycled row
        // carried.
        // 生成新的监听
        convertView.setOnTouchListener(new DragControl());


        return convertView;
    }

    // 从饱和到透明的圆形渐变
    private Bitmap getBitmap(int color,int position){
        // A new ARGB_4444 square bitmap is made on every bind, sized mWidth by mWidth.
        Bitmap newb = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_4444); // 创建一个边长为mWidth的位图
        Canvas canvasTemp = new Canvas(newb);
        Paint p = new Paint();
        //渲染颜色
        p.setColor(color);
        p.setAntiAlias(true);// 消除锯齿
        // First pass fills a solid disc; with mWidth 120 the center is (60,60) and the radius 60,
        // and integer division rounds an odd side down.
        canvasTemp.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2, p);
//同心渐变色
        int[] colors = new int[] { color, 0 };

        // Second pass paints over the same disc with a gradient running from the color at the
        // center to 0, fully transparent, at the rim.
        RadialGradient mRadialGradient = new RadialGradient(mWidth / 2, mWidth / 2, mWidth / 2, colors, null, Shader.TileMode.REPEAT);
        p.setShader(mRadialGradient);
        canvasTemp.drawCircle(mWidth/2 , mWidth/2, mWidth/2, p);

        return newb;
    }
    /**
     * 增加一个ITEM
     *
     */
    public void addItem(Light light) {
        // Duplicates by equals are kept out, and the view is refreshed only when a light is really
        // added.
        if(!mList.contains(light)){
            mList.add(light);
            notifyDataSetChanged();
        }

    }

}
