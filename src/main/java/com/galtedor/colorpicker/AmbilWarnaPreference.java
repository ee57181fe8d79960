/*
 * Stores one int color as a preference and paints it as the background of the preference's widget
 * box. A click opens a ColorPickerDialog that starts from the current color and the alpha flag. If
 * the change listener accepts the pick, it is kept in selectedColor, persisted, and notifyChanged
 * makes onBindView draw it again. Saved instance state carries the color only when the preference
 * is not persistent.
 */
package com.galtedor.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference that lets the user pick a color with a {@link ColorPickerDialog}.
 */
public class AmbilWarnaPreference extends Preference {
	/**
	 * The current color of this preference.
	 */
	int selectedColor;

	/**
	 * Whether or not this preference supports alpha.
	 */
	private boolean showAlpha;

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The widget box comes from the layout set in the constructor; the null check skips
		// coloring when the bound view has no such child.
		View widgetView = view.findViewById(R.id.ambilwarna_pref_widget_box);
		if (widgetView != null)
			widgetView.setBackgroundColor(selectedColor);
	}

	@Override
	protected void onClick() {
		Context ctx = getContext();
		// A new dialog is built on each click and seeded with selectedColor, so it opens on the
		// last accepted color.
		ColorPickerDialog dlg = new ColorPickerDialog(ctx, selectedColor,
				showAlpha, new ColorPickerDialog.ColorChangeListener() {

					@Override
					public void onColorChanged(ColorPickerDialog dialog,
							int color) {
						// callChangeListener returns false when an attached change listener
						// rejects the value; then the field, the stored value and the widget all
						// stay as they were.
						if (callChangeListener(color)) {
							selectedColor = color;
							persistInt(selectedColor);
							// notifyChanged leads to a rebind, so onBindView repaints the widget
							// box in the new color.
							notifyChanged();
						}
					}

					// Cancelling leaves the previous color untouched.
					@Override
					public void onCancel(ColorPickerDialog dialog) {
					}
				});
		dlg.show();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default value attribute is read as an integer, with 0 when it holds none.
		return a.getInteger(index, 0);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only an exact SavedState is unpacked; any other state goes unchanged to the superclass.
		if (!state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		selectedColor = myState.savedColor;

		// Now let's update the UI. Call notifyChanged()
		notifyChanged();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference gets its color back from storage through onSetInitialValue, so
		// only the base state is returned.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.savedColor = selectedColor;
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// getPersistedInt falls back to the current field value when nothing is stored yet.
			selectedColor = getPersistedInt(selectedColor);
		} else {
			// defaultValue is the Integer built by onGetDefaultValue; persisting it stores the
			// default at once.
			selectedColor = (Integer) defaultValue;
			persistInt(selectedColor);
		}
	}

	/**
	 * Holds the color for a non-persistent preference. The int is written after the superclass
	 * data and read back in the same order, so the parcel constructor and writeToParcel must
	 * change together.
	 */
	private static class SavedState extends BaseSavedState {
		int savedColor;

		public SavedState(Parcel source) {
			super(source);
			// Restore the color saved
			savedColor = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(savedColor);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState newSavedState(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState createFromParcel(Parcel source) {
				return newSavedState(source);
			}

			public SavedState[] newSavedArray(int size) {
				return new SavedState[size];
			}

			@Override
			public SavedState[] newArray(int size) {
				return newSavedArray(size);
			}
		};
	}

	public AmbilWarnaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This widget layout supplies the view whose id onBindView colors.
		setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
	}
}
