/*
 * Copies a collection into an array while tolerating a size that changes during iteration. The
 * reported size sets the starting capacity; the array grows by half when more elements turn up and
 * is trimmed when fewer do. toArray returns a shared empty array for an empty collection.
 * toTypedArray fills the caller's array when it is large enough and otherwise allocates one of the
 * same component type, marking the end of the data in the caller's array with null.
 */
package kit.collections

import java.util.Arrays

/**
 * Zero-length, so sharing it between callers is harmless.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    val size = size
    if (size != 0) {
        val iterator = iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // Grow by half, capped just below Int.MAX_VALUE
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ran out before the reported size, so only the i filled slots
                    // are kept.
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

fun Collection<*>.toTypedArray(array: Array<Any?>?): Array<Any?> {
    // A null array throws NullPointerException here.
    array!!
    val size = size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
        return array
    }
    val iterator = iterator()
    if (iterator.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        var result: Array<Any?> = if (size <= array.size) {
            array
        } else {
            // The new array has the runtime component type of the one passed in, with room for
            // size elements.
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        }
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                // Grow by half, capped just below Int.MAX_VALUE
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                    newSize = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newSize)
            } else if (!iterator.hasNext()) {
                if (result === array) {
                    // Terminate the caller's array right after the last element
                    array[i] = null
                    return array
                }
                return Arrays.copyOf(result, i)
            }
        }
    }
    // Reached when size was nonzero but the iterator had no elements.
    if (array.size > 0) {
        array[0] = null
    }
    return array
}
