/*
 * Reuses the task list layout but sets up no views. The factory puts an int type and its label
 * into the arguments, and nothing in this class reads them.
 */
package com.brireno.modulecommand.ui.task.fragment

import android.os.Bundle
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulebase.base.BaseFragment

class TypedFragment: BaseFragment() {

    override fun getLayoutID(): Int {
        return LayoutIds.fragment_task_list
    }

    override fun initView() {

    }

    companion object {
        /**
         * Arguments are set before the fragment is returned, so they are kept when the system
         * re-creates it.
         */
        fun newInstance(type:Int,typeStr:String): TypedFragment {
           val bundle = Bundle()
           bundle.putInt("type",type)
           bundle.putString("typeStr",typeStr)
           val fragment = TypedFragment()
           fragment.arguments = bundle
           return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
