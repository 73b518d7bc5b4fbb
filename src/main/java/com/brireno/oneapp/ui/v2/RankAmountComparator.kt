package com.brireno.oneapp.ui.v2

import com.brireno.moduleprojecttracker.net.data.RankBean

// Orders RankBean items by amount, largest first.
class RankAmountComparator<T> : Comparator<T> {
    override fun compare(o1: T?, o2: T?): Int {
        // Arguments are swapped for descending order; a null or non-RankBean element throws.
        return compareValues((o2 as RankBean).amount, (o1 as RankBean).amount)
    }

}
