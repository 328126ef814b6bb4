// Stand-in for JSR-234 (AMMS), which no registry serves: the global manager of a phone whose only
// audio effect is an equalizer. It has no media processor and no 3D audio, and refuses those the way
// the API does, with a MediaException.
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public class GlobalManager {
    private static final Control[] controls = { new Equalizer() };

    public static Control[] getControls() {
        return controls;
    }

    public static MediaProcessor createMediaProcessor(String inputType) throws MediaException {
        throw new MediaException("No media processor for " + inputType);
    }

    public static Spectator getSpectator() throws MediaException {
        throw new MediaException("3D audio is not supported");
    }

    public static SoundSource3D createSoundSource3D() throws MediaException {
        throw new MediaException("3D audio is not supported");
    }

    public static EffectModule createEffectModule() throws MediaException {
        return new EffectModule() {
            private final Control[] moduleControls = { new Equalizer() };

            public Control[] getControls() {
                return moduleControls;
            }

            public Control getControl(String type) {
                return type.endsWith("EqualizerControl") ? moduleControls[0] : null;
            }
        };
    }

    public static String[] getSupportedMediaProcessorInputTypes() {
        return new String[0];
    }

    public static String[] getSupportedSoundSource3DPlayerTypes() {
        return new String[0];
    }

    // Five bands, each from -12 dB to +12 dB (levels in millibels)
    private static final class Equalizer implements EqualizerControl {
        public String[] getPresetNames() {
            return new String[] { "flat", "rock", "jazz", "classical" };
        }

        public int getMaxBandLevel() {
            return 1200;
        }

        public int getMinBandLevel() {
            return -1200;
        }

        public int getNumberOfBands() {
            return 5;
        }
    }
}
