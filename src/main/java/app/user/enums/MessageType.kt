/*
 * Message types, each tying a numeric typeId from 0 to 7 to a module name and a route string.
 */
package app.user.enums

/**
 * 消息类型
 */
enum class MessageType(val typeId: Int, val module: String, val route: String) {
    Task(0, "app", "index_task"), Alert(1, "app", "index_msg"), BPM(
        2, "oa", "bpm"
    ),
    INVEST(3, "invest", "invest"), FEEDBACK(4, "system", "feedback"), SYSTEM(
        5, "system", "system"
    ),
    TRAVEL(6, "ct", "resource"), WARNING(7, "warning", "task")
}
