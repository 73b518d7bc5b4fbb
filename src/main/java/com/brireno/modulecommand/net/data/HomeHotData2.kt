/*
 * Holds one flat set of Double figures with four identifying fields that can be reassigned after
 * construction.
 */
package com.brireno.modulecommand.net.data

/**
 * A plain class rather than a data class, so equality is by reference and no copy or toString is
 * generated.
 */
class HomeHotData2(
    val hcyPlanRate: Double,
    val qyhCySignsum: Double,
    val qyhCmSignsum: Double,
    val qyhCdSignsum: Double,
    val adHavesubNotsignSum: Double,
    val cdNewSubscribeSum: Double,
    val cySignsum: Double,
    val qcyPlanRate: Double,

    val qyhCyRetmoneyrate: Double,
    val qyhCyRetmoneysum: Double,
    val qyhCmRetmoneysum: Double,
    val qyhCdRetmoneysum: Double,
    val yszkSum: Double,
    val yyszkSum: Double,
    val myszkSum: Double,
    val ysqkSum: Double,
    val xysqkSum: Double,
    val dysqkSum: Double,
    var orgId: String,
    var userId: String,
    var resourceCode: String,
    var keyId: Int
)
