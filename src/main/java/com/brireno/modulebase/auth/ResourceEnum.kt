/*
 * Maps each guarded report to the resource code that permission checks send to the server for it.
 */
package com.brireno.modulebase.auth

/**
 * Resource codes of the report data the server keeps per permission level (headquarters "-S",
 * city "-C").
 */
enum class ResourceEnum(var resourceCode: String) {
    HomeHotSigIn("APP-SY-RLT-S"),//【总部】首页签约热力图
    HomeHotSigInCity("APP-SY-RLT-C"),//【城市/区域】首页签约热力图
    EfficiencyCity("APP-ZH-ZB-PLAN-C"),//【城市/区域】计划完成率
}
