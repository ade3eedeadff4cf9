/*
 * Stand-in for the phone maker's tone player Sound, which no package registry serves: the emulator
 * has no tone player, so no sound is heard.
 */
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
