package app.bradavel.switchoff;

import ru.dalvetix.model.BradaVel;

/**
 * The BradaVel argument is not kept; instances hold no state.
 */
public class BradaVelHolder {

    public BradaVelHolder(BradaVel bradaVel) {
    }
}
