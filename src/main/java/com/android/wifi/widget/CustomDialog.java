/*
 * Builds a dialog with up to two lines of text and up to two buttons. Builder's setters only
 * record values. create inflates the layout, then setText and setButton hide each text or button
 * left unset and wire clicks to the recorded listeners, so all setters must run before create.
 */
package com.android.wifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wifiunion.wifi.R;

/**
 * 自定义提示对话框：一两行提示文字，一两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * 没有设置的文字、按钮不显示
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String message2;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage2(String message2) {
			this.message2 = message2;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Each call gives a new dialog with a fresh view built from the same recorded values.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			setText((TextView) view.findViewById(R.id.message), message);
			setText((TextView) view.findViewById(R.id.message2), message2);
			setButton(dialog, (Button) view.findViewById(R.id.positiveButton), positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) view.findViewById(R.id.negativeButton), negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void setText(TextView tv, String text) {
			// null and "" both hide the line.
			if (TextUtils.isEmpty(text)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(text);
			}
		}

		private void setButton(final CustomDialog dialog, Button btn, String text, final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; "" shows a button with no label.
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			// A click never dismisses the dialog itself; the listener receives it with
			// BUTTON_POSITIVE or BUTTON_NEGATIVE and must close it when needed.
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a listener the button shows but does nothing.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
