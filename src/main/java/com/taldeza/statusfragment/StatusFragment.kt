/*
 * Shows one of four state views (content, empty, error or loading) inside a single FrameLayout.
 * onCreateView inflates the loading, error and empty layouts plus the root layout and looks up the
 * container; each show method then clears the container and adds the chosen view. Every show
 * method needs onCreateView to have run first, and showContentView also needs contentView to be
 * assigned.
 */
package com.taldeza.statusfragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class StatusFragment : Fragment(), iStatusFragment {
    val TAG = StatusFragment::class

    /**
     * Holds one state view at a time; it is set in onCreateView, so a show method called before
     * that throws, because the property is lateinit.
     */
    protected lateinit var containerView: FrameLayout

    override fun showContentView() {
        addView(contentView)
    }

    override fun showEmptyView(message: String) {
        addView(emptyView)
    }

    override fun showErrorView(message: String) {
        addView(errorView)
    }

    override fun showLoadingView() {
        addView(loadingView)
    }

    /**
     * Clearing first keeps a single child and detaches the previous view, so the same state view
     * can be added again later without the already-has-a-parent error.
     */
    private fun addView(stateView: View) {
        containerView.removeAllViews();
        containerView.addView(stateView)
    }

    protected lateinit var rootView: View
    protected lateinit var emptyView: View
    protected lateinit var errorView: View
    protected lateinit var loadingView: View

    /**
     * Never assigned in this class; it must be set before showContentView runs, or the lateinit
     * access throws.
     */
    protected lateinit var contentView: View


    enum class EmptyViewTypeEnum {
        FULL_CONTENT, ICON_TITLE_UPDOWN, ICON_TITLE_SLIDE, TITLE
    }

    enum class LoadingViewTypeEnum {
        FULL_CONTENT, ICON_PROGRESS, PROGRESS
    }

    enum class ErrorViewTypeEnum {
        FULL_CONTENT, ICON_TITLE_UPDOWN, ICON_TITLE_SLIDE, TITLE
    }


    protected lateinit var emptyType: EmptyViewTypeEnum

    protected lateinit var errorType: EmptyViewTypeEnum

    protected lateinit var loadType: LoadingViewTypeEnum

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The state layouts are inflated with attachToRoot false, so none is shown until addView
        // places it in the container.
        loadingView= inflater.inflate(R.layout.layout_loading_full,container,false)
        errorView= inflater.inflate(R.layout.layout_error_full,container,false)
        emptyView= inflater.inflate(R.layout.layout_empty_full,container,false)
        rootView = inflater.inflate(R.layout.fragment_base_status, container, false)
        containerView = rootView.findViewById(R.id.containerView)
        return rootView
    }



}
