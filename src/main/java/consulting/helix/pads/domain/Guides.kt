/*
 * Holds the app's built-in guide content in one object: a fixed list of category names, the full
 * list of Guide records, and a lookup by id. Both lists are built once, when the object is first
 * used, and nothing in it changes afterwards. Guides are tied to categories only by an exact
 * string match between Guide.category and an entry in categories. The order in the guide list is
 * declaration order and does not keep categories together: catch-up-prep belongs to Getting
 * organised but sits after the Money basics guide. Code that groups guides must therefore filter
 * by category rather than rely on neighbouring entries. byId searches that same list.
 */
package consulting.helix.pads.domain

/**
 * A Kotlin object, so there is one shared instance. Its properties are initialised once, on first
 * access, and are read-only lists after that.
 */
object Guides {
    /**
     * Nine category names. Each guide's category field repeats one of these strings character for
     * character, so renaming an entry here also means editing every Guide that uses it, or the
     * match by equality fails. As the list stands, every one of the nine names has at least one
     * guide in all, and every guide's category appears here.
     */
    val categories = listOf(
        "When my mind is racing",
        "Making a decision",
        "Getting organised",
        "Health and capacity",
        "Preparing for marriage",
        "Moving and settling",
        "Family relationships",
        "Money basics",
        "Life in View",
    )

    /**
     * Eleven guides in total. Their ids are all distinct, and byId depends on that: if two guides
     * shared an id, the later one could never be found. Every guide has a minutes value of 1 or 2.
     * The more list holds extra paragraphs beyond the summary and has between two and four entries
     * per guide. furtherReading is set on two guides (racing-name-it and health-rest) and left at
     * its null default on the other nine. Adding a guide means giving it a new id and a category
     * string already in categories.
     */
    val all: List<Guide> = listOf(
        // —— When my mind is racing ——
        Guide(
            id = "racing-name-it",
            category = "When my mind is racing",
            title = "Name it, then slow it",
            minutes = 1,
            summary = "When your thoughts speed up, say what is happening in plain words: " +
                "\"I'm worrying about the move.\" Then breathe out slowly, five times, a " +
                "little longer than you breathe in. Naming it makes it smaller.",
            more = listOf(
                "A racing mind is trying to solve everything at once. Naming the one " +
                    "thing it is circling gives it something smaller to hold.",
                "If a thought keeps coming back, set it down in On my mind. It will still " +
                    "be there later, so you don't have to keep carrying it.",
                "If you still feel wound up, change your surroundings for two minutes: " +
                    "a window, a glass of water, a short walk.",
            ),
            furtherReading = "Why Has Nobody Told Me This Before? by Dr Julie Smith",
        ),
        Guide(
            id = "racing-two-minute",
            category = "When my mind is racing",
            title = "A two-minute settle",
            minutes = 2,
            summary = "Sit or stand comfortably. Notice five things you can see, four " +
                "you can hear, three you can feel. Breathe out slowly. You don't need to " +
                "do it right.",
            more = listOf(
                "This pulls your attention back to the room you're in, which is usually " +
                    "calmer than the future your mind is rehearsing.",
                "It works best practised on an ordinary day, so it's familiar when you " +
                    "need it.",
            ),
        ),

        // —— Making a decision ——
        Guide(
            id = "decision-simple",
            category = "Making a decision",
            title = "A simple way to decide",
            minutes = 2,
            summary = "Write the choice as a question. List what matters most to you, not " +
                "to everyone else. Pick the option that protects the top one or two. " +
                "Then decide when you'll review it.",
            more = listOf(
                "Most decisions can be revisited. Naming a review date takes the " +
                    "pressure off getting it perfect.",
                "If you're stuck between two good options, either is probably fine. " +
                    "Choosing is often kinder than waiting.",
                "Talk it through with someone you trust. Saying it out loud often shows " +
                    "you what you already think.",
            ),
        ),

        // —— Getting organised ——
        Guide(
            id = "organised-urgent",
            category = "Getting organised",
            title = "When everything feels urgent",
            minutes = 1,
            summary = "Write everything down, then circle one thing that would make " +
                "tomorrow easier. Do that first. The rest can wait its turn.",
            more = listOf(
                "Today's Three exists for this. Three is a maximum, not a target. One " +
                    "is plenty on a heavy day.",
                "Some things feel urgent because they're unfinished, not because they're " +
                    "important. Put a date on them and let them rest.",
            ),
        ),

        // —— Health and capacity ——
        Guide(
            id = "health-rest",
            category = "Health and capacity",
            title = "Rest without guilt",
            minutes = 2,
            summary = "Rest is part of the work, not a reward for finishing it. A " +
                "genuine rest break means stepping away from screens and demands for a " +
                "few minutes, on purpose.",
            more = listOf(
                "Notice your early signs of running low: short temper, poor sleep, " +
                    "skipping meals. They're signals, not failings.",
                "If you're worried about your physical or emotional health, talk to " +
                    "your GP or a qualified professional. PADS can help you remember to " +
                    "book it.",
            ),
            furtherReading = "Why Has Nobody Told Me This Before? by Dr Julie Smith",
        ),

        // —— Preparing for marriage ——
        Guide(
            id = "marriage-hard-things",
            category = "Preparing for marriage",
            title = "Talking about the hard things early",
            minutes = 2,
            summary = "Talk about money, family expectations and where you'll live " +
                "before they become arguments. Choose a calm time, not the middle of a " +
                "disagreement.",
            more = listOf(
                "Start with what you each hope for, then what worries you. Listen for " +
                    "what matters to the other person.",
                "You don't have to solve everything in one conversation. Agree the next " +
                    "small step.",
            ),
        ),

        // —— Moving and settling ——
        Guide(
            id = "moving-first-week",
            category = "Moving and settling",
            title = "Your first week in a new place",
            minutes = 2,
            summary = "Keep the first week small: sleep, food, one walk around the area, " +
                "and one friendly conversation. Unpacking can take its time.",
            more = listOf(
                "Find three anchors early: a place to buy food, a place to walk, and a " +
                    "place to sit with a drink.",
                "Settling into a new community takes months, not days. Feeling out of " +
                    "place at first is normal.",
                "Keep a regular call with people back home, and let it be fine if it " +
                    "feels bittersweet.",
            ),
        ),

        // —— Family relationships ——
        Guide(
            id = "family-listening",
            category = "Family relationships",
            title = "Listening when it's tense",
            minutes = 1,
            summary = "Before replying, say back what you heard in one sentence. \"So " +
                "you're worried I'll be too far away.\" Feeling understood lowers the " +
                "temperature.",
            more = listOf(
                "You can agree on the feeling without agreeing on the solution.",
                "If it's getting heated, it's fine to pause: \"I want to get this " +
                    "right. Can we come back to it tonight?\"",
            ),
        ),

        // —— Money basics ——
        Guide(
            id = "money-calm-look",
            category = "Money basics",
            title = "A calm look at your money",
            minutes = 2,
            summary = "Pick a quiet fifteen minutes. Write down roughly what comes in " +
                "each month, what goes out, and what you owe. Rough numbers are fine. " +
                "Seeing the whole picture is usually calmer than guessing.",
            more = listOf(
                "Start with the things that must be paid, like rent, bills and food. " +
                    "Then look at the rest without judging it.",
                "Then choose one next step that feels right to you. One is enough for " +
                    "this month.",
                "If money is causing real worry, a free, independent debt or money " +
                    "advice service can help you see options. PADS never gives financial " +
                    "advice.",
                "Money picture in Livelihood keeps one private note a month, so you can " +
                    "see how things move over time.",
            ),
        ),

        // —— Getting organised (catch-up) ——
        Guide(
            id = "catch-up-prep",
            category = "Getting organised",
            title = "Making a catch-up count",
            minutes = 1,
            summary = "Before you meet your mentor or someone you trust, write a line " +
                "for each: what's going well, what's on your mind, what you'd like to " +
                "talk about, and what you'll try next.",
            more = listOf(
                "Say what kind of help you want: listening, ideas, or a nudge are all " +
                    "different.",
                "One or two things is plenty. You don't need to cover everything.",
                "Afterwards, turn anything you decided into a task, so it doesn't rely " +
                    "on memory.",
            ),
        ),

        // —— Life in View ——
        Guide(
            id = "life-areas",
            category = "Life in View",
            title = "What each of the five areas means",
            minutes = 2,
            summary = "Wellbeing is body and mind. Home is the people closest to you. " +
                "Livelihood is money and work. Character is what you value. Community " +
                "is being part of something beyond yourself. Pick one small thing in one " +
                "area.",
            more = listOf(
                "The five areas keep the whole of life in view, so one big change " +
                    "doesn't swallow everything else.",
                "There is no score. A quiet month in one area is fine. Come back to it " +
                    "when you have room.",
                "Where things stand is a short note on how an area is right now. " +
                    "Update it whenever life shifts.",
            ),
        ),
    )

    /**
     * Scans all from the start and returns the first guide whose id equals the argument exactly,
     * or null if none does. The comparison is case-sensitive. For example, byId("money-calm-look")
     * returns the Money basics guide, but byId("Money-Calm-Look") returns null. Callers must
     * handle the null case, for example an id that was stored earlier and has since been removed
     * from the list. The cost grows with the size of the list, which is small here.
     */
    fun byId(id: String): Guide? = all.firstOrNull { it.id == id }
}
