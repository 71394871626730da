/*
 * Saves and loads app data as JSON text in private internal files: lights and rooms together in
 * one file, scenes in another. writeJson builds one object holding a "LightList" array and a
 * "RoomList" array and hands the text to writeFile. parseLight and parseRoom each reread that
 * whole file and pick out their own array. writeSceneJson and parseScene do the same for scenes,
 * and each scene carries its own nested light list. readFile returns an empty string when the file
 * cannot be read, and the parsers turn that, or malformed JSON, into an empty or partial list
 * instead of throwing.
 */
package com.dordator.bleeboyligt.tool;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dordator.bleeboylight.activity.MainActivity;
import com.dordator.bleeboylight.model.Light;
import com.dordator.bleeboylight.model.Room;
import com.dordator.bleeboylight.model.Scene;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static final String TAG = "JsonUtils";
    private static final String FILE_ROOM_LIGHT_NAME = "room_light_config";
    public static final String FILE_SCENE_NAME = "scene_config";

    /**
     * Light entries keep address, name, room UUID and x/y only, so parseLight has no stored color
     * or on-state to restore.
     */
    public static boolean  writeJson(List<Light> lightList, List<Room> roomList, MainActivity mainActivity) {
        String allString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray lightArray = new JSONArray();
            JSONArray roomArray = new JSONArray();
            for (Light l : lightList) {
                JSONObject light = new JSONObject();
                light.put(LightKey.address, l.getAddress());
                light.put(LightKey.name, l.getName());
                light.put(LightKey.RoomUUID, l.getRoomUUID());

                light.put(LightKey.x, l.x);
                light.put(LightKey.y, l.y);
                lightArray.put(light);
            }

            for (Room r : roomList) {
                // Entries whose ID equals Room.RoomPLUS are left out of the file, and parseRoom
                // filters the same ID again when reading.
                if (!r.getID().equals(Room.RoomPLUS)) {
                    JSONObject room = new JSONObject();
                    room.put(RoomKey.ID, r.getID());
                    room.put(RoomKey.RoomName, r.getRoomNameString());
                    roomArray.put(room);
                }

            }

            jsonObject.put(LightKey.list, lightArray);
            jsonObject.put(RoomKey.list, roomArray);
            allString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG,"create  "+FILE_ROOM_LIGHT_NAME+" err "+e);
            // A failure while building the JSON returns false before writeFile runs, so the
            // existing file is left unchanged.
            return false;
        }

        return writeFile(FILE_ROOM_LIGHT_NAME,allString,mainActivity);
    }


    public static List<Light> parseLight(MainActivity mainActivity) {
        List<Light> lightList = new ArrayList<>();
        String allString = readFile(FILE_ROOM_LIGHT_NAME,mainActivity);
        // There is no empty-string check here: an empty or missing file makes new JSONObject
        // throw, which is caught below and gives an empty list.
        try {
            JSONObject json = new JSONObject(allString);
            Log.e("LiMingJSON",json.toString());
            JSONArray lightArray = json.getJSONArray(LightKey.list);
            for (int i = 0; i < lightArray.length(); i++) {
                JSONObject light = lightArray.getJSONObject(i);
                // Color is passed as 0 and the next two arguments as true, in the same positions
                // that parseScene fills from color, isTurn and a constant true.
                Light l = new Light(light.getString(LightKey.address), 0, true, true, light.getString(LightKey.name));
                l.setRoomUUID(light.getString(LightKey.RoomUUID));
                l.x = light.getInt(LightKey.x);
                l.y = light.getInt(LightKey.y);
                lightList.add(l);
                Log.e("JSONUtilsLiMing",lightList.get(i).getAddress()+"和"+i);
            }
        } catch (JSONException e) {
            // A failure part-way, such as a light missing RoomUUID, x or y, returns the lights
            // parsed before it.
            Log.i(TAG, "parse json err " + e);
            e.printStackTrace();
        }
        return lightList;
    }

    public static List<Room> parseRoom(MainActivity mainActivity) {
        List<Room> roomList = new ArrayList<>();
        String allString = readFile(FILE_ROOM_LIGHT_NAME,mainActivity);
        if (!allString.equals("")&&allString!=null) {
            try {
                JSONObject json = new JSONObject(allString);
                Log.i(TAG, "read json " + json.toString());
                JSONArray roomArray = json.getJSONArray(RoomKey.list);
                for (int i = 0; i < roomArray.length(); i++) {
                    JSONObject roomJSON = roomArray.getJSONObject(i);

                    // Each room has its own try, so an entry missing ID or RoomName is logged and
                    // skipped while the rest are still read. Only an unparsable file or a missing
                    // RoomList empties the whole result.
                    try {
                        if (!roomJSON.getString(RoomKey.ID).equals(Room.RoomPLUS)) {
                            String id = roomJSON.getString(RoomKey.ID);
                            String name = roomJSON.getString(RoomKey.RoomName);
                            Room room = Room.createRoom(id, name, null);
                            roomList.add(room);
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, "parse json err " + e);
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, "parse json err " + e);
                e.printStackTrace();
            }
        }

        return roomList;
    }

    /**
     * 保存个scene_config文件，用于读取已经存储的场景信息
     */
    public static boolean writeSceneJson(List<Scene> sceneList, Activity activity) {
        String allString = "";
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray sceneArray = new JSONArray();

            for (Scene s : sceneList) {
                JSONObject sceneItem = new JSONObject();
                sceneItem.put(SceneKey.ID, s.getID());
                sceneItem.put(SceneKey.SceneName, s.getSceneName());
                sceneItem.put(SceneKey.isUnifyColor, s.isUnifyColor());

                // Each scene nests its own LightList holding address, color, name and on-state,
                // but no position or room.
                JSONArray lightArray = new JSONArray();
                Iterable<Light> lights = s.getAllLight();
                for (Light l : lights) {
                    JSONObject light = new JSONObject();
                    light.put(LightKey.address, l.getAddress());
                    light.put(LightKey.color, l.getColor());
                    light.put(LightKey.name, l.getName());
                    light.put(LightKey.isTurn, l.isTurnOn);
                    lightArray.put(light);
                }

                sceneItem.put(LightKey.list, lightArray);
                sceneArray.put(sceneItem);
            }
            jsonObject.put(SceneKey.list, sceneArray);
            allString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG,"create "+FILE_SCENE_NAME+"  err "+e);
            // As in writeJson, a build failure returns false and the scene file is not touched.
            return false;
        }
        return writeFile(FILE_SCENE_NAME,allString,activity);
    }

    /**
     * 读取场景列表信息
     */
    public static List<Scene> parseScene(Activity activity) {
        List<Scene> sceneList = new ArrayList<>();
        String allString = readFile(FILE_SCENE_NAME,activity);

        if (!allString.equals("")&&allString!=null) {
            // One try covers all scenes, so a malformed scene or light entry ends parsing there:
            // scenes before it are returned, and the failing scene and everything after it are
            // dropped.
            try {
                JSONObject json = new JSONObject(allString);
                Log.i(TAG, "parse   scene_config  " + json.toString());
                JSONArray sceneArray = json.getJSONArray(SceneKey.list);
                for (int i = 0; i < sceneArray.length(); i++) {
                    JSONObject s =  sceneArray.getJSONObject(i);
                    // createScene takes the name first and the stored ID third, so each scene
                    // keeps its ID across save and load.
                    Scene sceneItem = Scene.createScene(s.getString(SceneKey.SceneName),null,s.getString(SceneKey.ID));
                    sceneItem.setUnifyColor(s.getBoolean(SceneKey.isUnifyColor));
                    JSONArray lightArray = s.getJSONArray(LightKey.list);
                    for (int j = 0; j < lightArray.length(); j++) {
                        JSONObject l = lightArray.getJSONObject(j);
                        // The stored isTurn fills the third constructor argument; the fourth is
                        // always true.
                        Light lightItem = new Light(l.getString(LightKey.address),l.getInt(LightKey.color),l.getBoolean(LightKey.isTurn),true,l.getString(LightKey.name));
                        sceneItem.addLight(lightItem);
                    }
                    sceneList.add(sceneItem);
                }
            } catch (JSONException e) {
                Log.i(TAG, "parse json err " + e);
                e.printStackTrace();
            }
        }
        return sceneList;
    }

    /**
     * RoomList sits next to LightList at the top level of room_light_config.
     */
    static class RoomKey {
        static final String list = "RoomList";
        static final String ID = "ID";
        static final String RoomName = "RoomName";
    }

    /**
     * LightKey.list names the light array both at the top of room_light_config and inside each
     * scene object.
     */
    static class LightKey {
        static final String list = "LightList";
        static final String address = "address";
        static final String name = "name";
        static final String RoomUUID = "RoomUUID";
        static final String x = "x";
        static final String y = "y";
        static final String color = "color";
        static final String isTurn = "isTurn";
    }


    //{"SceneList":[{"ID":"cde5e6b1-98c9-432d-8c2a-f4e4f03bb8a4","SceneName":"name","isUnifyColor":false,
    // "LightList":[{"address":"a1:b1:c1","color":12,"name":"name","isTurn":true},
    //            {"address":"a1:b1:c2","color":13,"name":"name","isTurn":true}]}]}
static class SceneKey {
    static final String  list = "SceneList";
    static final String ID = "ID";
    static final String  SceneName = "SceneName";
    static final String  isUnifyColor = "isUnifyColor";
}

    /**
     * 获取本地文件内容
     */
    private static String readFile(String fileName, Activity activity)  {
        String allString = "";
        // openFileInput reads from the app's private files directory. A missing file throws
        // FileNotFoundException, which is an IOException, so the method then returns an empty
        // string.
        try (FileInputStream fis = activity.openFileInput(fileName)) {
            byte[] buff = new byte[1024];
            // The bytes are decoded once at the end, so a character split between two reads stays
            // whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int hasRead = 0;

            // read returns -1 at end of stream; a read into a non-empty buffer blocks until it has
            // at least one byte, so the > 0 test ends only at the end of the file.
            while ((hasRead = fis.read(buff)) > 0) {
                sb.write(buff, 0, hasRead);
            }
            // toString decodes with the platform default charset, the same one getBytes uses in
            // writeFile.
            allString = sb.toString();
            Log.i(TAG,"read "+fileName+" success"+allString);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG,"read  "+fileName+"err "+e);
        }

        return allString;
    }

    /**
     * 写入本地文件，存储字符串内容
     */
    private static boolean writeFile(String fileName, String allString, Activity activity){
        Log.i(TAG,"save  start"+fileName+"  "+allString);
        boolean saveSuccess = false;
        // MODE_PRIVATE replaces any existing content, so each save rewrites the whole file;
        // try-with-resources closes the stream.
        try (FileOutputStream fos = activity.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            fos.write(allString.getBytes());
            Log.i(TAG,"save  success "+fileName);
            // Set only after write returns without an exception, so false means nothing or only
            // part of the text was written.
            saveSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG,"save IOError "+fileName+"  "+e);
        }catch (Exception e){
            e.printStackTrace();
            Log.i(TAG,"save Error"+fileName+"  "+e);
        }
        return saveSuccess;
    }
}
