/*
 * Saved view state that carries a map from string keys to Bundles alongside the parent's state.
 * writeToParcel writes the entry count, then all keys as a string array, then all bundles as a
 * typed array in the same index order. The private parcel constructor reads them back in exactly
 * that order and rebuilds the map. CREATOR provides both the plain and the class-loader-aware
 * restore paths.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * A mutable key-to-Bundle store that callers fill before the state is written out.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            // The plain path passes a null class loader through to the parent state.
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
            return new ExtendableSavedState(parcel, loader);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    private ExtendableSavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Reads must follow writeToParcel's order exactly: count, then keys, then bundles.
        final int size = parcel.readInt();

        // Both arrays are pre-sized to the count because readStringArray and readTypedArray fill
        // an existing array whose length must match what was written.
        String[] keys = new String[size];
        parcel.readStringArray(keys);

        Bundle[] values = new Bundle[size];
        parcel.readTypedArray(values, Bundle.CREATOR);

        states = new SimpleArrayMap<>(size);
        // Pairs keys and bundles by index; e.g. keys ["a", "b"] and bundles [x, y] give a → x and
        // b → y.
        for (int index = 0; index < size; index++) {
            states.put(keys[index], values[index]);
        }
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        int size = states.size();
        parcel.writeInt(size);

        final String[] keys = new String[size];
        final Bundle[] bundles = new Bundle[size];
        // keyAt and valueAt share an index, which keeps keys and bundles aligned across the two
        // arrays.
        for (int index = 0; index < size; index++) {
            keys[index] = states.keyAt(index);
            bundles[index] = states.valueAt(index);
        }

        parcel.writeStringArray(keys);
        // Flags of 0 write each bundle with no special parcelable flags.
        parcel.writeTypedArray(bundles, 0);

    }
}
