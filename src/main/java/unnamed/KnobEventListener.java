package unnamed;

/**
 * Listener of the rotary knob (com.selneria.jetaudio.ui_component.JRotateImageButton).
 */
public interface KnobEventListener {
    /**
     * In click mode, the knob was turned by this many whole clicks; negative when turned back.
     */
    void onAngleChanged(int clicks);

    /**
     * The knob moved to a new position, 0..max range. fromTouch is true while a finger turns it.
     */
    void onPositionChanged(int pos, boolean fromTouch);

    /**
     * True with every touch event on the knob, false when the finger is lifted.
     */
    void onTrackingChanged(boolean tracking);
}
