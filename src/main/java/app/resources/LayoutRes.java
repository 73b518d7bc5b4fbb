/*
 * Lists the user module's layout ids for its activities, fragments, dialogs and list rows, copied
 * from R. Names mix camelCase and resource-style spelling, and a field's spelling never changes
 * which resource it reads.
 */
package app.resources;

import com.brireno.moduleuser.R;

// Layout resources of the user module, each taken from R.
public final class LayoutRes
{
	/**
	 * activitySearch here is the user module's activity_search. It is a different resource from
	 * app.res.ids.LayoutIds.activitySearch, which reads archives_activity_search from the business
	 * module.
	 */
	public static final int activitySearch = R.layout.activity_search;
	public static final int activity_choose_icon = R.layout.activity_choose_icon;
	public static final int activity_work_date_authorization = R.layout.activity_work_date_authorization;
	public static final int fragment_oa = R.layout.fragment_oa;
	public static final int fragment_search_dept = R.layout.fragment_search_dept;
	/**
	 * Row layouts for the attention, check, member and contact lists; itemMember and
	 * itemMemberMore are separate resources.
	 */
	public static final int itemAttention = R.layout.item_attention;
	public static final int itemCheckBean = R.layout.item_check_bean;
	public static final int itemMember = R.layout.item_member;
	public static final int itemMemberMore = R.layout.item_member_more;
	public static final int item_department = R.layout.item_department;
	public static final int item_pending_check = R.layout.item_pending_check;
	public static final int item_user_contacts = R.layout.item_user_contacts;
	public static final int item_user_detail = R.layout.item_user_detail;
	public static final int linkManItem = R.layout.link_man_item;
	public static final int meetingItem = R.layout.meeting_item;
	public static final int oaItem = R.layout.oa_item;
	public static final int popupWindowItem = R.layout.popup_window_item;
	/**
	 * The attendance and location-choosing screens come first, followed by the apply-for, number
	 * picker and remind type dialogs.
	 */
	public static final int activityUserAttendance = R.layout.activity_user_attendance;
	public static final int activityUserLocationChoose = R.layout.activity_user_location_choose;
	public static final int dialog_apply_for = R.layout.dialog_apply_for;
	public static final int dialog_number_picker = R.layout.dialog_number_picker;
	public static final int dialog_remind_type = R.layout.dialog_remind_type;
	/**
	 * fragment_calendar_schedule and fragment_schedule_calendar are two distinct layouts whose
	 * names differ only in word order.
	 */
	public static final int fragment_calendar_schedule = R.layout.fragment_calendar_schedule;
	public static final int fragment_schedule_calendar = R.layout.fragment_schedule_calendar;
	public static final int itemDayDetail = R.layout.item_day_detail;
	/**
	 * itemRemind and itemRemindFoot are separate resources from item_schedule_remind and
	 * item_schedule_remind_add further down.
	 */
	public static final int itemRemind = R.layout.item_remind;
	public static final int itemRemindFoot = R.layout.item_remind_foot;
	public static final int itemSignInRecord = R.layout.item_sign_in_record;
	/**
	 * Attendance rows are split into a group layout and a child layout.
	 */
	public static final int item_attendance_child = R.layout.item_attendance_child;
	public static final int item_attendance_group = R.layout.item_attendance_group;
	public static final int item_message_notice = R.layout.item_message_notice;
	public static final int item_poi = R.layout.item_poi;
	public static final int item_schedule_remind = R.layout.item_schedule_remind;
	public static final int item_schedule_remind_add = R.layout.item_schedule_remind_add;
	public static final int item_sign_record = R.layout.item_sign_record;
	public static final int layout_message_notice = R.layout.layout_message_notice;
	/**
	 * Schedule rows: a general item plus meeting, plan and sign-in variants, each with its own
	 * layout.
	 */
	public static final int scheduleItem = R.layout.schedule_item;
	public static final int scheduleMeetingItem = R.layout.schedule_meeting_item;
	public static final int schedulePlanItem = R.layout.schedule_plan_item;
	public static final int scheduleSignInItem = R.layout.schedule_sign_in_item;
}
