/*
 * Folds resource codes that match FeaturesEnum entries into one Long bit mask, so each feature
 * check is a single AND with the entry's hexCode.
 */
package com.brireno.modulebase.auth

/**
 * 特殊权限判断
 */
object FeaturesUtils {

    private var stateses = 0L


    fun hasPermission(featuresEnum: FeaturesEnum): Boolean {
        return stateses and featuresEnum.hexCode != 0L
    }

    fun init(authResourceList: List<String>?) {
        stateses = 0L
        // A null list leaves the mask at zero, which denies every feature.
        authResourceList ?: return

        FeaturesEnum.values().forEach { featuresEnum ->
            authResourceList.forEach { authResource ->
                if (featuresEnum.resourceCode == authResource) {
                    stateses = stateses or featuresEnum.hexCode
                }
            }
        }
    }

}
