/*
 * Dialog with the app's dialog style and base layout, whose body is replaced through setContent;
 * touching outside the dialog cancels it.
 */
package org.garvivo.android.catwhatif.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.catwhatif.R;

public class ContentDialog extends Dialog {
	private LinearLayout contentLayout;
	
	public ContentDialog(Context context) {
		super(context, R.style.Garvivo_Dialog);
		setContentView(R.layout.dialog_base);
		contentLayout = findViewById(R.id.LayoutRoot);
		setCanceledOnTouchOutside(true);
	}
	
	public void setContent(View view) {
		// Clearing first leaves exactly one child, so the last view passed in is the one shown.
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
