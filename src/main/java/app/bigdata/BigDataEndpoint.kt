/*
 * Holds the request paths of the big-data dashboard queries, one constant per chart or table,
 * grouped by the Chinese comment prefixes (project, supply, signing, payback, cost, efficiency,
 * customer, financing, income, capital, income-and-expense). Each constant carries a city-level
 * path and a project-level path, both relative with no leading slash. A caller picks one of the
 * two by the level it is querying, and the enum itself builds no URL and sends nothing.
 */
package app.bigdata

/**
 * cityPath and projectPath are read-only. ProjectTrader, ProjectFuture, the MoneyPayback to
 * MoneyCost group and the four Ie constants leave projectPath blank, so a caller switching to
 * project level must check for a blank path before using it. Most pairs differ only in a final
 * city/project segment. FinancingCity instead appends "/project" to its city path, and InCome
 * pairs getIncomeTotal with getIncomeDetails.
 */
enum class BigDataEndpoint(val cityPath: String, val projectPath: String) {
    //项目-项目基本信息
    ProjectData(
        "extra/bigdata/project/projectData/city",
        "extra/bigdata/project/projectData/project"
    ),
    //项目-商务信息（仅有城市）
    ProjectTrader(
        "extra/bigdata/project/traderInfo/city",
        ""
    ),
    //项目-某城市未来项目情况
    ProjectFuture(
        "extra/bigdata/project/citydata/futureProject",
        ""
    ),
    //供货-项目供货总则
    SupplyRate(
        "extra/bigdata/supply/projectSupply/city",
        "extra/bigdata/supply/projectSupply/project"
    ),
    //供货-项目供货及拟供货明细
    SupplyDetail(
        "extra/bigdata/supply/supplyDetail/city",
        "extra/bigdata/supply/supplyDetail/project"
    ),
    //供货-未来供货信息
    SupplyFuture(
        "extra/bigdata/supply/futureSupplyInfo/city",
        "extra/bigdata/supply/futureSupplyInfo/project"
    ),
    //签约-签约汇总信息
    SignInfo(
        "extra/bigdata/signing/signInfo/city",
        "extra/bigdata/signing/signInfo/project"
    ),
    //回款-某项目回款周期
    PayBackPeriod(
        "extra/bigdata/payback/period/city",
        "extra/bigdata/payback/period/project"
    ),
    //回款-某项目回款信息
    PayBackTop(
        "extra/bigdata/payback/top/city",
        "extra/bigdata/payback/top/project"
    ),
    //回款-某项目回款金额
    PayBackMoney(
        "extra/bigdata/payback/paybackInfo/city",
        "extra/bigdata/payback/paybackInfo/project"
    ), //成本-销售费用
    /**
     * The three cost constants share the pattern fee/<kind>/city and fee/<kind>/project, so a
     * further fee kind would follow the same two paths.
     */
    CostSale(
        "extra/bigdata/fee/sale/city",
        "extra/bigdata/fee/sale/project"
    ),
    //成本-管理费用
    CostManage(
        "extra/bigdata/fee/manage/city",
        "extra/bigdata/fee/manage/project"
    ),
    //成本-财务费用
    CostFinance(
        "extra/bigdata/fee/finance/city",
        "extra/bigdata/fee/finance/project"
    ),
    //效率-里程碑明细
    EfficiencyMileston(
        "extra/bigdata/efficiency/mileston/city",
        "extra/bigdata/efficiency/mileston/project"
    ),
    //效率-里程碑节点达成率
    EfficiencyMilestoneNodeRate(
        "extra/bigdata/efficiency/milestoneNodeRate/city",
        "extra/bigdata/efficiency/milestoneNodeRate/project"
    ),
    //效率-首开节点达成率
    EfficiencyFirstNodeRate(
        "extra/bigdata/efficiency/firstNodeRate/city",
        "extra/bigdata/efficiency/firstNodeRate/project"
    ),
    //客户-城市客户评价
    ClientHouseholdReports(
        "extra/bigdata/customer/householdReports/city",
        "extra/bigdata/customer/householdReports/project"
    ),

    //客户-城市投诉建议
    ClientComplaints(
        "extra/bigdata/customer/complaints/city",
        "extra/bigdata/customer/complaints/project"
    ),
    //融资- 各城市融资情况
    FinancingCity(
        "extra/bigdata/financing/getEachCityFinancingTable",
        "extra/bigdata/financing/getEachCityFinancingTable/project"
    ),

    //融资- 区域/单体 表外融资余额
    FinancingOutBalance(
        "extra/bigdata/financing/getTableFinancingStructureCity",
        "extra/bigdata/financing/getTableFinancingStructureByProject"
    ),
    //融资- 融资回款
    FinancingPayBack(
        "extra/bigdata/financing/getFinancingRepaymentCity",
        "extra/bigdata/financing/getFinancingRepaymentByProject"
    ),
    //融资- 融资概况汇总
    FinancingOutline(
        "extra/bigdata/financing/summary/city",
        "extra/bigdata/financing/summary/project"
    ),
    //融资- 全账面融资余额
    FinancingBalance(
        "extra/bigdata/financing/getTotalFinancingBalance/city",
        "extra/bigdata/financing/getTotalFinancingBalance/project"

    ),
    //收入-收入汇总/明细
    InCome(
        "extra/bigdata/income/getIncomeTotal",
        "extra/bigdata/income/getIncomeDetails"
    ),
    //回款-某城市项目回款排行
    MoneyPayback(
        "extra/bigdata/capital/payback/top/city",
        ""
    ),
    //资金-某城市项目资金结余排行
    MoneyCapital(
        "extra/bigdata/capital/capital/top/city",
        ""
    ),
    //融资-城市各类融资明细
    MoneyFinancing(
        "extra/bigdata/capital/financing/info",
        ""
    ),
    //资金-资金支出（仅有城市）
    MoneyCost(
        "extra/bigdata/capital/expense/info",
        ""
    ), //收支-收入
    IeInComeInfo(
        "extra/bigdata/shouzhi/income/info",
        ""
    ), //收支-管理
    IeManageInfo(
        "extra/bigdata/shouzhi/manage/info",
        ""
    ), //收支-利润
    IeProfitInfo(
        "extra/bigdata/shouzhi/profit/info",
        ""
    ),
    /**
     * IeSixInfo, like the other shouzhi constants, has only a city-level path, and unlike them it
     * carries no category comment.
     */
    IeSixInfo(
        "extra/bigdata/shouzhi/six/info",
        ""
    );
}
