/*
 * Resume state for the presenter's suspending loadHomeSummary, which takes no argument besides its
 * continuation; on resume it stores the result, sets the resume flag in label and calls
 * loadHomeSummary with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package com.brireno.oneapp.ui.v2.home

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class KeyDataSummaryContinuation(private val presenter: HomePresenter, completion: Continuation<Any?>?): ContinuationImpl(completion) {
  /**
   * Holds the outcome handed in by the last resume, whether a value or a failure.
   */
  private var result: Result<Any?>? = null
  private var label: Int = 0
  private var savedReceiver: Any? = null
  private var savedScope: Any? = null
  private var savedOrgIdRef: Any? = null
  private var savedResourceCodeRef: Any? = null
  private var savedHotDataRef: Any? = null
  private var savedResponse: Any? = null
  private var savedData: Any? = null
  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    this.label = this.label or Int.MIN_VALUE
    // Re-enters the suspended presenter call with this continuation passed explicitly.
    return (presenter::loadHomeSummary as (Continuation<Any?>) -> Any?)(this)
  }
}
