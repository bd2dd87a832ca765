package unnamed;

/** A sound channel set: sounds are loaded into slots and played by slot. */
public interface Playable {

    /**
     * Music is loaded with loopCount -1 and effects with 1.
     */
    void load(int slot, int resourceId, int loopCount, int priority);

    void requestPlay(int channel, int index);

    void release(int index);

    void resetPlayback(int reason);

    void stop();
}
