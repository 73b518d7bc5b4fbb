package app.user.enums

/**
 *  RequestCode
 *  ResultCode
 */
enum class PageRequestCode(val requestCode : Int , val resultCode : Int) {
    /**
     * A resultCode of -1 equals Activity.RESULT_OK, and TOCLIPDOARD uses 34 for both codes.
     */
    TOCHECKPEOPLE(17,18),
    TODEPARTMENT(19,20),
    TOCHOOSEICON(49, 50), //选择头像
    TOUSERDETAIL(51,52), //点击进入用户详情
    TOPHOTOALBUM(22,-1), //打开相册
    TOCAMER(33,-1), //打开相机
    TOCLIPDOARD(34,34), //复制内容
    LOCATIONCHOOSE(35,36), //位置选择
    TOSEARCH(37, 38),//进入搜索界面
}
