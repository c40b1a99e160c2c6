/*
 * Inflates a menu layout, keeps two optional string arguments, and forwards Uri events to its
 * host. newInstance stores the two strings under the private keys, and onCreate reads them back.
 * The host context must implement OnFragmentInteractionListener, or attaching throws. The listener
 * is held only between onAttach and onDetach.
 */
package com.galmebex.merchant.ui.dialog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galmebex.merchant.R
import kotlin.jvm.JvmStatic

/**
 * These keys are shared by newInstance, which writes them, and onCreate, which reads them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [MenuDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class MenuDialogFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * The listener is null before onAttach and after onDetach, so onButtonPressed does nothing
     * outside that window.
     */
    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_dialog, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements the listener can attach this fragment; any other context
        // gets a RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from holding on to the host after it detaches.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * The companion method is exposed as a static method so Java callers can use
         * MenuDialogFragment.newInstance directly.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MenuDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
