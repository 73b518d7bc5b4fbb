package com.brireno.modulebase.auth

/**
 * 特殊权限枚举
 */
enum class FeaturesEnum(var resourceCode: String, var hexCode: Long) {

    //==========Top=============
    Home("APP-SY", 0x8000000000L),//首页
    /**
     * Each hexCode must be a distinct single bit of a Long. FeaturesUtils ORs them into one mask,
     * so a shared bit would make two features grant each other.
     */
    Collaboration("APP-XZ", 0x10000000000L),//协作
    Command("APP-ZH", 0x1L),//指挥中心
    Profile("APP-WD", 0x2L),//我的

    //==========二级=============
    HomeDataSummary("APP-SY-RDZB-S", 0x4L),//【总部】首页园队数据指标
    HomeDataSummaryCity("APP-SY-RDZB-C", 0x8L),//【城市/区域】首页园队数据指标
    HomeOA("APP-SY-LCSP-LD", 0x10L),//【领导】首页流程审批菜单
    HomeOAStaff("APP-SY-LCSP-YG", 0x20L),//【员工】首页流程审批菜单
    Alert("APP-ZH-YJ", 0x100L),//指挥中心预警
    Task("APP-ZH-RW", 0x200L),//指挥中心任务
    /**
     * This code is a prefix of the HomeOA and HomeOAStaff codes. Matching is exact, so granting
     * APP-SY-LCSP-LD does not set this bit.
     */
    HomeLCSP("APP-SY-LCSP", 0x400L),//【员工/领导】首页流程审批菜单
    HomeKSYJ("APP-SY-RWYJ-KSYJ", 0x800L),//【员工/领导】日程-任务一级列表
    HomeYJ("APP-SY-RWYJ-YJ", 0x1000L),//【员工/领导】日程-任务顾问建议
    HomeTASK("APP-SY-RWYJ-TASK", 0x2000L),//【员工/领导】日程-任务会议待办
    HomeQYCJD("APP-SY-QYCJD", 0x4000L),//首页的常用应用控制
    TabLayoutFinancing("APP-ZH-ZB-RZ", 0x8000L),//【总部】区域数据报表筛选报表
    TabLayoutCost("APP-ZH-ZB-FY", 0x10000L),//【总部】区域数据报表成本费用报表
    TabLayoutInCome("APP-ZH-ZB-SR", 0x20000L),//【总部】区域数据报表收入报表
    TabLayoutEfficiency("APP-ZH-ZB-PLAN", 0x40000L),//【总部】计划完成率
    TabLayoutClient("APP-ZH-ZB-KH", 0x80000L),//【总部】客户经营情况
    TabLayoutMoney("APP-ZH-ZB-ZJ", 0x100000L),//【总部】资金经营指标
    TabLayoutInComeExpenses("APP-ZH-ZB-SZ", 0x200000L),//【总部】区域数据报表损益表报表
    News("APP-SY-NEWS", 0x400000L),//首页最新资讯
    Document("APP-SY-DOC", 0x800000L),//新闻详情
    Discover("APP-FX", 0x1000000L),//发现
    DiscoverDocument("APP-FX-ZXWD", 0x2000000L),//发现页资讯文档
    DiscoverCourse("APP-FX-RMKC", 0x4000000L),//发现页热门课程
    CommandMark("APP-ZH-RWBJ", 0x8000000L),//任务标记
    CommandAppointed("APP-ZH-RWZP", 0x10000000L),//事件指派
    CooperationAddSchedule("APP-XZ-TJRC", 0x20000000L),//添加日程
    CooperationMessage("APP-XZ-XX", 0x40000000L),//消息
    CooperationCalendar("APP-XZ-GZRL", 0x80000000L),//工作日历
    ProfileSetup("APP-WD-SZ", 0x100000000L),//设置
    ProfileWelfare("APP-WD-YGFL", 0x200000000L),//员工福利
    ProfileContact("APP-WD-DJR", 0x400000000L),//大家庭
    ProfileAuthorization("APP-WD-SZ-RLSQ", 0x800000000L),//认领授权
    ProfileCheckInReminder("APP-WD-SZ-QDTX", 0x1000000000L),//签到提醒
    ProfileAutomaticCheckIn("APP-WD-SZ-QDSZ", 0x2000000000L),//自动签到
    ProfileFollow("APP-WD-GZ", 0x4000000000L),//我的关注

    //==========WLZYK=============
    TravelExamine("WLZYK-ZYSH", 0x40000000000L),//资源审核
    TravelManager("WLZYK-XMGL", 0x20000000000L),//项目管理
    /**
     * Declared last but takes bit 0x40, between 0x20 and 0x100. The free bits left are 0x80 and
     * anything from 0x80000000000 upward.
     */
    AddSignInLocation("APP-YY-XZQDD", 0x40L);//新增签到点

}
