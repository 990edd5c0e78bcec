/*
 * Supplies the password-visibility end icon for a TextInputLayout, switching its EditText between
 * masked and plain text. a() installs the icon, its description and a click handler that swaps the
 * transformation method. It then registers e and f with the layout, and masks the field at once
 * when h accepts its input type. g() is the shared test for "currently masked". The click handler
 * uses it to pick the direction, and d and e use its negation as the icon's checked state, so
 * checked means the text is visible.
 */
package com.google.android.material.textfield;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import unnamed.DrawableIds;
import unnamed.EndIconBehavior;
import unnamed.ResourceHelper;
import unnamed.StringIds;

public class c extends EndIconBehavior {
    /**
     * Before every text change, sets the icon's checked state again from g(). The other two
     * watcher callbacks do nothing.
     */
    public final TextWatcher d = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            c delegate = c.this;
            delegate.endIconView.setChecked(!delegate.g());
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
    };

    /**
     * Runs with the layout: shows the icon, makes it checkable, syncs its checked state and
     * attaches d. Removing d before adding it keeps a repeated call from attaching it twice.
     */
    public final TextInputLayout.f e = new TextInputLayout.f() {
        @Override
        public void a(TextInputLayout textInputLayout) {
            EditText editText = textInputLayout.getEditText();
            textInputLayout.setEndIconVisible(true);
            textInputLayout.setEndIconCheckable(true);
            c delegate = c.this;
            delegate.endIconView.setChecked(!delegate.g());
            editText.removeTextChangedListener(c.this.d);
            editText.addTextChangedListener(c.this.d);
        }
    };

    /**
     * Acts only when the layout has an EditText and the int argument is 1. It then puts masking
     * back and detaches d, leaving the field masked with no watcher.
     */
    public final TextInputLayout.g f = new TextInputLayout.g() {
        @Override
        public void a(TextInputLayout textInputLayout, int i) {
            EditText editText = textInputLayout.getEditText();
            if (editText == null || i != 1) {
                return;
            }
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.removeTextChangedListener(c.this.d);
        }
    };

    public c(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    /**
     * True only if the input type equals one of four exact values. A null field, or a type with
     * any further bit set, gives false.
     */
    public static boolean h(EditText editText) {
        return editText != null && (editText.getInputType() == 16 || editText.getInputType() == 128 || editText.getInputType() == 144 || editText.getInputType() == 224);
    }

    @Override
    public void a() {
        this.textInputLayout.setEndIconDrawable(ResourceHelper.getDrawable(context, DrawableIds.passwordToggle));
        TextInputLayout textInputLayout = this.textInputLayout;
        textInputLayout.setEndIconContentDescription(textInputLayout.getResources().getText(StringIds.passwordToggleDescription));
        this.textInputLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = c.this.textInputLayout.getEditText();
                if (editText != null) {
                    // The selection end is saved before the swap and set back afterwards so the
                    // cursor keeps its place. A negative value, meaning no selection, is not
                    // restored.
                    int selectionEnd = editText.getSelectionEnd();
                    // Masked now, so unmask; otherwise apply masking.
                    if (c.this.g()) {
                        editText.setTransformationMethod(null);
                    } else {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd);
                    }
                }
            }
        });
        this.textInputLayout.e(this.e);
        this.textInputLayout.f(this.f);
        EditText editText = this.textInputLayout.getEditText();
        if (h(editText)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Masked means the EditText's transformation method is a PasswordTransformationMethod. A
     * missing EditText counts as unmasked.
     */
    public final boolean g() {
        EditText editText = this.textInputLayout.getEditText();
        return editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
