/*
 * Serializable model of one light: address, name, RGB color, cold and warm levels, on flag, room
 * membership, position on a room layout, and the ImageView that draws it. LightViewFactory creates
 * the view and links it back through setView, using x and y for placement. Scene keeps its own
 * copies of lights, made with the five-argument constructor, to hold per-scene settings.
 */
package com.dordator.bleeboylight.model;

import android.graphics.Color;
import android.widget.ImageView;

import java.io.Serializable;

public class Light implements Serializable {
    private static int LightNum = 0;
    private String name;
    /**
     * Defaults to an empty string, so getAddress is non-null after the no-argument constructor.
     */
    private String address = "";
    /**
     * Lights start white until a constructor or setColor says otherwise.
     */
    private int color = Color.WHITE;
    private int cold=0;
    private int warm=0;
    public boolean isTurnOn = false;
    public boolean isInColdWarmState = false;
    /**
     * Stays -1 until setRoomId is called.
     */
    private int roomId = -1;
    private String roomUUID = "";
    //房间位置信息
    public int x = 0;
    public  int y = 0;
    public String roomName;
    public int roomNameId = 0;

    private boolean isColdWarmRgb = true;

    private boolean isLightState=true;

    public int getRoomNameId() {
        return roomNameId;
    }

    public void setRoomNameId(int roomNameId) {
        this.roomNameId = roomNameId;
    }

    public boolean isColdWarmRgb() {
        return isColdWarmRgb;
    }

    public void setIsColdWarmRgb(boolean isColdWarmRgb) {
        this.isColdWarmRgb = isColdWarmRgb;
    }

    public String getRoomName() {
        return roomName;
    }


    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomUUID(String roomUUID) {
        this.roomUUID = roomUUID;
    }

    public boolean isInColdWarmState() {
        return isInColdWarmState;
    }

    public void setInColdWarmState(boolean isInColdWarmState) {
        this.isInColdWarmState = isInColdWarmState;
    }

    /**
     * Only this setter also switches the light into cold/warm state; setting the levels any other
     * way is not possible, and leaving the state needs setInColdWarmState(false).
     */
    public void setColdAndWarm(int cold, int warm) {
        this.cold = cold;
        this.warm = warm;
        isInColdWarmState = true;
    }

    public int getCold() {
        return cold;
    }

    public int getWarm() {
        return warm;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }


    public Light() {

    }

    /**
     * Leaves name null and isTurnOn false.
     */
    public Light(String address, int color) {
        super();
        this.address = address;
        this.color = color;
    }

    /**
     * Does not take cold, warm, room or position values, so a Light built here, as Scene.addLight
     * does, keeps only these five fields plus defaults.
     */
    public Light(String address, int color, boolean turn_on, boolean isColdWarm, String name) {
        this.name = name;
        this.address = address;
        this.color = color;
        this.isTurnOn = turn_on;
        this.isInColdWarmState = isColdWarm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Set by LightViewFactory.createLight so code holding the Light can reach its on-screen view.
     */
    private ImageView mView;

    public void setView(ImageView v) {
        mView = v;
    }

    public ImageView getView() {
        return mView;
    }
}
