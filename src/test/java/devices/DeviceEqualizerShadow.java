/*
 * Mimics a device equalizer under Robolectric. native_setParameter screens writes before the
 * parent shadow stores them. getDefaultParameter supplies the answers for the keys in its switch
 * and defers every other key to the parent.
 */
package devices;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for a device's equalizer engine, which Robolectric (the app's host here) lacks: its own
 * Equalizer shadow answers only the band and preset counts. This one also answers the level range,
 * centre frequencies, current preset, preset names and properties of a plain five-band device with
 * three presets; values the app sets are kept by the shadow and read back, except properties
 * naming a preset the device lacks, which it refuses as a device does.
 */
@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends ShadowEqualizer {
    private static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    private static final short BANDS = 5;

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        // Parameters travel as raw bytes in the platform's byte order, so every read here uses
        // nativeOrder.
        ByteOrder order = ByteOrder.nativeOrder();
        if (ByteBuffer.wrap(param).order(order).getInt(0) == 9 // Equalizer.PARAM_PROPERTIES, private
                && ByteBuffer.wrap(value).order(order).getShort(0) >= PRESETS.length) {
            return AudioEffect.ERROR_BAD_VALUE;
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        // Fourteen bytes, the size of the largest answer: the properties block of preset, band
        // count and five band levels, two bytes each.
        ByteBuffer value = ByteBuffer.allocate(4 + 2 * BANDS).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                value.putShort(BANDS);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                // Level bounds of -1500 and 1500, in millibels, the unit Equalizer uses.
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
            case Equalizer.PARAM_CURRENT_PRESET:
                value.putShort((short) 0);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                // The band index follows the key int; each band is four times the one below:
                // 60000, 240000, and so on up to 15360000 for band 4.
                value.putInt(60000 << (2 * key.getInt(4)));
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                value.putShort((short) PRESETS.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The name is followed by a zero byte, which ends it as a C string.
                value.put(PRESETS[key.getInt(4)].getBytes()).put((byte) 0);
                break;
            case 9: // Equalizer.PARAM_PROPERTIES, private
                // Preset 0, five bands and five zero levels.
                value.putShort((short) 0).putShort(BANDS).put(new byte[2 * BANDS]);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        // Flipping makes the buffer end at the bytes written, so a one-short answer is two bytes
        // long.
        value.flip();
        return Optional.of(value);
    }
}
