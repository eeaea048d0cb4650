/*
 * Shows a dialog for editing one AlprItem: its image, its number text and a plate type picked from
 * a fixed list. The caller builds it through newInstance, which stores the item as Gson JSON in
 * the arguments; onCreate reads it back, and onViewCreated fills the fields, wires the buttons and
 * observes the view model. Save validates the input, writes it into the item and submits it to
 * ItemViewModel. When the view model reports success, the dialog closes and calls the hosting
 * activity's listener with the same itemType and itemPos it was created with.
 */
package app.zentevia.edit

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.zentevia.model.AlprItem
import app.capture.ItemViewModel
import app.capture.UploadState
import app.databinding.ItemEditBinding
import app.imageloader.ImageLoader
import app.imageloader.ImageUtils
import util.RegExpValidator
import app.imageloader.Result
import app.res.AppStrings
import app.res.LayoutRes
import com.google.gson.GsonBuilder

class ItemEditDialog : DialogFragment() {
    private var listener: ItemEditListener? = null

    /**
     * Scoped to this dialog through ViewModelProvider(this), so the submit in onSaveClick and the
     * result observed in observeViewModel share one instance.
     */
    private val viewModel: ItemViewModel by lazy { ViewModelProvider(this).get(ItemViewModel::class.java) }

    private lateinit var viewBinding: ItemEditBinding

    private lateinit var item: AlprItem

    /**
     * The value 1 selects UploadState.Success and the update label; any other value selects
     * UploadState.Retry and the add label.
     */
    private var itemType = 0
    private var itemPos = 0

    /**
     * The order sets the spinner positions, and only index 0 is checked against the pattern on
     * save.
     */
    private val plateTypes = arrayOf(
        "Registration Number",
        "Engine Number",
        "Chassis Number",
        "Contract Number",
    )

    interface ItemEditListener {
        fun onItemSaved(itemType: Int, itemPos: Int, item: AlprItem)
        fun onItemDeleted(itemType: Int, itemPos: Int, item: AlprItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in newInstance; a missing int key reads as 0.
        itemType = requireArguments().getInt("ITEM_TYPE")
        itemPos = requireArguments().getInt("ITEM_POS")
        val json = requireArguments().getString("LPR_ITEM")
        item = GsonBuilder().create().fromJson(json, AlprItem::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        viewBinding = ItemEditBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, once the dialog window exists, so the dialog spans the screen width
        // and wraps its height.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateFields()
        setClickListeners()
        observeViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must implement ItemEditListener, or this cast throws
        // ClassCastException when the dialog attaches.
        listener = context as ItemEditListener
    }

    private fun setClickListeners() {
        viewBinding.buttonSave.setOnClickListener { onSaveClick(it) }
        viewBinding.buttonCancel.setOnClickListener { onCancelClick(it) }
    }

    private fun onSaveClick(v: View) {
        // The pattern accepts 8 to 11 letters, digits or underscores: "AB12CD345" passes, while
        // "AB-12" fails on both the hyphen and the length.
        val rftps = RegExpValidator("^[\\w]{8,11}$", "Registration Number")
        var number = viewBinding.editTextAlprItemUpdateDialog.text.toString()
        var plateType = viewBinding.spinnerPlateType.selectedItem.toString()
        // Checks run in order: an empty number is reported first, for any plate type. Only a
        // non-empty, valid value reaches the else branch, which mutates item and returns before
        // the toast.
        val errMsg: String = if (number.isEmpty()) {
            "Please enter '$plateType'"
        } else if (plateType == plateTypes[0] && !rftps.validate(number)) {
            // only registration numbers are checked against the pattern
            rftps.message
        } else {
            item.plateType = plateType
            item.number = number
            viewModel.submit(if (itemType == 1) UploadState.Success(item) else UploadState.Retry(item))
            return
        }
        Toast.makeText(requireActivity(), errMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * Cancel closes the dialog and then reports the item through onItemDeleted, not onItemSaved.
     */
    private fun onCancelClick(v: View) {
        dismiss()
        listener?.onItemDeleted(itemType, itemPos, item)
    }

    private fun populateFields() {
        ImageLoader.getInstance().load(item.image, viewBinding.imageView)
        viewBinding.editTextAlprItemUpdateDialog.setText(item.number)
        val adapter = ArrayAdapter(
            requireActivity(),
            LayoutRes.spinnerItem,
            plateTypes
        )
        adapter.setDropDownViewResource(LayoutRes.spinnerDropdownItem)
        viewBinding.spinnerPlateType.adapter = adapter
        // The returned index positions the spinner on the item's stored plate type.
        val i = ImageUtils.indexOfContaining(item.plateType, plateTypes)
        viewBinding.spinnerPlateType.setSelection(i)
        viewBinding.editTextAlprItemUpdateDialog.filters = arrayOf(InputFilter.AllCaps())
        // Inserted at position 0, so this filter runs before the AllCaps filter set on the line
        // above.
        viewBinding.editTextAlprItemUpdateDialog.filters = viewBinding.editTextAlprItemUpdateDialog.filters.toCollection(ArrayList()).also {
            it.add(0, ImageUtils.AllowedCharsFilter(arrayOf<Char>()))
        }.toTypedArray()
        viewBinding.buttonSave.text = resources.getText(
            if (itemType == 1) {
                AppStrings.updateButton
            } else {
                AppStrings.addButton
            }
        )
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so results stop arriving once the dialog's view is
        // destroyed.
        viewModel.result.observe(viewLifecycleOwner) { event: Result<*>? -> onUiEvent(event) }
    }

    private fun onUiEvent(event: Result<*>?) {
        // item already holds the values written in onSaveClick, so the listener receives the
        // edited item.
        if (event is Result.Success) {
            dismiss()
            listener?.onItemSaved(itemType, itemPos, item)
        } else if (event is Result.Error) {
            showError(event.message, event.isQuit)
        } else if (event is Result.Loading) {
            // nothing to show while loading
        }
    }

    private fun showError(error: String?, quit: Boolean) {
        // The quit flag is passed in but does not change the toast; a null message falls back to a
        // fixed text.
        val toast = if (error != null) {
            Toast.makeText(
                requireActivity(),
                error,
                Toast.LENGTH_LONG
            )
        } else {
            Toast.makeText(
                requireActivity(),
                "UnKnown error",
                Toast.LENGTH_LONG
            )
        }
        toast.show()
    }

    companion object Factory {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param lpr the item to edit.
         * @return A new instance of fragment ItemEditDialog.
         */
        fun newInstance(itemType: Int, itemPos: Int, lpr: AlprItem): ItemEditDialog {
            val fragment = ItemEditDialog()
            val args = Bundle()
            args.putInt("ITEM_TYPE", itemType)
            args.putInt("ITEM_POS", itemPos)
            // Serialized to JSON so the item survives in the arguments Bundle and is rebuilt in
            // onCreate.
            args.putString("LPR_ITEM", GsonBuilder().create().toJson(lpr))
            fragment.arguments = args
            return fragment
        }
    }
}
