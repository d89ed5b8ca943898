/*
 * Singleton that holds two SoundPools. init creates both, loads the bundled raw sounds into the
 * first and stores each returned sample id in the public static fields. loadFile loads files by
 * path into the second pool. playSound plays ids from the first pool and playSound2 ids from the
 * second; an id is only valid for the pool that returned it. init has to run before the other
 * methods, because the pools are only created there.
 */
package com.ralmeren.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.ralmeren.R;

public class SoundPoolUtils implements SoundPool.OnLoadCompleteListener {
    /**
     * These fields hold 1 until init replaces them with the ids SoundPool.load returns, so playing
     * one before init uses id 1.
     */
    public static int pop = 1;
    public static int click = 1;
    public static int friend = 1;
    public static int invite_join_room = 1;
    public static int BLIND_CHOSE_ROLE = 1;
    public static int BLIND_RESULT = 1;
    public static int BLIND_SELECT_PEOPLE = 1;
    public static int CHEERS = 1;
    public static int DICE_OPEN = 1;
    public static int DICE_REPLAY = 1;
    public static int DICE_RUN = 1;
    public static int GAME_SELECT = 1;
    public static int GAME_START = 1;
    public static int NOT_DRINK = 1;
    public static int WHISPER = 1;
    public static int m_operation = 1;
    public static int received_message = 1;
    public static int room_join = 1;
    public static int FISH = 1;
    public static int EGG = 1;
    public static int ZAN = 1;
    public static int KISS = 1;
    public static int GOU = 1;
    private SoundPool mSoundPool;
    private SoundPool mSoundPool2;

    private static final SoundPoolUtils instance = new SoundPoolUtils();
    public static SoundPoolUtils getInstance() {
        return instance;
    }

    /**
     * Calling it again keeps the existing pools but loads every sound again and overwrites the
     * fields with new ids. load returns before decoding ends, so a sound played right after init
     * may not play.
     */
    public void init(Context context){
        //设置同时最多有几个音频播放，越多所占的资源越大,MUSIC是音乐
        createSoundPoolIfNeeded();
        DICE_OPEN = mSoundPool.load(context, R.raw.dice_open, 1);
        DICE_RUN = mSoundPool.load(context, R.raw.dice_run, 1);
        DICE_REPLAY = mSoundPool.load(context, R.raw.dice_replay, 1);
        GAME_START = mSoundPool.load(context, R.raw.game_start, 1);
        GAME_SELECT = mSoundPool.load(context, R.raw.game_select, 1);
        BLIND_RESULT = mSoundPool.load(context, R.raw.blind_result, 1);
        BLIND_SELECT_PEOPLE = mSoundPool.load(context, R.raw.blind_select_people, 1);
        BLIND_CHOSE_ROLE = mSoundPool.load(context, R.raw.blind_chose_role, 1);
        CHEERS = mSoundPool.load(context, R.raw.cheers, 1);
        WHISPER = mSoundPool.load(context, R.raw.whisper, 1);
        NOT_DRINK = mSoundPool.load(context, R.raw.not_drink, 1);

        m_operation = mSoundPool.load(context, R.raw.m_operation, 1);
        received_message = mSoundPool.load(context, R.raw.received_message, 1);
        room_join = mSoundPool.load(context, R.raw.room_join, 1);
        pop = mSoundPool.load(context, R.raw.pop, 1);
        click = mSoundPool.load(context, R.raw.click, 1);
        friend = mSoundPool.load(context, R.raw.friend, 1);
        invite_join_room = mSoundPool.load(context, R.raw.invite_join_room, 1);

        //鱼、蛋、赞、吻、狗
        FISH = mSoundPool.load(context, R.raw.fish, 1);
        EGG = mSoundPool.load(context, R.raw.egg, 1);
        ZAN = mSoundPool.load(context, R.raw.zan, 1);
        KISS = mSoundPool.load(context, R.raw.kiss, 1);
        GOU = mSoundPool.load(context, R.raw.gou, 1);
    }
    /**
     * Returns the sample id to pass to playSound2, not to playSound.
     */
    public int loadFile(String filePath){
        // 从文件路径加载到第二个声音池
        return mSoundPool2.load(filePath, 1);
    }
    /**
     * Plays once at full volume on both channels, with priority 0 and normal rate.
     */
    public void playSound(int music) {
        //两边的音量
        mSoundPool.play(music, 1F, 1F, 0, 0, 1F);
        // loop == -1时为无限循环，loop==0为只播放一次
    }

    public void playSound2(int music) {
        //两边的音量
        mSoundPool2.play(music, 1F, 1F, 0, 0, 1F);
        // loop == -1时为无限循环，loop==0为只播放一次
    }

    /**
     * Both pools are built together behind one null check on mSoundPool, with 16 streams each. API
     * 21+ uses the builder with media usage, and older versions use the legacy constructor on
     * STREAM_MUSIC.
     */
    private void createSoundPoolIfNeeded() {
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attrs = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(attrs).build();
                mSoundPool2 = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(attrs).build();
            } else {
                mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
                mSoundPool2 = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
            }
            mSoundPool.setOnLoadCompleteListener(this);
            mSoundPool2.setOnLoadCompleteListener(this);
        }

    }

    /**
     * Receives load results from both pools but takes no action, so callers can't tell when a
     * sample is ready.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }
}
