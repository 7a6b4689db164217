/*
 * Declares top-level string constants: two single labels, one recent label, and fifty-seven level
 * unlock labels covering levels 2 through 58, with no constant for level 1. Each level constant's
 * value is the word level followed by the digits spelled out in its name, so every value is
 * distinct.
 */
package brain.games.training

/**
 * Being a const val, this string is inlined at each use site, so changing it changes what every
 * caller passes.
 */
const val HINT = "hints"
 const val IS_INTERSTITIAL = "interstitial ads"

 /**
  * The level constants are ordered alphabetically by their spelled-out names, not by number, so
  * level 18 comes before level 8; find a level by its name rather than by its position.
  */
 const val IS_LEVEL_EIGHTEEN_UNLOCK = "level 18"
const val IS_LEVEL_EIGHT_UNLOCK = "level 8"
const val IS_LEVEL_ELEVEN_UNLOCK = "level 11"
const val IS_LEVEL_FIFTEEN_UNLOCK = "level 15"
/**
 * Values must stay distinct, since two names holding the same string could not be told apart by
 * any code that compares the values.
 */
const val IS_LEVEL_FIFTY_EIGHT_UNLOCK = "level 58"

const val IS_LEVEL_FIFTY_FIVE_UNLOCK = "level 55"
const val IS_LEVEL_FIFTY_FOUR_UNLOCK = "level 54"
 const val IS_LEVEL_FIFTY_ONE_UNLOCK = "level 51"
const val IS_LEVEL_FIFTY_SEVEN_UNLOCK = "level 57"
const val IS_LEVEL_FIFTY_SIX_UNLOCK = "level 56"
const val IS_LEVEL_FIFTY_THREE_UNLOCK = "level 53"
const val IS_LEVEL_FIFTY_TWO_UNLOCK = "level 52"
const val IS_LEVEL_FIFTY_UNLOCK = "level 50"
const val IS_LEVEL_FIVE_UNLOCK = "level 5"
const val IS_LEVEL_FORTY_EIGHT_UNLOCK = "level 48"
const val IS_LEVEL_FORTY_FIVE_UNLOCK = "level 45"

const val IS_LEVEL_FORTY_FOUR_UNLOCK = "level 44"
const val IS_LEVEL_FORTY_NINE_UNLOCK = "level 49"

const val IS_LEVEL_FORTY_ONE_UNLOCK = "level 41"
const val IS_LEVEL_FORTY_SEVEN_UNLOCK = "level 47"
const val IS_LEVEL_FORTY_SIX_UNLOCK = "level 46"
const val IS_LEVEL_FORTY_THREE_UNLOCK = "level 43"
const val IS_LEVEL_FORTY_TWO_UNLOCK = "level 42"
 const val IS_LEVEL_FORTY_UNLOCK = "level 40"

const val IS_LEVEL_FOURTEEN_UNLOCK = "level 14"
const val IS_LEVEL_FOUR_UNLOCK = "level 4"

const val IS_LEVEL_NINETEEN_UNLOCK = "level 19"
const val IS_LEVEL_NINE_UNLOCK = "level 9"
const val IS_LEVEL_SEVENTEEN_UNLOCK = "level 17"
const val IS_LEVEL_SEVEN_UNLOCK = "level 7"
const val IS_LEVEL_SIXTEEN_UNLOCK = "level 16"
const val IS_LEVEL_SIX_UNLOCK = "level 6"
const val IS_LEVEL_TEN_UNLOCK = "level 10"
const val IS_LEVEL_THIRTEEN_UNLOCK = "level 13"

const val IS_LEVEL_THIRTY_EIGHT_UNLOCK = "level 38"
 const val IS_LEVEL_THIRTY_FIVE_UNLOCK = "level 35"

const val IS_LEVEL_THIRTY_FOUR_UNLOCK = "level 34"

const val IS_LEVEL_THIRTY_NINE_UNLOCK = "level 39"

const val IS_LEVEL_THIRTY_ONE_UNLOCK = "level 31"

 const val IS_LEVEL_THIRTY_SEVEN_UNLOCK = "level 37"
const val IS_LEVEL_THIRTY_SIX_UNLOCK = "level 36"
const val IS_LEVEL_THIRTY_THREE_UNLOCK = "level 33"
const val IS_LEVEL_THIRTY_TWO_UNLOCK = "level 32"
const val IS_LEVEL_THIRTY_UNLOCK = "level 30"
const val IS_LEVEL_THREE_UNLOCK = "level 3"
 const val IS_LEVEL_TWELVE_UNLOCK = "level 12"

const val IS_LEVEL_TWENTY_EIGHT_UNLOCK = "level 28"
const val IS_LEVEL_TWENTY_FIVE_UNLOCK = "level 25"
const val IS_LEVEL_TWENTY_FOUR_UNLOCK = "level 24"

const val IS_LEVEL_TWENTY_NINE_UNLOCK = "level 29"
const val IS_LEVEL_TWENTY_ONE_UNLOCK = "level 21"
const val IS_LEVEL_TWENTY_SEVEN_UNLOCK = "level 27"
const val IS_LEVEL_TWENTY_SIX_UNLOCK = "level 26"
const val IS_LEVEL_TWENTY_THREE_UNLOCK = "level 23"
const val IS_LEVEL_TWENTY_TWO_UNLOCK = "level 22"
const val IS_LEVEL_TWENTY_UNLOCK = "level 20"

 const val IS_LEVEL_TWO_UNLOCK = "level 2"

 /**
  * Holds the plain word recent, without the level prefix that the unlock constants share.
  */
 const val LEVEL_RECENT = "recent"
