/*
 * Mutable data class that pairs a number with a burned flag.
 */
package brain.games.training.activities

data class Matches (
    var num:Int,
    var isBurn:Boolean,
)
