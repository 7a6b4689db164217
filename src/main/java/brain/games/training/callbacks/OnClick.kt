/*
 * Callback through which a level cell hands its tapped Game onward.
 */
package brain.games.training.callbacks

import brain.games.training.models.Game

interface OnClick {
    fun onClick(game: Game)
}
