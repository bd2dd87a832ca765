package unnamed;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    /** @return a number from 0 to n - 1. */
    public int nextInt(int n) {
        return random.nextInt(n);
    }

    public int next(int n) {
        return nextInt(n);
    }
}
