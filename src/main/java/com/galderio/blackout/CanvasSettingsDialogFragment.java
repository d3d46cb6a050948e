/*
 * Dialog for editing the stroke width, colour and opacity of a PaintSettings object passed in the
 * fragment arguments. The host activity must implement CanvasSettingsDialogListener. On OK the
 * listener receives this fragment and calls getPaintSettings, which copies the picker's colour
 * into the settings. Width and opacity are written to the settings live as their controls move;
 * the colour is read only when getPaintSettings is called.
 */
package com.galderio.blackout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class CanvasSettingsDialogFragment extends DialogFragment implements OpacityBar.OnOpacityChangedListener {

    private ColorPicker mPicker;
    /**
     * onCreateDialog replaces this object with the one taken from the arguments, and all later
     * edits go to that one.
     */
    private PaintSettings paintSettings = new PaintSettings();
    private CanvasSettingsDialogListener canvasSettingsDialogListener;

    /**
     * Called by the opacity bar, which is registered with this fragment as its listener in
     * onCreateDialog.
     */
    @Override
    public void onOpacityChanged(int opacity) {
        paintSettings.setOpacity(opacity);
    }

    public interface CanvasSettingsDialogListener {
        void onDialogPositiveClick(CanvasSettingsDialogFragment dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checking the cast at attach time makes a host that lacks the interface fail at once,
            // with a message naming the activity, instead of failing when OK is pressed.
            canvasSettingsDialogListener = (CanvasSettingsDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CanvasSettingsDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // The fragment must be given arguments holding a PaintSettings under
        // ARGUMENT_KEY_PAINTSETTINGS. Without arguments getArguments() returns null and this line
        // throws.
        paintSettings = (PaintSettings) this.getArguments().get(Constants.ARGUMENT_KEY_PAINTSETTINGS);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View canvasSettingsDialogView = inflater.inflate(R.layout.fragment_canvas_settings_dialog, null);

        builder.setView(canvasSettingsDialogView)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes the fragment itself so the listener can call getPaintSettings for
                        // the result.
                        canvasSettingsDialogListener.onDialogPositiveClick(CanvasSettingsDialogFragment.this);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    // Cancel does no work here, but width and opacity changes have already been
                    // written into paintSettings as the controls moved.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();

        SeekBar seekBarStrokeWidth = (SeekBar) canvasSettingsDialogView.findViewById(R.id.seekBarStrokeWidth);
        // Limits the seek bar to the range 0 to 100, which is Config.MAX_STROKE_WIDTH.
        seekBarStrokeWidth.setMax(Config.MAX_STROKE_WIDTH);
        seekBarStrokeWidth.setProgress(paintSettings.getStrokeWidth());
        seekBarStrokeWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int strokeWidth, boolean fromUser) {
                paintSettings.setStrokeWidth(strokeWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mPicker = (ColorPicker) canvasSettingsDialogView.findViewById(R.id.picker);
        mPicker.setShowOldCenterColor(false);

        OpacityBar opacityBar = (OpacityBar) canvasSettingsDialogView.findViewById(R.id.opacitybar);
        opacityBar.setOnOpacityChangedListener(this);

        SVBar svBar = (SVBar) canvasSettingsDialogView.findViewById(R.id.svbar);

        // Attaching the saturation/value bar and the opacity bar makes them adjust the colour the
        // picker returns.
        mPicker.addSVBar(svBar);
        mPicker.addOpacityBar(opacityBar);
        mPicker.setColor(paintSettings.getColor());
        return dialog;
    }

    /**
     * Valid only after onCreateDialog has run; before that mPicker is null.
     */
    public PaintSettings getPaintSettings() {
        paintSettings.setColor(mPicker.getColor());
        return paintSettings;
    }
}
