package unnamed;

/**
 * One fighter of a level: a player unit, a lane unit or a tower. GemBoard's setup writes index,
 * id, kind (the category: 1 player unit, 2 lane unit, 3 tower), type, x, y and the rest, then
 * calls init().
 */
public class Unit {
    int index;
    /** The unit's type (1 to 8 for player units, 1 to 7 for lane units, 1 to 4 for towers). */
    int type;
    int kind;
    int action;
    /** World x: lane units keep it in x, player and column units in pos, towers in all three. */
    int x;
    int pos;
    int range;
    int y;
    int lane;
    int width;
    int height;
    boolean visible;
    boolean active;
    boolean hidden;
    int frame;
    int health;
    int maxHealth;
    int damage;
    /** Pixels walked per update. */
    int step;
    int speed;
    /** The index of the unit's sprite on its layer. */
    int id;
    int handle;
    int slot;
    int spriteId;
    /** The target's index, -1 for none; hasTarget or engaged say it is a tower. */
    int target;
    int targetIndex;
    boolean engaged;
    boolean hasTarget;
    /** Clock times of the next hit and the next status-effect tick. */
    int nextHit;
    int timer;
    int nextTick;
    int nextTime;
    /** Lane units: 1 damage over time, 2 frozen, 3 delayed hits. */
    int mode;
    int effectValue;
    /** Ticks left of the status effect. */
    int repeats;
    int shots;
    int count;
    int phase;
    int state;
    int ready;
    boolean hitsFirstGroup;
    boolean hitsSecondGroup;
    boolean hitsThirdGroup;
    boolean hitsFourthGroup;

    /** Takes over the values setup wrote under their first names and gives the unit full health. */
    void init() {
        int category = kind;
        kind = type;
        action = type;
        lane = y;
        handle = id;
        slot = id;
        spriteId = id;
        pos = x;
        targetIndex = target;
        if (category == 1) {
            maxHealth = 100;
            damage = 10 + 2 * type;
        } else if (category == 2) {
            maxHealth = 40 + 10 * type;
            damage = 5 + type;
        } else {
            maxHealth = 300;
        }
        health = maxHealth;
    }

    /** Brings a fallen player unit back with full health and no target. */
    void restart() {
        health = maxHealth;
        target = -1;
        mode = 0;
        ready = 0;
        hitsFirstGroup = false;
        hitsSecondGroup = false;
        hitsThirdGroup = false;
        hitsFourthGroup = false;
    }
}
