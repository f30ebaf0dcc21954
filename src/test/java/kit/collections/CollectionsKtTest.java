/*
 * Checks that the toArray and toTypedArray helpers in CollectionsKtKt copy what a collection's
 * iterator yields even when size() over- or under-reports it. The toTypedArray cases follow the
 * Collection.toArray(T[]) rules. An array that is large enough is filled and returned, with null
 * after the last element. Otherwise a new array of the same component type is returned.
 */
package kit.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsKtTest {

    /** A collection whose size() disagrees with its iterator, as one changed while being copied. */
    private static <T> AbstractCollection<T> sized(int size, List<T> elements) {
        return new AbstractCollection<T>() {
            @Override
            public Iterator<T> iterator() {
                return elements.iterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Test
    public void toArrayCopiesWhatTheIteratorGives() {
        List<Object> three = Arrays.asList("a", "b", "c");
        assertArrayEquals(three.toArray(), CollectionsKtKt.toArray(three));
        // size() says 1 but three elements come out, so the copy must grow past the reported size.
        assertArrayEquals(three.toArray(), CollectionsKtKt.toArray(sized(1, three)));
        // size() says 5 with three elements, so the result is trimmed to three rather than padded
        // with nulls.
        assertArrayEquals(three.toArray(), CollectionsKtKt.toArray(sized(5, three)));
        assertEquals(0, CollectionsKtKt.toArray(Collections.emptyList()).length);
        assertEquals(0, CollectionsKtKt.toArray(sized(2, Collections.emptyList())).length);
    }

    @Test
    public void toTypedArrayFillsTheGivenArrayOrANewOneOfItsType() {
        List<Object> two = Arrays.asList("a", "b");
        Object[] roomy = {"x", "x", "x", "x"};
        assertSame(roomy, CollectionsKtKt.toTypedArray(two, roomy));
        // Two elements in four slots: slot 2 becomes the null end marker and slot 3 keeps its "x".
        assertArrayEquals(new Object[]{"a", "b", null, "x"}, roomy);

        Object[] small = new String[1];
        Object[] grown = CollectionsKtKt.toTypedArray(two, small);
        // The grown array is a String[], matching the runtime type of the given array, not
        // Object[].
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new Object[]{"a", "b"}, grown);
        // A given array that is too small is left untouched.
        assertNull(small[0]);

        Object[] exact = new String[1];
        // The reported size of 1 fits String[1], yet two elements arrive, so a larger array is
        // still returned.
        assertArrayEquals(new Object[]{"a", "b"}, CollectionsKtKt.toTypedArray(sized(1, two), exact));
        // The reported size of 3 outgrows String[0], but only one element arrives, so the result
        // has length 1.
        assertArrayEquals(new Object[]{"a"}, CollectionsKtKt.toTypedArray(sized(3, Arrays.<Object>asList("a")), new String[0]));

        Object[] empty = {"x", "x"};
        assertSame(empty, CollectionsKtKt.toTypedArray(Collections.emptyList(), empty));
        // With no elements, only slot 0 is set to null; slot 1 keeps its "x".
        assertArrayEquals(new Object[]{null, "x"}, empty);
        assertThrows(NullPointerException.class, () -> CollectionsKtKt.toTypedArray(two, null));
    }
}
