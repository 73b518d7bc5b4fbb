package com.brireno.moduletravel.net.data.resource

/**
 * One resource as answered by resource/info and resource/mine. Besides the fields entered in the
 * input form it tells whether the user may see the archive part (hasRight), whether the user's
 * application is pending (applyIng) and whether the owner's update is under review
 * (isOwnerUpdating).
 */
data class ResourceInfoData(
    val resourceName: String, //资源名称
    val socialCreditCode: String, //统一社会信用代码
    val images: String, //图片
    val type: String, //资源级别
    val property: String, //企业性质
    val propertyCode: String, //企业性质编码
    val trade: String, //所属行业
    val tradeCode: String, //所属行业编码
    val subdivide: String, //行业细分
    val subdivideCode: String, //行业细分编码
    val description: String, //行业地位/经营情况描述
    val advice: String?, //资源应用建议
    val progress: String, //项目进展
    val progressCode: String, //项目进展编码
    val area: String, //资源应用区域
    val resRange: String, //资源应用范围
    val appeal: String, //资源诉求
    val earnings: String, //资源预期收益
    val linkman: List<LinkManData>, //联系人集合
    val hasRight: Boolean, //是否可查看档案信息
    val applyIng: Boolean?, //申请审核中
    val isOwnerUpdating: Boolean?, //变更审核中
    val usageRecord: List<UsageRecordData>?, //使用记录
    val archive: ArchiveData? //入库信息
)
