/*
 * Declares the four state switches a status screen offers: content, empty, error and loading.
 */
package com.taldeza.statusfragment

interface iStatusFragment {

    fun showContentView();


    fun showEmptyView(message:String);

    fun showErrorView(message: String)

    fun showLoadingView()

}
