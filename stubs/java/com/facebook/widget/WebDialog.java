// Stand-in for the Facebook SDK's WebDialog: a plain feed dialog whose Share button completes with a post_id.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/**
	 * Share completes with a new post_id; Cancel (or Back) completes with an empty Bundle.
	 */
	private WebDialog(Context context, Bundle parameters, final OnCompleteListener listener) {
		super(context);
		setTitle(parameters.getString("name"));
		setMessage(parameters.getString("description") + "\n\n" + parameters.getString("link"));
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle(1);
				values.putString("post_id", "post-" + UUID.randomUUID().toString());
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(new Bundle(), null);
			}
		});
		// Back here gives an empty Bundle and no error; the Facebook SDK gives null values and a
		// FacebookOperationCanceledException.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onComplete(new Bundle(), null);
			}
		});
	}

	public static class FeedDialogBuilder {
		private final Context mContext;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		/**
		 * The session is ignored here; the SDK reads its access token.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mParameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParameters, mListener);
		}
	}
}
