package com.brireno.oneapp.net.data

/**
 * 期刊分类Bean
 */
data class PeriodicalCategory(
        var categoryName: String,
        var categoryId: String
)
