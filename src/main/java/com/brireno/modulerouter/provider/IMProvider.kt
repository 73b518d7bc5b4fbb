/*
 * Declares an ARouter provider contract that adds no members beyond IProvider.
 */
package com.brireno.modulerouter.provider

import com.alibaba.android.arouter.facade.template.IProvider

interface IMProvider : IProvider {

}
