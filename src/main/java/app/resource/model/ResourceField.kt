/*
 * Lists resource form fields, each pairing a key string with a display label; every key equals the
 * constant name except Name, Job and Phone, whose keys are lowercase.
 */
package app.resource.model

enum class  ResourceField(val key:String, val label:String) {
    type("type", "资源类型"),
    propertyCode("propertyCode", "企业性质"),
    tradeCode("tradeCode", "所属行业"),
    subdivideCode("subdivideCode", "行业细分"),
    progressCode("progressCode", "项目进展"),
    description("description", "行业地位/经营情况描述"),
    advice("advice", "项目应用建议"),
    area("area", "资源应用区域"),
    range("range", "资源应用范围"),
    appeal("appeal", "资源诉求"),
    earnings("earnings", "资源可带来收益"),

    Name("name","姓名"),
    Job("job","职务"),

    Phone("phone","电话")

}
