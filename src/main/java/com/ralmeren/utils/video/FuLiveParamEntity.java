/*
 * Holds one set of beauty-filter settings, with defaults, as a serializable bean that
 * FuLiveParamUtils stores per user in a database cache. FuLiveUtils.initFuliveParam reads each
 * declared field by reflection and passes the field's own name as the parameter key to the
 * faceunity beautification item. Renaming a field therefore changes the key the SDK receives. Each
 * field's type picks the setter overload that is used, so the Java type of a field matters as much
 * as its value.
 */
package com.ralmeren.utils.video;

import java.io.Serializable;

/**
 * Serializable because the whole object is what DataBaseCacheManager stores under the key
 * "FuLiveParam" and rebuilds with getCache(..., FuLiveParamEntity.class).
 */
public class FuLiveParamEntity  implements Serializable {
    /**
     * Int fields such as this one come back from Field.get as Integer, so initFuliveParam sends
     * them through the int overload of fuItemSetParam.
     */
    private int is_beauty_on = 1;
    /**
     * The only String field; it is sent with the String overload and read back with
     * fuItemGetParamString. If it is set to null, Field.get returns null and the fallback branch's
     * toString throws; the catch in initFuliveParam then logs the error and skips every field
     * after it.
     */
    private String filter_name = "origin";
    /**
     * Float fields come back as Float and take the float overload of fuItemSetParam. The
     * initializers here are the values a user gets when the cache has no saved entry.
     */
    private float filter_level = 1.0f;
    private float face_shape_level =  1.0f;
    private int change_frames = 1;
    /**
     * An int key, unlike face_shape_level above it, so it goes through the int branch.
     */
    private int face_shape = 4;
    private float eye_enlarging = 0.5f;
    private float cheek_thinning = 0.1f;
    private float cheek_v = 0f;
    private float cheek_narrow = 0.1f;
    private float cheek_small = 0f;
    private float intensity_nose  = 0f;
    private float intensity_forehead  = 0f;
    private float intensity_mouth  = 0f;
    private float intensity_chin  = 0f;
    private float color_level = 0.5f;
    private float red_level = 0f;
    /**
     * The default 5f is passed through unchanged; no range check is made on this or any other
     * field.
     */
    private float blur_level = 5f;
    private int skin_detect = 1;
    private float nonskin_blur_scale = 0.5f;
    private int heavy_blur = 0;
    private int blur_type = 0;

    /**
     * Getters and setters only touch this object. A change reaches the SDK when
     * FuLiveParamUtils.save calls initFuliveParam, which applies the entity held in memory by
     * FuLiveParamUtils.
     */
    public int getIs_beauty_on() {
        return is_beauty_on;
    }

    /**
     * No validation is done: any int is stored and later sent to the SDK as is.
     */
    public void setIs_beauty_on(int is_beauty_on) {
        this.is_beauty_on = is_beauty_on;
    }

    public String getFilter_name() {
        return filter_name;
    }

    /**
     * Storing null here is allowed, but it makes the reflective apply step fail at this field, as
     * described above.
     */
    public void setFilter_name(String filter_name) {
        this.filter_name = filter_name;
    }

    public float getFilter_level() {
        return filter_level;
    }

    public void setFilter_level(float filter_level) {
        this.filter_level = filter_level;
    }

    public float getFace_shape_level() {
        return face_shape_level;
    }

    public void setFace_shape_level(float face_shape_level) {
        this.face_shape_level = face_shape_level;
    }

    public int getChange_frames() {
        return change_frames;
    }

    public void setChange_frames(int change_frames) {
        this.change_frames = change_frames;
    }

    public int getFace_shape() {
        return face_shape;
    }

    public void setFace_shape(int face_shape) {
        this.face_shape = face_shape;
    }

    public float getEye_enlarging() {
        return eye_enlarging;
    }

    public void setEye_enlarging(float eye_enlarging) {
        this.eye_enlarging = eye_enlarging;
    }

    public float getCheek_thinning() {
        return cheek_thinning;
    }

    public void setCheek_thinning(float cheek_thinning) {
        this.cheek_thinning = cheek_thinning;
    }

    public float getCheek_v() {
        return cheek_v;
    }

    public void setCheek_v(float cheek_v) {
        this.cheek_v = cheek_v;
    }

    public float getCheek_narrow() {
        return cheek_narrow;
    }

    public void setCheek_narrow(float cheek_narrow) {
        this.cheek_narrow = cheek_narrow;
    }

    public float getCheek_small() {
        return cheek_small;
    }

    public void setCheek_small(float cheek_small) {
        this.cheek_small = cheek_small;
    }

    public float getIntensity_nose() {
        return intensity_nose;
    }

    public void setIntensity_nose(float intensity_nose) {
        this.intensity_nose = intensity_nose;
    }

    public float getIntensity_forehead() {
        return intensity_forehead;
    }

    public void setIntensity_forehead(float intensity_forehead) {
        this.intensity_forehead = intensity_forehead;
    }

    public float getIntensity_mouth() {
        return intensity_mouth;
    }

    public void setIntensity_mouth(float intensity_mouth) {
        this.intensity_mouth = intensity_mouth;
    }

    public float getIntensity_chin() {
        return intensity_chin;
    }

    public void setIntensity_chin(float intensity_chin) {
        this.intensity_chin = intensity_chin;
    }

    public float getColor_level() {
        return color_level;
    }

    public void setColor_level(float color_level) {
        this.color_level = color_level;
    }

    public float getRed_level() {
        return red_level;
    }

    public void setRed_level(float red_level) {
        this.red_level = red_level;
    }

    public float getBlur_level() {
        return blur_level;
    }

    public void setBlur_level(float blur_level) {
        this.blur_level = blur_level;
    }

    public int getSkin_detect() {
        return skin_detect;
    }

    public void setSkin_detect(int skin_detect) {
        this.skin_detect = skin_detect;
    }

    public float getNonskin_blur_scale() {
        return nonskin_blur_scale;
    }

    public void setNonskin_blur_scale(float nonskin_blur_scale) {
        this.nonskin_blur_scale = nonskin_blur_scale;
    }

    public int getHeavy_blur() {
        return heavy_blur;
    }

    public void setHeavy_blur(int heavy_blur) {
        this.heavy_blur = heavy_blur;
    }

    public int getBlur_type() {
        return blur_type;
    }

    public void setBlur_type(int blur_type) {
        this.blur_type = blur_type;
    }
}
