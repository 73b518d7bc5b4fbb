package com.brireno.moduletravel.net.data.examine

import com.brireno.moduletravel.net.data.resource.LinkManData

/**
 * Detail of one examined resource. Only advice, status and approvalStatus may be null; every other
 * field, including linkman and changeLogObj, is typed non-null. As a data class, its equals,
 * hashCode and copy cover all the constructor properties.
 */
data class ExamineDetailData (
        val resourceName:String, //协会名称
        val socialCreditCode:String, //统一社会信用代码
        val images:String,  //图片id集合
        val type:String, //协会类型
        val property:String, //协会性质
        val propertyCode:String, //协会性质编码
        val trade:String,       //所属行业
        val tradeCode:String,        //所属行业编码
        val subdivide:String,//协会细分
        val subdivideCode:String,//协会细分编码
        val description:String,  //基本描述
        val advice:String?,     //备注
        val progress:String,//维护进度
        val progressCode:String,//维护进度编码
        val province:String, //所属省份
        val city:String,  //所属城市
        val resRange:String,    //协会联系地址
        val appeal:String,      //协会诉求
        val earnings:String, //收益方式
        val linkman: List<LinkManData>, //联系人集合
        val status:String?,  //是否正式资源
        val approvalStatus:String?,  //审批状态
        val inputorId:String,//录入人ID
        val inputorCode:String,//录入人编码
        val inputorJob:String,//录入人岗位
        val inputorCompany:String,//录入人公司
        val inputorName:String, //录入人名字
        val projectName:String, //产业名称
        val reason:String, //拒绝理由
        val applyId:String,//申请人ID
        val applyCode:String,//申请人编码
        val applyName:String,//申请人
        val applyJob:String,//申请人岗位
        val applyCompany:String?,//申请人公司
        val area:String,//所属区县
        val changeLogObj: ChangeData
)
