/*
 * Scene model: a name, a picture, and per-light settings keyed by address. In unify mode the
 * picture's dominant color becomes every light's color; otherwise each light takes its stored
 * copy. checkAllLight applies the scene by walking State's lights, updating their views and
 * posting a ColorChang event for each on the default EventBus. A blurred background drawable is
 * built lazily from the picture and cached until the picture changes.
 */
package com.dordator.bleeboylight.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.control.event.ColorChang;
import com.dordator.bleeboyligt.tool.BitmapUtils;
import com.dordator.bleeboyligt.tool.Util;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Scene {

    private static final String TAG = Scene.class.getName();

    /**
     * With a null image, unifyColor stays 0; otherwise the dominant color is computed whether or
     * not unify mode is on.
     */
    public Scene(String name, Bitmap img) {
        sceneName = name;
        bitmap = img;
        if (bitmap != null) {
            unifyColor = BitmapUtils.getDominantColor(bitmap);
        }
    }

    /**
     * Replaces the random ID from the field initializer with a known one.
     */
    public static Scene createScene(String name, Bitmap img, String id) {
        Scene scene = new Scene(name, img);
        scene.setID(id);
        return scene;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Dropping the cached drawable makes the next getBackGroundBitmap blur the new picture; the
     * dominant color is refreshed only in unify mode.
     */
    public void setBitmap(Bitmap mBitmap) {
        backgroundDrawable = null;
        this.bitmap = mBitmap;
        if (isUnifyColor && bitmap != null) {
            unifyColor = BitmapUtils.getDominantColor(bitmap);
        }
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String mName) {
        this.sceneName = mName;
    }

    /**
     * Blurs once and caches the result; returns null while there is no bitmap.
     */
    public Drawable getBackGroundBitmap(Context mContext) {
        if (backgroundDrawable != null) {
            return backgroundDrawable;
        } else {
            if (bitmap != null) {
                backgroundDrawable = BitmapUtils.BoxBlurFilter(bitmap, mContext);
            }
            return backgroundDrawable;
        }
    }

    /**
     * The shared State is fetched once, when the Scene is created.
     */
    private State state = State.getState();
    private String sceneName;
    private Bitmap bitmap;
    private Drawable backgroundDrawable;
    // 是否统一颜色
    private boolean isUnifyColor = true;
    // 统一颜色
    private int unifyColor;

    /**
     * Keyed by address, so adding a light with an address already present replaces the earlier
     * copy.
     */
    private Map<String, Light> lightMap = new HashMap<>();
    private Light[] allLight;
    private String ID = UUID.randomUUID().toString();

    private void setID(String id) {
        ID = id;
    }

    public String getID() {
        return ID;
    }

    public boolean isSelected(String address) {
        if (lightMap.containsKey(address))
            return true;
        else
            return false;

    }

    public void addLight(Light l) {
        if (l != null) {
            // Stores a copy, so later changes to the caller's Light do not change the scene; cold,
            // warm and room fields are not carried over.
            Light light = new Light(l.getAddress(), l.getColor(), l.isTurnOn, l.isInColdWarmState, l.getName());
            lightMap.put(light.getAddress(), light);
        }
    }

    public void removeLight(String address) {
        if (address != null)
            lightMap.remove(address);
    }


    public boolean isUnifyColor() {
        return isUnifyColor;
    }

    public void setUnifyColor(boolean isUnifyColor) {
        this.isUnifyColor = isUnifyColor;
    }

    public void checkAllLight() {
        // Every light in State is switched out of cold/warm mode and marked not cold-warm RGB
        // first, even one the scene then leaves unchanged.
        for (Light l : state.getAllLight()){
            l.setIsColdWarmRgb(false);
            l.isInColdWarmState = false;
            Light ll = null;
            if (isUnifyColor) {
                // Unify mode changes the live light itself: its color becomes unifyColor and it is
                // turned on.
                ll = l;
                ll.setColor(unifyColor);
                Log.e("Scene", "---unifyColor---" + unifyColor + "---" + Util.toHexEncoding(unifyColor) + "---红---" + Color.red(unifyColor) + "---绿---" + Color.green(unifyColor) + "---蓝---" + Color.blue(unifyColor));
                ll.isTurnOn = true;
            } else {
                // Otherwise the scene's stored copy is used; a light not in the scene gives null
                // and is only logged.
                ll = lightMap.get(l.getAddress());
            }

            if (ll != null) {
                // The view is updated before the event is posted, both from the chosen light's
                // color and on flag.
                state.updateViewColor(ll.getAddress(), ll.getColor(), ll.isTurnOn);
                Log.e(TAG, "---场景的RGB改变---" + Util.toHexEncoding(ll.getColor()) + "---红---" + Color.red(ll.getColor()) + "---绿---" + Color.green(ll.getColor()) + "---蓝---" + Color.blue(ll.getColor()));
                ColorChang c = new ColorChang(ll.getAddress(), ll.getColor(),ll.isTurnOn);
                EventBus.getDefault().post(c);
            } else {
                Log.e(TAG, "---ll为空");
            }

        }
    }

    /**
     * Addresses not in the scene are ignored.
     */
    public void setLightColor(String address, int color, boolean isTurn) {
        Light l = lightMap.get(address);
        if (l != null) {
            l.setColor(color);
            l.isTurnOn = isTurn;
        }
    }

    private void clearAllLight() {
        lightMap = null;
    }

    /**
     * Returns a live view of the map's values, so removing through it changes the scene.
     */
    public Collection<Light> getAllLight() {
        return lightMap.values();
    }
}
