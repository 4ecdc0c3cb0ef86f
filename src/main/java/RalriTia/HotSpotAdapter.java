package RalriTia;

/**
 * A class that implements a {@link HotSpotListener} interface with no-op methods.<br />
 *
 * It can be useful for creating a listener by overriding only the methods you are interested in,
 * with no need to leave all the other methods blank. This is similar to Swing's
 * {@code MouseAdapter} and {@code MouseListener}.
 */
public abstract class HotSpotAdapter implements HotSpotListener {
    /**
     * Method is invoked when the mouse button is pressed on the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotPressed(HotSpotEvent e) {
    }

    /**
     * Method is invoked when the mouse button is released on the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotReleased(HotSpotEvent e) {
    }

    /**
     * Method is invoked when the hot spot is clicked.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotClicked(HotSpotEvent e) {
    }

    /**
     * Method is invoked when the mouse pointer enters the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotEntered(HotSpotEvent e) {
    }

    /**
     * Method is invoked when the mouse pointer exits the hot spot.
     *
     * @param e the {@code HotSpotEvent} instance.
     */
    @Override
    public void hotSpotExited(HotSpotEvent e) {
    }
}
