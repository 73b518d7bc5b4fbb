/*
 * Empty marker interface that bounds the view types presenters accept.
 */
package com.brireno.modulebase.base.mvp

interface IBaseView
