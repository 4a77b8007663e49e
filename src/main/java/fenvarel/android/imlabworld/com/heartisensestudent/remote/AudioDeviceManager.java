/*
 * Selects the meeting's audio output on request. Each call to reconfigureActiveAudioDevice rescans
 * the facade's list and chooses the first device whose type ranks highest, then remembers it for
 * getActiveAudioDevice. The class never rescans by itself, so callers invoke it whenever the
 * devices may have changed.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote;

import androidx.annotation.Nullable;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType;

import java.util.List;

/**
 * Keeps the meeting's audio on one device of the facade's list: a Bluetooth or wired headset when
 * one is there, else the speaker, else the handset.
 */
public class AudioDeviceManager {
    private static final MediaDeviceType[] PREFERRED_TYPES = {
            MediaDeviceType.AUDIO_BLUETOOTH,
            MediaDeviceType.AUDIO_WIRED_HEADSET,
            MediaDeviceType.AUDIO_BUILTIN_SPEAKER,
            MediaDeviceType.AUDIO_HANDSET
    };

    private final AudioVideoFacade audioVideo;
    @Nullable
    private MediaDevice activeAudioDevice;

    public AudioDeviceManager(AudioVideoFacade audioVideo) {
        this.audioVideo = audioVideo;
    }

    /** Null until reconfigureActiveAudioDevice has found a device. */
    @Nullable
    public MediaDevice getActiveAudioDevice() {
        return activeAudioDevice;
    }

    /** Chooses the device of the most preferred type among those the facade lists now. */
    public void reconfigureActiveAudioDevice() {
        List<MediaDevice> devices = audioVideo.listAudioDevices();
        // Types form the outer loop, so preference beats list order: with the list [speaker, wired
        // headset], the wired headset wins. If nothing matches, activeAudioDevice keeps its
        // earlier value.
        for (MediaDeviceType type : PREFERRED_TYPES) {
            for (MediaDevice device : devices) {
                if (device.getType() == type) {
                    activeAudioDevice = device;
                    audioVideo.chooseAudioDevice(device);
                    return;
                }
            }
        }
    }
}
