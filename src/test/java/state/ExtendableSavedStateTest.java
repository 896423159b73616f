/*
 * Checks that an ExtendableSavedState keeps its super state and every named Bundle, with its
 * contents, when written to a Parcel and read back. Two bundles holding different value types are
 * stored under separate keys before the round trip.
 */
package state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtendableSavedStateTest {

    @Test
    public void namedStatesComeBackThroughAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("scroll", 42);
        Bundle second = new Bundle();
        second.putString("text", "abc");
        state.states.put("list", first);
        state.states.put("field", second);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        // Writing leaves the position at the end of the data, so it must be rewound to 0 before
        // reading.
        parcel.setDataPosition(0);
        // The test's class loader lets the parcel find the ExtendableSavedState class when it
        // rebuilds the object.
        ExtendableSavedState restored = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        // assertSame rather than assertEquals: EMPTY_STATE must come back as the very same
        // instance.
        assertSame(AbsSavedState.EMPTY_STATE, restored.getSuperState());
        assertEquals(2, restored.states.size());
        assertEquals(42, restored.states.get("list").getInt("scroll"));
        assertEquals("abc", restored.states.get("field").getString("text"));
    }
}
