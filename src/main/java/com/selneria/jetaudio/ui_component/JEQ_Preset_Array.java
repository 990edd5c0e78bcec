/*
 * Table layout that inflates its preset layout into itself and appends one row holding a single
 * full-width button labeled "Dynamic Button". The row goes into the table with id eq_preset_array
 * found inside the inflated content.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.selneria.jetaudio.R;

public class JEQ_Preset_Array extends TableLayout {

    public JEQ_Preset_Array(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as root attaches the inflated content to it and returns this view, so
        // tv is this layout.
        TableLayout tv = (TableLayout) inflater.inflate(R.layout.eq_preset_array, this);

        // The search runs over this view's subtree for the inner table.
        TableLayout table = (TableLayout) tv.findViewById(R.id.eq_preset_array);

        TableRow row = new TableRow(context);
        // Inside a TableLayout subclass, LayoutParams resolves to the inherited
        // TableLayout.LayoutParams.
        row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        Button b = new Button(context);
        b.setText("Dynamic Button");
        b.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // add to the row
        row.addView(b);

        table.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
