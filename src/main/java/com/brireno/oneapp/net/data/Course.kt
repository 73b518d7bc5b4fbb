/*
 * Course item whose getUrlType turns h5Type, knowledgeType and fileType into a short type tag.
 */
package com.brireno.oneapp.net.data

data class Course(var id: String, var title: String, var photoUrl: String, var uploadDate: String?, var uploadUserName: String?, var fileType: String?, var h5Type: String?, var knowledgeUrl: String?, var knowledgeType: String?, var courseKey: Int) {


        /**
         * A non-empty h5Type is returned as is; otherwise the checks run in order and the first
         * match returns.
         */
        fun getUrlType(): String? {
                if (!h5Type.isNullOrEmpty()) {
                        return h5Type
                }


                // CourseKnowledge needs a matching fileType: CoursePackage gives course,
                // EBookCourse gives ebook, ScormCourse gives scorm; any other fileType falls
                // through.
                if (knowledgeType.equals("CourseKnowledge") && fileType.equals("CoursePackage")) {
                        return "course"
                }
                if (knowledgeType.equals("CourseKnowledge") && fileType.equals("EBookCourse")) {
                        return "ebook"
                }
                if (knowledgeType.equals("CourseKnowledge") && fileType.equals("ScormCourse")) {
                        return "scorm"
                }
                // These checks ignore fileType; a null knowledgeType matches none of them, since
                // String?.equals is false against a non-null string.
                if (knowledgeType.equals("VideoKnowledge")) {
                        return "video"
                }
                if (knowledgeType.equals("DocumentKnowledge")) {
                        return "newdocument"
                }
                if (knowledgeType.equals("XuanYes")) {
                        return "xuanye"
                }
                return null
        }
}
