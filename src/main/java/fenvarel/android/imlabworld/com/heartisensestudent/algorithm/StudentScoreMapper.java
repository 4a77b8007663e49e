package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

public class StudentScoreMapper {
    // 수강생 모드 CPR 정밀도에 따라 점수 가중치.
    double X1, X2, Y1, Y2; // curve.

    double alpha, T0, FLow, FHigh;

    public StudentScoreMapper(
            double x1, double x2, // precision bounds.
            double y1, double y2, // score bounds.
            double baseX1, double baseX2, // reference precisions.
            double baseY1, double baseY2) // scores at the reference precisions.
    {
        X1 = x1;
        X2 = x2;

        // Percent in, fraction stored: y1 = 60 becomes 0.6. The base scores stay in percent.
        Y1 = y1 / 100.0;
        Y2 = y2 / 100.0;

        // logistic curve slope and center from the reference points
        alpha = Math.log(100.0 / baseY1 - 1) - Math.log(100.0 / baseY2 - 1);
        // Base scores must lie strictly between 0 and 100 and differ from each other, and baseX1
        // must differ from baseX2, or alpha becomes infinite or NaN.
        alpha /= (baseX2 - baseX1);

        T0 = Math.log(100.0 / baseY1 - 1) / alpha + baseX1;

        double IX1 = Math.exp(-alpha * (X1 - T0)) + 1.0;
        double IX2 = Math.exp(-alpha * (X2 - T0)) + 1.0;

        // Rescales the logistic so it passes exactly through (X1, Y1) and (X2, Y2).
        FLow = (Y2 * IX2 - Y1 * IX1) / (IX2 - IX1);
        FHigh = Y1 * IX1 - FLow * (IX1 - 1);
    }

    public double calculate(double x)
    {
        // x out-of-bound for precision.
        if (x <= X1) return Y1;
        if (x >= X2) return Y2;

        // 0. x is within bounds, X1 < x < X2

        // 2. calc inter-score
        double Y = FLow + (FHigh - FLow) / (Math.exp(-alpha * (x - T0)) + 1.0);

        // 3. boundary check
        if (Y > Math.max(Y2, Y1)) return Math.max(Y2, Y1);
        if (Y < Math.min(Y2, Y1)) return Math.min(Y2, Y1);

        // 4. return result
        return Y;
    }
}
