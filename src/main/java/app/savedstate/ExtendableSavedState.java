/*
 * Extends a view's saved state with a map from string keys to Bundles, stored in the parcel as
 * parallel key and Bundle arrays. The constructor reads in exactly the order writeToParcel writes:
 * parent state, count, keys, then Bundles. The creator lets callers supply a class loader for the
 * parent state.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

public final class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> states;
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel) {
            // Without a class loader, null is passed on to the parent state reader.
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public final ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The count written first sizes both arrays, because readStringArray and readTypedArray
        // fill arrays the caller supplies.
        int size = parcel.readInt();
        String[] keys = new String[size];
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[size];
        parcel.readTypedArray(bundles, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(size);
        // Keys and Bundles are paired by index, matching the keyAt and valueAt order used on
        // write.
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The parent state goes first, matching what the AbsSavedState parcel constructor reads
        // back.
        parcel.writeParcelable(getSuperState(), flags);

        SimpleArrayMap<String, Bundle> map = this.states;
        int size = map.size();
        parcel.writeInt(size);

        String[] keys = new String[size];
        Bundle[] values = new Bundle[size];
        // Copying into parallel arrays by index keeps each key at the same position as its Bundle.
        for (int i = 0; i < size; i++) {
            keys[i] = map.keyAt(i);
            values[i] = map.valueAt(i);
        }

        parcel.writeStringArray(keys);
        parcel.writeTypedArray(values, 0);
    }
}
