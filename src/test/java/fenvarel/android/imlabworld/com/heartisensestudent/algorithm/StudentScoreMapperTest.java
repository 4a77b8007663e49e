/*
 * Checks a mapper from an input range to fractions of 0..1: outputs are clamped outside the range,
 * exact at its bounds and close to two reference points.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StudentScoreMapperTest {

    @Test
    public void curvePassesThroughItsBoundsAndReferencesAndClampsOutside() {
        // precision 0..100 mapped to score 0..100 %, with 50 -> 50 and 80 -> 90 as references
        StudentScoreMapper mapper = new StudentScoreMapper(0, 100, 0, 100, 50, 80, 50, 90);
        assertEquals(0.0, mapper.calculate(-5), 1e-9);
        assertEquals(1.0, mapper.calculate(120), 1e-9);
        assertEquals(0.0, mapper.calculate(0), 1e-9);
        assertEquals(1.0, mapper.calculate(100), 1e-9);
        // References are checked within windows (0.4..0.6 for 50, 0.85..0.95 for 80), and 60 must
        // fall strictly between them.
        double mid = mapper.calculate(50), high = mapper.calculate(80);
        assertTrue(mid > 0.4 && mid < 0.6);
        assertTrue(high > 0.85 && high < 0.95);
        assertTrue(mapper.calculate(60) > mid && mapper.calculate(60) < high);
    }
}
