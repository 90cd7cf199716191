package cn.brisavik.app.utils;

import android.content.Context;
import android.media.SoundPool;

import cn.brisavik.app.R;

/**
 * The keypad click. getInstance loads the sound once into a static SoundPool; its sample id is 1,
 * the first id SoundPool.load hands out, which is what the rounds pass to play_click.
 */
public class SoundPoolUtil {
    private static SoundPoolUtil instance;
    private static SoundPool soundPool;

    private SoundPoolUtil(Context context) {
        soundPool = new SoundPool.Builder().build();
        soundPool.load(context, R.raw.click, 1);
    }

    public static SoundPoolUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolUtil(context);
        }
        return instance;
    }

    //播放按键音
    public static void play_click(int soundId) {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
}
