package consulting.helix.pads.domain

/** The trend windows offered (add a case to extend). */
enum class TrendPeriod(val label: String, val days: Int) {
    WEEK("Week", 7),
    FORTNIGHT("Fortnight", 14),
    MONTH("Month", 30),
    QUARTER("Quarter", 90),
    YEAR("Year", 365),
}
