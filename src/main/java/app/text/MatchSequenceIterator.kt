/*
 * Yields the index ranges of text lying between successive matches from input.findMatch, like a
 * split. For "a,b" with a one-character match at 1 it gives 0..0, then 2..2. A state of -1 means
 * not yet computed, 1 means nextRange is ready and 0 means finished. Both hasNext and next compute
 * lazily, and next resets the state so each range is returned once.
 */
package app.text

import java.util.NoSuchElementException

class MatchSequenceIterator(private val input: MatcherInput) : Iterator<IntRange> {
    private var state = -1
    private var nextRange: IntRange? = null
    private var nextStart = 0.coerceIn(0, input.text.length)
    private var searchIndex = nextStart

    fun computeNext() {
        val input = this.input
        val chars = input.text
        when {
            searchIndex < 0 -> {
                nextRange = null
                state = 0
                return
            }
            // This branch is reached after an empty match at the very end. The remaining tail from
            // nextStart is emitted and searching stops.
            searchIndex > chars.length -> {
                nextRange = IntRange(nextStart, chars.lastIndex)
                searchIndex = -1
            }
            else -> {
                val match = input.findMatch(chars, searchIndex)
                if (match == null) {
                    nextRange = IntRange(nextStart, chars.lastIndex)
                    searchIndex = -1
                } else {
                    val (matchStart, matchLen) = match
                    nextRange = nextStart until matchStart
                    nextStart = matchStart + matchLen
                    // an empty match must still advance the search position
                    searchIndex = nextStart + (if (matchLen == 0) 1 else 0)
                }
            }
        }
        state = 1
    }

    override fun hasNext(): Boolean {
        if (state == -1) computeNext()
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) computeNext()
        if (state == 0) throw NoSuchElementException()
        val result = nextRange as IntRange
        nextRange = null
        state = -1
        return result
    }

}
