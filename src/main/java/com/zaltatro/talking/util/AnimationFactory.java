/*
 * Builds playlists for the character's animations. Most methods list numbered frame files named
 * animationsDir + folder + "/" + prefix + "_" + padded index + ".jpg.sd", then set a name and, for
 * some, a loop flag, an enabled flag and a sound path. createRandomAnimation and
 * createRandomQuestionAnimation wrap such playlists in a ShufflePlaylist. formatFrameIndex pads
 * frame numbers through the static zeroPad field, which every call overwrites.
 */
package com.zaltatro.talking.util;

import com.zaltatro.talking.player.Playlist;
import com.zaltatro.talking.player.PlaylistInfo;
import com.zaltatro.talking.player.ShufflePlaylist;
import com.zaltatro.talking.media.AudioPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

public class AnimationFactory {
    /**
     * Holds the padding picked by the latest formatFrameIndex call and is shared by all callers.
     */
    private static String zeroPad = "000";

    public static Playlist createTingAnimation() {
        List items = new ArrayList();
        // A one-frame playlist: frame 2 becomes "ceerqinting_0002.jpg.sd".
        items.add(StoragePaths.animationsDir + "ting" + "/" + "ceerqinting" + "_" + formatFrameIndex(2) + ".jpg.sd");
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("ting");
        return info;
    }

    public static Playlist createRecordingAnimation(LinkedBlockingQueue queue) {
        List items = new ArrayList();
        // Copies what the queue holds at this moment, so later additions are not seen. The
        // playlist plays once, with AudioPipeline.latency as the frame delay.
        items.addAll(queue);
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("talk");
        info.setLoop(false);
        info.setFrameDelay(AudioPipeline.latency);
        return info;
    }

    public static Playlist createRandomAnimation() {
        ShufflePlaylist pl = new ShufflePlaylist();
        // The first entry is always a budong playlist, followed by ten drawn at random, for eleven
        // entries in all.
        Playlist msPl = createBudongAnimation();
        pl.addItem(msPl);
        Random r = new Random();
        for (int i = 0; i < 10; ++i) {
            // nextInt(100) yields 0..99: 0–32 picks budong (33 in 100), 33–65 breath (33 in 100),
            // and 66–99 zhayan (34 in 100).
            int num = r.nextInt(100);
            if (num < 33) {
                pl.addItem(createBudongAnimation());
            } else if (num < 66) {
                pl.addItem(createBreathAnimation());
            } else {
                pl.addItem(createZhayanAnimation());
            }
        }
        pl.setName("audioRecordAnims");
        return pl;
    }

    public static Playlist createBreathAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "huxi" + "/" + "huxi" + "_";
        // Frames 1..11 give "huxi_0001.jpg.sd" through "huxi_0011.jpg.sd".
        for (int i = 1; i <= 11; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("breath");
        return info;
    }

    public static Playlist createBudongAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "zhan" + "/" + "zhan" + "_";
        // 21 frames, from "zhan_0001" to "zhan_0021".
        for (int i = 1; i <= 21; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("budong");
        return info;
    }

    public static Playlist createZhayanAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "zhayan" + "/" + "zayanjing" + "_";
        // Folder "zhayan" and file prefix "zayanjing" differ, so both strings are kept as written.
        for (int i = 1; i <= 10; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("zhayan");
        return info;
    }

    /**************************特殊动画************************/
    public static Playlist createFumoAnimation() {
        // Each of the next looping playlists pairs its frames with a sound path; they differ only
        // in folder, frame count, name and sound.
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "fumo" + "/" + "fumo" + "_";
        for (int i = 1; i <= 13; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        // Looping is set explicitly here, unlike the idle playlists above.
        info.setLoop(true);
        info.setName("fumotou");
        info.setSoundPath("sounds/mobizi.wav");
        return info;
    }

    public static Playlist createYougunAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "youdao" + "/" + "youdao" + "_";
        for (int i = 1; i <= 10; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setLoop(true);
        info.setName("yougun");
        info.setSoundPath("sounds/yougun.wav");
        return info;
    }

    public static Playlist createZuogunAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "zuodao" + "/" + "zuodao" + "_";
        for (int i = 1; i <= 10; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setLoop(true);
        info.setName("zuogun");
        info.setSoundPath("sounds/zuogun.wav");
        return info;
    }

    public static Playlist createSleepAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "shuijiao" + "/" + "shuijiao" + "_";
        for (int i = 1; i <= 19; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setLoop(true);
        info.setName("sleep");
        info.setSoundPath("sounds/sleep.wav");
        return info;
    }

    public static Playlist createBeforeSleepAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "zhandaoshui" + "/" + "zhandaoshui" + "_";
        for (int i = 1; i <= 10; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setLoop(true);
        info.setName("beforeSleep");
        info.setSoundPath("sounds/beforesleep.wav");
        return info;
    }

    public static Playlist createHelloAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "hello" + "/" + "hello" + "_";
        // 31 frames, up to "hello_0031.jpg.sd".
        for (int i = 1; i <= 31; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setLoop(true);
        info.setName("hello_kugou");
        info.setSoundPath("sounds/hellokugou.wav");
        return info;
    }

    public static Playlist createJumpAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "shanghuatiao" + "/" + "shanghuatiao" + "_";
        for (int i = 1; i <= 12; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        // Jump, squat and tail are marked disabled and set no loop flag.
        info.setEnabled(false);
        info.setName("jump");
        info.setSoundPath("sounds/jump.wav");
        return info;
    }

    public static Playlist createSquatAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "xiahua" + "/" + "xiahua" + "_";
        for (int i = 1; i <= 11; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setEnabled(false);
        info.setName("squat");
        info.setSoundPath("sounds/squat.wav");
        return info;
    }

    public static Playlist createTailAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "chudian" + "/" + "chudian" + "_";
        for (int i = 1; i <= 13; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setEnabled(false);
        info.setName("tail");
        info.setSoundPath("sounds/tail.wav");
        return info;
    }

    public static Playlist createJiaziguAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "dagu" + "/" + "dagu" + "_";
        // 76 frames, "dagu_0001" to "dagu_0076". This one is enabled and has no sound path.
        for (int i = 1; i <= 76; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setEnabled(true);
        info.setName("jiazigu");
        return info;
    }

    public static Playlist createLiushengjiAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "liushengji" + "/" + "liushengji" + "_";
        // 69 frames. This is the one playlist here whose sound is an .mp3.
        for (int i = 1; i <= 69; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setEnabled(true);
        info.setName("liushengji");
        info.setSoundPath("sounds/liushengji.mp3");
        return info;
    }

    public static Playlist createTanqinAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "gangqin" + "/" + "gangqin" + "_";
        // 111 frames. From 100 on, idx/10 is at least 10, so one zero is added: 111 becomes
        // "0111".
        for (int i = 1; i <= 111; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setEnabled(true);
        info.setName("tanqin");
        return info;
    }

    public static Playlist createRandomQuestionAnimation(ArrayList list) {
        // The caller keeps this list between calls as the pool not yet played. Each call removes
        // the drawn entry, and an empty pool is refilled with 0, 1 and 2, so all three question
        // animations play once before any repeats.
        if (list.size() == 0) {
            for (int i = 0; i < 3; i++) {
                list.add(i);
            }
        }

        ShufflePlaylist pl = new ShufflePlaylist();
        Random r = new Random();
        // The index is drawn from the current size, so after two draws the last remaining entry is
        // certain.
        int index = r.nextInt(list.size());
        // Entries are Integer objects unboxed by the cast. A value outside 0..2 in a list the
        // caller supplied hits the default case and leaves the playlist empty.
        int num = (int) list.get(index);
        // Removal is by int index, not by value, so it takes out exactly the drawn entry.
        list.remove(index);
        switch (num) {
            case 0:
                pl.addItem(createChuikoushaoAnimation());
                break;
            case 1:
                pl.addItem(createTianpingmuAnimation());
                break;
            case 2:
                pl.addItem(createKongheAnimation());
                break;
            default:
                break;
        }
        // Holds at most one entry, yet is returned as a shuffle playlist named "question".
        pl.setName("question");
        return pl;
    }

    public static Playlist createChuikoushaoAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "chuikoushao" + "/" + "chuikoushao" + "_";
        // 11 frames, "chuikoushao_0001" to "chuikoushao_0011".
        for (int i = 1; i <= 11; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("chuikoushao");
        info.setSoundPath("sounds/chuikoushao.wav");
        return info;
    }

    public static Playlist createTianpingmuAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "tianpingmu" + "/" + "tianpingmu" + "_";
        for (int i = 1; i <= 20; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("tianpingmu");
        info.setSoundPath("sounds/tianpingmu.wav");
        return info;
    }

    public static Playlist createKongheAnimation() {
        List<String> items = new ArrayList<String>();
        String dir = StoragePaths.animationsDir + "jingxia" + "/" + "jingxia" + "_";
        // 20 frames read from the "jingxia" folder, while the playlist is named "konghe".
        for (int i = 1; i <= 20; i++) {
            items.add(dir + formatFrameIndex(i) + ".jpg.sd");
        }
        PlaylistInfo info = new PlaylistInfo();
        info.setItems(items);
        info.setName("konghe");
        info.setSoundPath("sounds/konghe.wav");
        return info;
    }

    public static String formatFrameIndex(int idx) {
        // The padding is picked from idx/10. For example, 7 gives q 0 and "0007", 42 gives q 4 and
        // "0042", 111 gives q 11 and "0111", and 1000 or more gets no padding, so results are four
        // digits up to 9999.
        int q = idx / 10;
        if (q == 0) {
            zeroPad = "000";
        } else if (q < 10) {
            zeroPad = "00";
        } else if (q < 100) {
            zeroPad = "0";
        } else {
            zeroPad = "";
        }
        // The result is read from the shared field after it is written, so it relies on no other
        // call changing zeroPad in between.
        return zeroPad + idx;
    }
}
