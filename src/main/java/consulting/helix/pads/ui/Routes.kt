/*
 * Holds navigation route strings: fixed screen routes, patterns whose {braced} segments name
 * arguments, and builder functions that fill those segments to produce concrete paths.
 */
package consulting.helix.pads.ui

import consulting.helix.pads.domain.LifeArea

object Routes {
    const val HOME = "home"
    const val WHAT_MATTERS = "what-matters"
    const val PLAN_TAB = "plan"
    // Plan route with a tab query argument.
    const val PLAN = "plan?tab={tab}"
    const val LIFE = "life"
    const val ANCHORS = "anchors"
    const val PEOPLE = "people"
    const val WORDS = "words"
    const val TOOLBOX = "toolbox"
    const val TRENDS = "trends"
    const val REVIEWS = "reviews"
    const val HELP = "help"
    const val SETTINGS = "settings"

    const val AREA = "area/{area}"                 // LifeArea name
    const val REVIEW = "review/{id}"
    const val CATCH_UP = "catch-up/{id}"
    const val CONTACT = "contact/{id}"
    const val GUIDE = "guide/{id}"
    const val RESOURCE = "resource/{id}"

    fun area(a: LifeArea) = "area/${a.name}"
    fun review(id: Long) = "review/$id"
    /**
     * For id 7 this yields catch-up/7, which fills the CATCH_UP pattern.
     */
    fun catchUp(id: Long) = "catch-up/$id"
    fun contact(id: Long) = "contact/$id"
    /**
     * Guide ids are strings, unlike the Long ids of the other builders, and are inserted as given.
     */
    fun guide(id: String) = "guide/$id"
    fun resource(id: Long) = "resource/$id"
}
