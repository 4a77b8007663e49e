package stubs.host;

import java.util.ArrayList;
import java.util.List;

/**
 * What the hands on the stand-in manikin (see {@link Manikin}) do: series of compressions, breaths
 * and pauses, played in order, the whole list repeated a number of times. Rendered on the sensor's
 * 25 ms grid: one compression depth sample (mm) and one breath pressure rise (device units above
 * the lung's resting pressure) per step; the manikin sends the breath value of every other step.
 */
public class ManikinPlan {
    /** Sample step of the compression sensor; breath samples are taken every second step. */
    public static final int STEP_MS = 25;
    /** A breath inflates for this long (half a sine), then the lung rests. */
    public static final int BREATH_INFLATION_MS = 1000;
    public static final int BREATH_REST_MS = 500;

    private final List<int[]> segments = new ArrayList<>();
    private int rounds = 1;

    /**
     * count compressions, each to depthMm, at ratePerMinute, released between compressions to
     * recoilMm (0 = full recoil). The series starts from and ends at 0 mm.
     */
    public ManikinPlan compressions(int count, int depthMm, int ratePerMinute, int recoilMm) {
        segments.add(new int[]{0, count, depthMm, ratePerMinute, recoilMm});
        return this;
    }

    /** count breaths of volumeMl each; the pressure they make is given by the manikin's lung. */
    public ManikinPlan breaths(int count, int volumeMl) {
        segments.add(new int[]{1, count, volumeMl});
        return this;
    }

    /** Hands off for ms. */
    public ManikinPlan pause(int ms) {
        segments.add(new int[]{2, ms});
        return this;
    }

    /** Plays the whole list n times (default once). */
    public ManikinPlan times(int n) {
        rounds = n;
        return this;
    }

    public ManikinPlan forever() {
        rounds = Integer.MAX_VALUE;
        return this;
    }

    int getRounds() {
        return rounds;
    }

    /**
     * One round as {compression depth mm, breath rise} per 25 ms step; a breath of lungVolume mL
     * rises by lungRise.
     */
    int[][] render(int lungRise, int lungVolume) {
        List<int[]> steps = new ArrayList<>();
        for (int[] s : segments) {
            if (s[0] == 0) {
                renderCompressions(steps, s[1], s[2], s[3], s[4]);
            } else if (s[0] == 1) {
                int rise = (int) Math.round((double) lungRise * s[2] / lungVolume);
                renderBreaths(steps, s[1], rise);
            } else {
                for (int k = 0; k < s[1] / STEP_MS; k++) {
                    steps.add(new int[]{0, 0});
                }
            }
            // Every series starts on a frame (four steps), so a breath's peak is a sent sample.
            while (steps.size() % 4 != 0) {
                steps.add(new int[]{0, 0});
            }
        }
        return steps.toArray(new int[0][]);
    }

    private static void renderCompressions(List<int[]> steps, int count, int depth, int rate, int recoil) {
        if (count <= 0 || rate <= 0) {
            return;
        }
        double period = 60000.0 / rate;
        int first = steps.size();
        int n = (int) Math.round(count * period / STEP_MS);
        for (int k = 0; k < n; k++) {
            double t = k * STEP_MS;
            int i = Math.min((int) (t / period), count - 1);
            double phase = (t - i * period) / period;
            // Rises from where the last compression was released to, falls to where this one is
            // released to; the first starts and the last ends at 0 mm.
            int from = phase < 0.5 ? (i == 0 ? 0 : recoil) : (i == count - 1 ? 0 : recoil);
            double v = from + (depth - from) * (1 - Math.cos(2 * Math.PI * phase)) / 2;
            steps.add(new int[]{(int) Math.round(v), 0});
        }
        // The step nearest each compression's middle reaches the full depth.
        for (int i = 0; i < count; i++) {
            int k = first + (int) Math.round((i + 0.5) * period / STEP_MS);
            if (k < steps.size()) {
                steps.get(k)[0] = depth;
            }
        }
    }

    private static void renderBreaths(List<int[]> steps, int count, int rise) {
        int inflation = BREATH_INFLATION_MS / STEP_MS;
        int rest = BREATH_REST_MS / STEP_MS;
        for (int b = 0; b < count; b++) {
            for (int k = 0; k < inflation; k++) {
                int v = k == inflation / 2 ? rise : (int) Math.round(rise * Math.sin(Math.PI * k / inflation));
                steps.add(new int[]{0, v});
            }
            for (int k = 0; k < rest; k++) {
                steps.add(new int[]{0, 0});
            }
        }
    }
}
