/*
 * Stores a list of lights, each with address, color, x/y position, room name and room id, as one
 * JSON array string under the key "lightRoom" in the app's default SharedPreferences, and reads it
 * back into Light objects. The static writeLight list caches the last list written or fully read,
 * and updateLight edits that cache before rewriting it. So updateLight only sees lights that went
 * through writeLight or readLight earlier in the same process. Writes end in writeLightRoom and
 * reads start in readFile, and both sides use the lightKey names.
 */
package com.dordator.bleeboyligt.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dordator.bleeboylight.model.Light;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLightRoomUtils {
    private static String TAG = JsonLightRoomUtils.class.getSimpleName();

    private static String allLightStrig = "";
    private static String allreadString = "";

    /**
     * Holds the same list object last passed to writeLight, or the list built by the last fully
     * parsed readLight; it starts empty, so calling updateLight before either one saves "[]".
     */
    private static List<Light> writeLight = new ArrayList<>();

    private static SharedPreferences lightRoomSharedPreferences = null;

    private static String allString = "";

    /**
     * 保存房间信息
     * @param writeLightList 要保存的灯列表
     */
    public static boolean writeLight(Context mContext, List<Light> writeLightList) {
        // Keeping the caller's reference means a removal in updateLight also changes the list the
        // caller passed in.
        writeLight = writeLightList;

        try {
            JSONArray jsonLight = new JSONArray();
            for (Light l : writeLightList) {
                JSONObject light = new JSONObject();
                light.put(lightKey.address, l.getAddress());
                light.put(lightKey.color, l.getColor());
                light.put(lightKey.x, l.x);
                light.put(lightKey.y, l.y);
                light.put(lightKey.roomName, l.getRoomName());
                light.put(lightKey.roomNameId, l.getRoomNameId());

                jsonLight.put(light);
                Log.e(TAG, "---地址为---" + l.getAddress() + "---坐标X--" + l.x + "---坐标Y---" + l.y + "---房间名---" + l.getRoomName() + "---房间编号---" + l.getRoomNameId());
            }
            // One object per light in list order; an empty input list produces "[]".
            allLightStrig = jsonLight.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writeLightRoom(allLightStrig,mContext);
    }

    /**
     * 更新灯：移除地址相同的灯后重新保存
     * @param light 要更新的灯
     */
    public static boolean updateLight(Context mContext, Light light) {
        // Removes only the first light whose address matches and breaks at once, because
        // continuing a for-each after remove would throw ConcurrentModificationException.
        for (Light l : writeLight) {
            if (l.getAddress().equals(light.getAddress())) {
                writeLight.remove(l);
                break;
            }
        }
        // Rewrites the whole cached list, so writeLight ends up pointing at the same list again.
        return writeLight(mContext, writeLight);

    }

    public static boolean writeLightRoom(String allLightStrig, Context lightConext) {
        Log.e(TAG, "---writeLight保存的信息为---" + allLightStrig);
        lightRoomSharedPreferences = PreferenceManager.getDefaultSharedPreferences(lightConext);
        SharedPreferences.Editor lightRoomEditor = lightRoomSharedPreferences.edit();
        lightRoomEditor.putString("lightRoom", allLightStrig);
        // commit writes synchronously and returns whether the value reached storage, and that
        // result is what writeLight and updateLight return.
        return lightRoomEditor.commit();
    }

    /**
     * 读取房间信息
     * 返回灯的集合，灯里面有房间信息
     */
    public static List<Light> readLight(Context mContext) {
        List<Light> light = new ArrayList<>();
        allreadString = readFile(mContext);

        // An empty string is readFile's default when nothing was saved; the result is then an
        // empty list and the cache is left as it was.
        if (!allreadString.equals("")) {
            Log.e(TAG, "---readLight保存的信息为---" + allreadString);
            try {
                JSONArray jsonArray = new JSONArray(allreadString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject lightObject = jsonArray.getJSONObject(i);
                    Light l = new Light(lightObject.getString(lightKey.address), lightObject.getInt(lightKey.color));
                    l.x = lightObject.getInt(lightKey.x);
                    l.y = lightObject.getInt(lightKey.y);
                    l.setRoomName(lightObject.getString(lightKey.roomName));
                    l.setRoomNameId(lightObject.getInt(lightKey.roomNameId));
                    light.add(l);
                    Log.e(TAG, "---地址为---" + l.getAddress() + "---坐标X--" + l.x + "---坐标Y---" + l.y + "---房间名---" + l.getRoomName() + "---房间编号---" + l.getRoomNameId());
                }
                // The cache is replaced only after every element parses. On a JSONException the
                // lights parsed so far are still returned, but writeLight keeps its old contents.
                writeLight = light;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return light;
    }

    public static String readFile(Context lightConext) {
        lightRoomSharedPreferences = PreferenceManager.getDefaultSharedPreferences(lightConext);
        allString = lightRoomSharedPreferences.getString("lightRoom", "");
        return allString;
    }

    /**
     * getString and getInt throw on a missing key, so renaming any of these makes earlier saved
     * data fail to load in readLight.
     */
    static class lightKey {
        static final String address = "address";
        static final String color = "color";
        static final String x = "x";
        static final String y = "y";
        static final String roomName = "roomName";
        static final String roomNameId = "roomNameId";
    }

}
