package com.selneria.jetaudio.ui_component.segmentedcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown side by side as the segments of one control; exactly one segment
 * is checked, as in any RadioGroup.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
