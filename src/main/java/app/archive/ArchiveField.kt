/*
 * Lists the fields of an archive record as enum constants. Each constant pairs a key string with a
 * Chinese display label and has no behaviour of its own.
 */
package app.archive

/**
 * Keys are matched as written, and their casing is not uniform: "chargedept" is all lower case
 * while "boxNumber" is camel case. A new constant's key must be copied exactly.
 */
enum class ArchiveField(val key: String, val label: String) {
    /**
     * 档案实体字段
     */
    Charger("charger", "责任者"),
    ChargeDept("chargedept", "责任部门"),
    Duration("duration", "保管期限"),
    SecertDuration("secertduration", "保密期限"),
    Secert("secert", "密级"),
    Carrier("carrier", "载体形式"),
    Objtype("objtype", "实体类型"),
    Entitynum("entitynum", "实体数量"),
    Page("page", "页数"),
    Storageroom("storageroom", "柜号"),
    BoxNumber("boxNumber", "盒号"),
    BusinessNumber("businessNumber", "流程/文号/合同号/照片号"),
    ContractAmount("contractAmount", "合同金额"),
    Attn("attn", "经办人"),
    ProcessNumber("processNumber", "流程编号"),
    ProcessName("processName", "流程名称"),
    SourceSystem("sourceSystem", "来源系统"),
    SourceURL("sourceURL", "来源网址"),
    Reason("reason", "事由"),
    Location("location", "地点"),
    Character("character", "人物"),
    SeeNo("seeNo", "参见号"),
    CityCode("cityCode", "城市代号"),
    ProjectCode("projectCode", "项目代号"),
    ProjectName("projectName", "项目名称"),
    ProjectPeriodNumber("projectPeriodNumber", "项目期号"),
    RoomNumber("roomNumber", "楼栋-单元-楼层房号"),
    PlotPeriodGroup("plotPeriodGroup", "地块/期数/组团"),
    NumberOfFiles("numberOfFiles", "文件数量"),
    NumberOfDrawing("numberOfDrawing", "图纸数量"),
    TransferredBy("transferredBy", "移交人"),
    SignedBy("signedBy", "签收人"),
    Writtendate("writtendate", "签收日期"),
    Reorganizedate("reorganizedate", "整编时间"),
    Archivedate("archivedate", "归档时间"),
    IfInbound("ifInbound", "是否上架"),
    LaunchTime("launchTime", "上架时间"),
    Entrystate("entrystate", "档案状态"),
    LittleStatus("littleStatus", "流程状态"),
    IfDossiered("ifDossiered", "是否卷内文件"),
    Note("note", "备注")
}
