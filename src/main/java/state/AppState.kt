/*
 * Process-wide state that outlives fragments, and outlives test cases unless cleared as
 * Host.launch does.
 */
package state

/**
 * What the screens share: the mods loaded, the one shown, the file chosen in the files dialog
 * and the download under way.
 */
object AppState {
    val mods = ArrayList<Mod>()
    var currentMod: Mod? = null
    /**
     * Set together with fileChosen, and back to null when the chosen row is tapped again.
     */
    var chosenFile: ModFile? = null
    var fileChosen = false

    /** Handed back to the details screen when the files dialog is confirmed. */
    val loadingTag = "loading"
    var isBackState = false

    /** Whether a download runs, and its id. */
    var installing = false
    var pending: Int? = null
}

/** A mod: its title, its description HTML and the files it offers to download. */
data class Mod(val title: String, val description: String, val files: List<ModFile>)

data class ModFile(val name: String, val url: String)
