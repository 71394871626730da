/*
 * Adapts a list of scenes to grid cells, each showing the scene's picture and name. The list is
 * kept by reference, so changes to it show after notifyDataSetChanged. Each cell's child views are
 * looked up once and kept in a ViewHolder stored as the view's tag.
 */
package com.dordator.bleeboylight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.model.Scene;

import java.util.List;

/**
 * 场景 GridView的适配器：场景图片与名字
 */
public class SceneAdapter extends BaseAdapter {
    private static final String TAG = "SceneAdapter";
    private LayoutInflater mInflater;
    private List<Scene> mList;

    public SceneAdapter(Context context, List<Scene> pojos) {
        mInflater = LayoutInflater.from(context);
        this.mList = pojos;
    }

    public int getCount() {
        return mList.size();
    }

    public Scene getItem(int i) {
        return mList.get(i);
    }

    public long getItemId(int i) {
        // The position serves as the id, so ids do not stay stable when the list changes.
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params of the XML root are not applied.
            convertView = mInflater.inflate(R.layout.scene_item, null);
            holder = new ViewHolder();
            holder.ivScene = (ImageView) convertView.findViewById(R.id.iv_scene_item);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_scene_item_name);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so the view lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }
        Scene scene = getItem(position);
        holder.ivScene.setImageBitmap(scene.getBitmap());
        holder.tvName.setText(scene.getSceneName());
        return convertView;
    }

    private final class ViewHolder {
        private ImageView ivScene;
        private TextView tvName;
    }
}
