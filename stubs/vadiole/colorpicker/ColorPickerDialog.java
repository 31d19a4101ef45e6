// Stand-in for the vadiole colour picker dialog, which no reachable registry serves. A small
// working picker: a swatch shows the colour, three bars set its red, green and blue, OK hands the
// opaque colour to the listener and Cancel hands nothing. The colour lives in the arguments, so a
// re-created dialog keeps it.
package vadiole.colorpicker;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ColorPickerDialog extends DialogFragment {
    private static final String KEY_COLOR = "color";
    private static final String KEY_OK_TEXT = "ok_text";
    private static final String KEY_CANCEL_TEXT = "cancel_text";

    private OnColorSelectedListener listener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        View swatch = new View(requireContext());
        swatch.setBackgroundColor(args.getInt(KEY_COLOR));
        layout.addView(swatch, ViewGroup.LayoutParams.MATCH_PARENT, padding * 2);
        // One bar for each channel, red, green then blue, tinted in its channel's colour.
        for (int shift = 16; shift >= 0; shift -= 8) {
            int channelShift = shift;
            SeekBar bar = new SeekBar(requireContext());
            bar.setMax(255);
            bar.setProgress(args.getInt(KEY_COLOR) >> shift & 0xFF);
            ColorStateList tint = ColorStateList.valueOf(0xFF000000 | 0xFF << shift);
            bar.setProgressTintList(tint);
            bar.setThumbTintList(tint);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int color = args.getInt(KEY_COLOR) & ~(0xFF << channelShift) | progress << channelShift;
                    args.putInt(KEY_COLOR, color);
                    swatch.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(bar);
        }
        return new AlertDialog.Builder(requireContext())
                .setView(layout)
                .setPositiveButton(args.getInt(KEY_OK_TEXT, android.R.string.ok), (dialog, which) -> {
                    // A dialog re-created by the system has lost the caller's listener.
                    if (listener != null) listener.onColorSelected(args.getInt(KEY_COLOR));
                })
                .setNegativeButton(args.getInt(KEY_CANCEL_TEXT, android.R.string.cancel), null)
                .create();
    }

    public static class Builder {
        private final Bundle args = new Bundle();
        private OnColorSelectedListener listener;

        // RGB is the only model here, so there is none to switch to.
        public Builder setColorModel(ColorModel colorModel) {
            return this;
        }

        public Builder setColorModelSwitchEnabled(boolean enabled) {
            return this;
        }

        public Builder setInitialColor(int color) {
            args.putInt(KEY_COLOR, 0xFF000000 | color);
            return this;
        }

        public Builder setButtonOkText(int textId) {
            args.putInt(KEY_OK_TEXT, textId);
            return this;
        }

        public Builder setButtonCancelText(int textId) {
            args.putInt(KEY_CANCEL_TEXT, textId);
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
