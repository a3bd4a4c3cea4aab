/*
 * Wraps a delimiter search function. findMatch passes its own chars and start index straight to it
 * and ignores the text property.
 */
package app.text

/**
 * What MatchSequenceIterator splits: the text, and how the next delimiter is found from an index,
 * as the (start, length) of the match, or null when there is none.
 */
class MatcherInput(val text: CharSequence, private val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?) {
    fun findMatch(chars: CharSequence, from: Int): Pair<Int, Int>? = nextMatch(chars, from)
}
