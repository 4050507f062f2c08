/*
 * Exposes bridge methods that route call audio: set switches between built-in speaker and
 * earpiece, and get reports the current routing. On Android S and later, set prefers the
 * communication-device API and uses the legacy speakerphone toggle when no matching device is
 * listed. Earlier versions use only the toggle.
 */
package com.ralroto.dial;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "Speaker")
public class SpeakerPlugin extends Plugin {
    /**
     * Looked up again on each call rather than cached; a null service makes both methods reject.
     */
    private AudioManager am() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @PluginMethod
    public void set(PluginCall call) {
        // A missing "on" defaults to false, so a bare call selects the earpiece or turns
        // speakerphone off.
        boolean on = call.getBoolean("on", false);
        AudioManager am = am();
        if (am == null) { call.reject("AudioManager unavailable"); return; }
        try {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int targetType = on
                    ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                    : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
                AudioDeviceInfo chosen = null;
                for (AudioDeviceInfo d : am.getAvailableCommunicationDevices()) {
                    if (d.getType() == targetType) { chosen = d; break; }
                }
                // Without a matching device, fall through to the legacy speakerphone API.
                if (chosen != null) {
                    boolean ok = am.setCommunicationDevice(chosen);
                    JSObject r = new JSObject();
                    r.put("requested", on);
                    // Here actual is the boolean returned by setCommunicationDevice, meaning the
                    // request was accepted, not a read-back of the routing.
                    r.put("actual", ok);
                    r.put("deviceType", chosen.getType());
                    r.put("api", "communication-device");
                    call.resolve(r);
                    return;
                }
            }
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            am.setSpeakerphoneOn(on);
            JSObject r = new JSObject();
            r.put("requested", on);
            // On this path actual is read back from the system after the toggle, unlike the
            // communication-device path.
            r.put("actual", am.isSpeakerphoneOn());
            r.put("api", "legacy");
            call.resolve(r);
        } catch (Exception e) { call.reject(e.getMessage()); }
    }

    @PluginMethod
    public void get(PluginCall call) {
        AudioManager am = am();
        if (am == null) { call.reject("AudioManager unavailable"); return; }
        JSObject r = new JSObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceInfo d = am.getCommunicationDevice();
            // A value of -1 means no communication device is currently selected.
            r.put("deviceType", d != null ? d.getType() : -1);
        }
        // Reported on every version, alongside the raw AudioManager mode integer.
        r.put("speakerOn", am.isSpeakerphoneOn());
        r.put("mode", am.getMode());
        call.resolve(r);
    }
}
