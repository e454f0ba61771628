package timeline;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 交替效果生成器。
 * <p>
 * Alternating effect generator.
 * <p>
 * 以 silenceDuration(ms) + toneDuration(ms) 为一个周期，交替生成值为 0 的片段和随机非零值的片段。
 * 随机值保存在 EffectResourceStore 中，之后复用。
 * <p>
 * Alternates segments with value 0 and segments with a random non-zero value in periods of
 * silenceDuration(ms) + toneDuration(ms). The random values are kept in the EffectResourceStore and reused.
 * <p>
 * 非零片段的淡入淡出各为 toneDuration 的一半。
 * <p>
 * Non-zero segments fade in and out for half of toneDuration each.
 */
class AlternatingEffectGenerator implements AnimationEffectRegistry.EffectGenerator {

    private static final int DEFAULT_SILENCE_DURATION = 100; // ms
    private static final int DEFAULT_TONE_DURATION = 200; // ms
    /**
     * This is shared by every instance and replaced each time a new instance is constructed.
     */
    public static Random random;

    public int silenceDuration = DEFAULT_SILENCE_DURATION;
    public int toneDuration = DEFAULT_TONE_DURATION;

    public AlternatingEffectGenerator() {
        random = new Random();
    }

    @Override
    public List generate(float sourceStart, float sourceEnd, EffectResourceStore assetData) {
        List list = new ArrayList();

        // Seconds become milliseconds, truncated toward zero.
        int leftTimeMs = (int) (sourceEnd * 1000);
        int curTimeMs = (int) (sourceStart * 1000);
        int diffMS = leftTimeMs - curTimeMs;
        short[] pcmName;
        try {
            // A missing store, or data that is not a short array, counts as no stored values.
            pcmName = assetData != null ? (short[]) assetData.getData() : null;
        } catch (Exception e) {
            pcmName = null;
        }

        if (pcmName == null) {
            // One value per whole period. For example, 1000 ms with 100 + 200 ms periods gives 3;
            // less than one period returns an empty list.
            int mediaParamSize = diffMS / (silenceDuration + toneDuration);
            if (mediaParamSize <= 0) {
                return list;
            }
            pcmName = new short[mediaParamSize];
            for (int i = 0; i < mediaParamSize; ++i) {
                pcmName[i] = nextNonZeroRandomShort();
            }

            // Values are saved so later calls over the store produce the same sequence.
            if (assetData != null) {
                assetData.setData(pcmName);
            }
        }

        int startPoint = curTimeMs;
        int endPoint = leftTimeMs;
        // The loop stops at whichever comes first, the stored values or the end time. A stored
        // array longer than the range is cut short.
        for (int i = 0; i < pcmName.length && startPoint < endPoint; ++i) {
            AnimationEffects effect = new AnimationEffects(VisualM.FILTER_TYPE_SPOT_LIGHTS, 0, startPoint, Math.min(startPoint + silenceDuration, endPoint));
            list.add(effect);
            startPoint += silenceDuration;

            if (startPoint < endPoint) {
                VisualM toneEffect = new AnimationEffects(VisualM.FILTER_TYPE_SPOT_LIGHTS, pcmName[i], startPoint, Math.min(startPoint + toneDuration, endPoint));
                // Fades always use half the full toneDuration, even when the segment was clipped
                // shorter at the end.
                toneEffect.setFadeInOut(toneDuration/2, toneDuration/2);
                list.add(toneEffect);
                startPoint += toneDuration;
            }
        }

        // Any time left after the last tone gets one closing silence, capped at endPoint.
        if (pcmName.length > 0 && startPoint < endPoint) {
            AnimationEffects effect = new AnimationEffects(VisualM.FILTER_TYPE_SPOT_LIGHTS, 0, startPoint, Math.min(startPoint + silenceDuration, endPoint));
            list.add(effect);
        }

        return list;
    }

    /**
     * 获取下一个非零随机数（1~31）。
     * <p>
     * Get the next non-zero random number (1..31).
     * @return 非零随机数
     */
    public final short nextNonZeroRandomShort() {
        short t;
        do {
            // nextInt(32) yields 0~31; 0 is redrawn so tones are never silent.
            t = (short) random.nextInt(32);
        } while (t == 0);
        return t;
    }
}
