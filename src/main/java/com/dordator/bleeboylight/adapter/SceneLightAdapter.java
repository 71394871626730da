/*
 * Backs the GridView used to choose lights for a scene: each row shows a light's swatch, name and
 * a checkbox marking whether that light is in the current Scene. The scene is set from outside
 * through setScene; ticking a box adds the row's light to it and clearing one removes it by
 * address. Rows are recycled through the inner ViewHolder, and the checkbox listener is attached
 * only once, at inflation. It reads holder.light when it fires, so a recycled row always acts on
 * the light it shows now.
 */
package com.dordator.bleeboylight.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.LightBitmapFactory;
import com.dordator.bleeboylight.model.Scene;
import com.dordator.bleeboyligt.tool.OperateHardware;

import java.util.List;

/**
 * 添加场景灯光 GridView的适配器
 *
 */
public class SceneLightAdapter extends BaseAdapter {
    private static final String TAG = "SceneLightAdapter";
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Light> mList;
    private Scene scene;

    // 记录ITEM 的宽度
    private int mWidth;


    public SceneLightAdapter(Context context, List<Light> pojos) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mList = pojos;
        // Swatch side is 40dp in pixels, worked out once.
        mWidth = OperateHardware.dip2px(mContext, 40f);

    }
    public Scene getScene() {
        return scene;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.light_item, null);
            holder = new ViewHolder();
            holder.ivLightColor = (ImageView) convertView
                    .findViewById(R.id.hv_item_led);
            holder.checkBox_light = (CheckBox) convertView
                    .findViewById(R.id.checkBox_light);
            holder.lightName = (TextView) convertView
                    .findViewById(R.id.editText_light_name);
            // A final copy of the holder lets the listener read whichever light is bound to the
            // row at event time.
            final ViewHolder currentHolder = holder;
            holder.checkBox_light
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // With no scene set, checkbox changes are ignored.
                            if(scene!=null) {
                                if (isChecked) {
                                    scene.addLight(currentHolder.light);
                                } else {
                                    scene.removeLight(currentHolder.light.getAddress());
                                }
                            }

                        }
                    });
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The light is bound before setChecked below, so a listener call caused by binding acts on
        // this row's light.
        holder.light = getItem(position);
        holder.lightName.setText(holder.light.getName());
        int c;
        // An off light shows a black swatch and keeps its stored color.
        if(holder.light.isTurnOn){
            c = holder.light.getColor();
        }else{
            c = Color.BLACK;
        }
        holder.ivLightColor.setImageBitmap(LightBitmapFactory.getBitmap(c,mWidth));
        if(scene!=null) {
            // setChecked calls the listener when the state changes, which adds or removes the same
            // light to match what isSelected reported.
            holder.checkBox_light.setChecked(scene.isSelected(holder.light.getAddress()));
        }
        return convertView;
    }

    public final class ViewHolder {
        private Light light;
        private ImageView ivLightColor;
        private CheckBox checkBox_light;
        private TextView lightName;
    }

    /**
     * 设置当前场景
     *
     * @param scene
     */
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    /**
     * Needs a scene to be set; it refreshes the grid, then records the light's current color and
     * on flag in the scene by address.
     */
    public void changLight(Light l){
        this.notifyDataSetChanged();
        scene.setLightColor(l.getAddress(),l.getColor(),l.isTurnOn);
    }
}
