/*
 * A list preference whose title shows its own title plus the selected entry's label, rebuilt each
 * time a value is set.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class SummariedListPreference extends ListPreference {
	private final String androidNamespace = "http://schemas.android.com/apk/res/android";

	private String titleSummary;

	public SummariedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		{
			// Load the android:title
			int ResourceId = attrs.getAttributeResourceValue(androidNamespace,
					"title", -1);
			// A resource id takes priority; with no resource reference the -1 default is returned
			// and the literal attribute text is used.
			titleSummary = ResourceId < 0 ? attrs.getAttributeValue(
					androidNamespace, "title") : context
					.getString(ResourceId);
		}
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);

		CharSequence[] entries = this.getEntries();
		CharSequence[] entryValues = this.getEntryValues();

		// the selected value's label is appended to the title
		for (int index = 0; index < entryValues.length; index++) {
			if (entryValues[index].equals(value)) {
				setTitle(titleSummary + ": " + entries[index]);
				break;
			}
		}
	}
}
