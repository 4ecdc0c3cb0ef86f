package RalriTia;

/**
 * A class that implements a {@link HotSpotMotionListener} interface with no-op methods.<br />
 *
 * It can be useful for creating a listener by overriding only the methods you are interested in,
 * with no need to leave all the other methods blank. This is similar to Swing's
 * {@code MouseMotionAdapter} and {@code MouseMotionListener}.
 */
public abstract class HotSpotMotionAdapter implements HotSpotMotionListener {
    /**
     * Method is invoked when the mouse pointer is moved on the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotMoved(HotSpotEvent e) {
    }

    /**
     * Method is invoked when the mouse pointer is moved while pressing a button on the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotDragged(HotSpotEvent e) {
    }
}
