package unnamed;

/**
 * The keys pressed since the last update, by the numbers the scenes test: 0 to 9 the keypad
 * digits, 10 and 11 star and pound, 12 and 13 the left and right soft keys, 14 up, 15 left,
 * 16 right, 17 down and 18 fire. Each press counts for one update; a key held for the repeat
 * delay counts again.
 */
public class KeyState {
    private int incoming;
    private int pressed;
    private int held;
    private int heldTicks;
    private int repeatDelay;
    private int blockedTicks;

    /** @return whether the key was pressed for this update. */
    public boolean isPressed(int key) {
        // Key numbers 0 to 18 each take one bit.
        return (pressed >> key & 1) != 0;
    }

    /** Ignores the keys for the given number of updates. */
    public synchronized void consume(short ticks) {
        blockedTicks = ticks;
        pressed = 0;
        incoming = 0;
    }

    /** Held keys count again every so many updates; 0 turns the repeat off. */
    public void setRepeatDelay(int ticks) {
        repeatDelay = ticks;
    }

    public synchronized void reset() {
        incoming = 0;
        pressed = 0;
        held = 0;
        heldTicks = 0;
    }

    public synchronized void clear() {
        incoming = 0;
        pressed = 0;
    }

    synchronized void press(int key) {
        // Unmapped keys arrive as -1 and are ignored.
        if (key >= 0) {
            incoming |= 1 << key;
            held |= 1 << key;
            // The update that takes the press does not count towards the repeat delay.
            heldTicks = -1;
        }
    }

    synchronized void release(int key) {
        if (key >= 0) {
            held &= ~(1 << key);
        }
    }

    /** Takes the presses that came in since the last update. */
    synchronized void beginTick() {
        pressed = incoming;
        incoming = 0;
        // With a delay of 3, a held key counts again on the third update after the one that took
        // the press, then every third.
        if (held != 0 && repeatDelay > 0 && ++heldTicks >= repeatDelay) {
            pressed |= held;
            heldTicks = 0;
        }
        if (blockedTicks > 0) {
            blockedTicks--;
            // Blocked updates still run the repeat count; only the presses are dropped.
            pressed = 0;
        }
    }
}
