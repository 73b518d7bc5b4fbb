/*
 * Empty marker presenter interface, contravariant in its view type V.
 */
package com.brireno.modulebase.base.mvp

interface IPresenter<in V : IBaseView>
