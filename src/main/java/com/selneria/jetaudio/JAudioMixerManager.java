/*
 * Static helper that asks Android to route media playback to a USB output at a fixed mixer format,
 * through the mixer-attributes API. init must run first to store the AudioManager; before that the
 * device lookups throw, and the catch blocks turn this into a logged false. testOpen and
 * setMixerAttr search the USB sink devices for a supported format that matches the request. They
 * set it as the preferred format for media usage and remember the attributes and device. testClose
 * and clearMixerAttr pass those same two to clearPreferredMixerAttributes and then forget them.
 */
package com.selneria.jetaudio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioMixerAttributes;
import android.media.AudioTrack;

import java.util.List;

import unnamed.BuildUtils;
import unnamed.Logger;

public class JAudioMixerManager {
    /**
     * Shared static state. mAudioManager comes from init, and mAudioAttr and mUsbDeviceInfo record
     * the last preference set so that it can be cleared.
     */
    private static AudioManager mAudioManager;
    private static AudioTrack mAudioTrack;
    private static AudioAttributes mAudioAttr;
    private static AudioDeviceInfo mUsbDeviceInfo;

    /**
     * Same search as setMixerAttr, but only 24- or 32-bit samples are accepted. Returns true only
     * after a preference has been set; any exception is logged and gives false.
     */
    public static boolean testOpen(int samplingRate, int channel, int usbBits, int mixerBehavior) {
        try {
            if (!BuildUtils.isMixerApiSupported()) {
                return false;
            }

            int encoding;
            if (usbBits == 24) {
                encoding = AudioFormat.ENCODING_PCM_24BIT_PACKED;
            } else if (usbBits == 32) {
                encoding = AudioFormat.ENCODING_PCM_32BIT;
            } else {
                Logger.log("XXX: Invalid bits per sample: " + usbBits);
                return false;
            }

            int channelMask;
            // Only stereo is accepted; any other channel count returns false before any device is
            // queried.
            if (channel == 2) {
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
            } else {
                Logger.log("XXX: Invalid channel: " + channel);
                return false;
            }

            int sampleRate = samplingRate;

            if (BuildUtils.isMixerApiSupported()) {
                AudioMixerAttributes mixerAttr = null;
                // The first USB headset, accessory or device sink with a match wins; later devices
                // are not checked.
                for (AudioDeviceInfo device : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    if (device.isSink() && (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)) {
                        List<AudioMixerAttributes> list = mAudioManager.getSupportedMixerAttributes(device);
                        if (list != null) {
                            AudioFormat supportAudioFormat = new AudioFormat.Builder().setEncoding(encoding).setChannelMask(channelMask).setSampleRate(sampleRate).build();
                            // A match needs an equal format. mixerBehavior 0 accepts any behavior,
                            // and any other value accepts only bit-perfect. Example: 96000 Hz, 2
                            // channels, 24 bits and behavior 1 match only a bit-perfect entry that
                            // is 24-bit packed stereo at 96000 Hz.
                            mixerAttr = list.stream().filter(attr -> supportAudioFormat.equals(attr.getFormat()) && (mixerBehavior == 0 || attr.getMixerBehavior() == AudioMixerAttributes.MIXER_BEHAVIOR_BIT_PERFECT)).findAny().orElse(null);
                            if (mixerAttr != null) {
                                mUsbDeviceInfo = device;
                                Logger.log("XXX: mixer attributes FOUND (BitPerfect): " + sampleRate + " Hz");
                                break;
                            }
                        }

                    }
                }

                // No USB sink offered a match, so nothing is set and the previously stored
                // attributes and device stay as they were.
                if (mixerAttr == null) {
                    Logger.log("XXX: mixer attributes NOT FOUND: " + sampleRate + " Hz");
                    return false;
                }

                Logger.log(String.format("XXX: mixer attributes FOUND: %d Hz, BitPerfect:%d, device: %s", sampleRate, mixerAttr.getMixerBehavior(), mUsbDeviceInfo.getProductName()));
                // The AudioAttributes object is kept in a field so the clear call can name the
                // same preference it set.
                mAudioAttr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
                mAudioManager.setPreferredMixerAttributes(mAudioAttr, mUsbDeviceInfo, mixerAttr);
                return true;
            }
        } catch (Exception e) {
            Logger.error("XXX: testOpen: " + e);
        }

        return false;
    }

    /**
     * Clears the stored preference, then releases mAudioTrack if one is held. The fields are
     * nulled even when nothing had been set.
     */
    public static void testClose() {
        try {
            if (BuildUtils.isMixerApiSupported()) {
                if (mAudioAttr != null && mUsbDeviceInfo != null) {
                    mAudioManager.clearPreferredMixerAttributes(mAudioAttr, mUsbDeviceInfo);
                }
            }
            mAudioAttr = null;
            mUsbDeviceInfo = null;
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            mAudioTrack = null;
        } catch (Exception e) {
            Logger.error("XXX: testClose: " + e);
        }
    }

    public static void init(Context context, AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    /**
     * Like testClose but leaves mAudioTrack alone. With nothing stored, it only nulls the fields.
     */
    public static void clearMixerAttr() {
        try {
            Logger.log("XXX: clearMixerAttr");
            if (BuildUtils.isMixerApiSupported()) {
                if (mAudioAttr != null && mUsbDeviceInfo != null) {
                    mAudioManager.clearPreferredMixerAttributes(mAudioAttr, mUsbDeviceInfo);
                }
            }
            mAudioAttr = null;
            mUsbDeviceInfo = null;
        } catch (Exception e) {
            Logger.error("XXX: clearMixerAttr: " + e);
        }
    }

    /**
     * Same as testOpen, except that 16-bit samples are also accepted. Example: usbBits 16 maps to
     * ENCODING_PCM_16BIT, while 8 logs an invalid value and returns false before any device is
     * queried.
     */
    public static boolean setMixerAttr(int samplingRate, int channel, int usbBits, int mixerBehavior) {
        try {
            if (!BuildUtils.isMixerApiSupported()) {
                return false;
            }

            int encoding;
            if (usbBits == 24) {
                encoding = AudioFormat.ENCODING_PCM_24BIT_PACKED;
            } else if (usbBits == 32) {
                encoding = AudioFormat.ENCODING_PCM_32BIT;
            } else if (usbBits == 16) {
                encoding = AudioFormat.ENCODING_PCM_16BIT;
            } else {
                Logger.log("XXX: Invalid bits per sample: " + usbBits);
                return false;
            }

            int channelMask;
            if (channel == 2) {
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
            } else {
                Logger.log("XXX: Invalid channel: " + channel);
                return false;
            }

            int sampleRate = samplingRate;

            if (BuildUtils.isMixerApiSupported()) {
                AudioMixerAttributes mixerAttr = null;
                for (AudioDeviceInfo device : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    if (device.isSink() && (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || device.getType() == AudioDeviceInfo.TYPE_USB_ACCESSORY || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)) {
                        List<AudioMixerAttributes> list = mAudioManager.getSupportedMixerAttributes(device);
                        if (list != null) {
                            AudioFormat supportAudioFormat = new AudioFormat.Builder().setEncoding(encoding).setChannelMask(channelMask).setSampleRate(sampleRate).build();
                            mixerAttr = list.stream().filter(attr -> supportAudioFormat.equals(attr.getFormat()) && (mixerBehavior == 0 || attr.getMixerBehavior() == AudioMixerAttributes.MIXER_BEHAVIOR_BIT_PERFECT)).findAny().orElse(null);
                            if (mixerAttr != null) {
                                mUsbDeviceInfo = device;
                                Logger.log("XXX: mixer attributes FOUND (BitPerfect): " + sampleRate + " Hz");
                                break;
                            }
                        }

                    }
                }

                if (mixerAttr == null) {
                    Logger.log("XXX: mixer attributes NOT FOUND: " + sampleRate + " Hz");
                    return false;
                }

                Logger.log(String.format("XXX: mixer attributes FOUND: %d Hz, BitPerfect:%d, device: %s", sampleRate, mixerAttr.getMixerBehavior(), mUsbDeviceInfo.getProductName()));
                mAudioAttr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
                mAudioManager.setPreferredMixerAttributes(mAudioAttr, mUsbDeviceInfo, mixerAttr);
                return true;
            }
        } catch (Exception e) {
            Logger.error("XXX: setMixerAttr: " + e);
        }

        return false;

    }
}
