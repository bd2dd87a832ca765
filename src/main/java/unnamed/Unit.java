package unnamed;

/**
 * One fighter of a level: a player unit, a lane unit or a tower. GemBoard's setup writes index,
 * id, category, type, x, y and the rest, then calls init().
 */
public class Unit {
    int index;
    /** 1 player unit, 2 lane unit, 3 tower. */
    int category;
    /** The unit's type (1 to 8 for player units, 1 to 7 for lane units, 1 to 4 for towers). */
    int type;
    /** World x. */
    int x;
    int y;
    int width;
    int height;
    boolean active;
    boolean hidden;
    int frame;
    int health;
    int maxHealth;
    int damage;
    /** Pixels walked per update. */
    int step;
    /** The index of the unit's sprite on its layer. */
    int id;
    /** The target's index, -1 for none; targetsTower says it is a tower. */
    int target;
    boolean targetsTower;
    /** Clock times of the next hit and the next status-effect tick. */
    int nextHit;
    int nextTick;
    /** Lane units: 1 damage over time, 2 frozen, 3 delayed hits. */
    int mode;
    int effectValue;
    /** Ticks left of the status effect. */
    int effectTicks;
    int phase;
    int state;
    int ready;
    boolean hitsFirstGroup;
    boolean hitsSecondGroup;
    boolean hitsThirdGroup;
    boolean hitsFourthGroup;

    /** Gives the unit full health. */
    void init() {
        if (category == 1) {
            maxHealth = 100;
            // For example, a type 3 player unit hits for 16.
            damage = 10 + 2 * type;
        } else if (category == 2) {
            maxHealth = 40 + 10 * type;
            // For example, a type 7 lane unit gets 110 health and 12 damage.
            damage = 5 + type;
        } else {
            // Towers get no damage here and keep whatever setup wrote.
            maxHealth = 300;
        }
        health = maxHealth;
    }

    /** Brings a fallen player unit back with full health and no target. */
    void restart() {
        // x, phase, state and effectTicks are not touched here.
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
