package n8

/**
 * Helpers over [Iterable] and [Collection].
 */
private open class IterableUtils {

    companion object {

        /** Returns `true` if this collection contains the specified element. */
        @JvmStatic
        fun <T> Iterable<T>.contains(o: T): Boolean {
            // Collections answer through contains; other iterables fall back to a linear scan.
            return if (this is Collection)
                contains(o)
            else
                indexOf(o) >= 0
        }

        /** Returns the index of the first occurrence of [o], or -1 if it is absent. */
        @JvmStatic
        fun <T> Iterable<T>.indexOf(o: T): Int {
            // Lists use indexOf; other iterables are walked with a running index.
            if (this is List) return indexOf(o)
            var index = 0
            for (item in this) {
                // The index turns negative only after more than Int.MAX_VALUE elements.
                if (index < 0) throw ArithmeticException("Index overflow has happened.")
                if (o == item) return index
                index++
            }
            return -1
        }

        /**
         * Returns a list of all elements sorted according to the specified [comparator].
         *
         * The sort is _stable_. It means that equal elements
         * preserve their order relative to each other after sorting.
         */
        @JvmStatic
        fun <T> Iterable<T>.sortedWith(comparator: Comparator<in T>): List<T> {
            if (this is Collection) {
                // With zero or one element there is nothing to sort.
                if (size <= 1) return this.toList()
                @Suppress("UNCHECKED_CAST")
                return (toTypedArray<Any?>() as Array<T>).apply { sortWith(comparator) }.asList()
            }
            return toMutableList().apply { sortWith(comparator) }
        }

        @JvmStatic
        fun <T, C : MutableCollection<in T>> Iterable<T>.toCollection(destination: C): C {
            for (item in this)
                destination.add(item)
            return destination
        }

        /** Returns a [List] containing all elements of this collection. */
        @JvmStatic
        fun <T> Iterable<T>.toList(): List<T> {
            if (this is Collection) {
                return when (size) {
                    0 -> emptyList()
                    // A list reads index 0 directly instead of creating an iterator.
                    1 -> listOf(if (this is List) this[0] else iterator().next())
                    else -> this.toMutableList()
                }
            }
            return toMutableList().toList()
        }

        /** Returns a [MutableList] filled with all elements of this collection. */
        @JvmStatic
        fun <T> Iterable<T>.toMutableList(): MutableList<T> =
            if (this is Collection) this.toMutableList() else toCollection(ArrayList<T>())

        /** Returns a new [MutableList] filled with all elements of this collection. */
        @JvmStatic
        fun <T> Collection<T>.toMutableList(): MutableList<T> =
            ArrayList(this)
    }
}
