/*
 * Inserts received content into a TextView's editable text, with the handling chosen by the
 * payload's source. Source 2 is handed back untouched. Source 3 joins every item into one text
 * that replaces the selection. Any other source replaces the selection with the first item, then
 * adds each further item on a new line after the cursor. Returning null tells the caller that
 * everything was consumed.
 */
package app.widgets;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;
public final class TextContentReceiver implements OnReceiveContentListener {

	@Override
	public ContentInfoCompat onReceive(View view, ContentInfoCompat payload) {
		if (Log.isLoggable("ReceiveContent", 3)) {
			Log.d("ReceiveContent", "onReceive: " + payload);
		}

		final int source = payload.source;
		if (source == 2) {
			// Returning the payload unchanged leaves all of its content to the default handling.
			return payload;
		} else {
			if (source == 3) {
				// All items are joined and replace the selection in one go.
				final TextView tv = (TextView) view;
				final ClipData clip = payload.clip;
				final Context context = tv.getContext();
				final int flags = payload.flags;
				final SpannableStringBuilder builder = new SpannableStringBuilder();
				for (int i = 0; i < clip.getItemCount(); i++) {
					final CharSequence litem = coerceItemText(context, clip.getItemAt(i), flags);
					if (litem != null) {
						builder.append(litem);
					}
				}
				final Editable editable = (Editable) tv.getText();
				replaceSelection(editable, builder);
				return null;
			} else {
				final ClipData clip = payload.clip;
				final int flags = payload.flags;
				final TextView tv = (TextView) view;
				final Editable editable = (Editable) tv.getText();
				final Context context = tv.getContext();
				boolean action = false;
				for (int i = 0; i < clip.getItemCount(); i++) {
					final CharSequence item = coerceItemText(context, clip.getItemAt(i), flags);
					if (item != null) {
						if (!action) {
							replaceSelection(editable, item);
							action = true;
						} else {
							// The cursor sits after the text just inserted, so items "a" and "b"
							// pasted over "xy" in "1xy2" give "1a\nb2".
							final int offset = Selection.getSelectionEnd(editable);
							editable.insert(offset, "\n");
							editable.insert(Selection.getSelectionEnd(editable), item);
						}
					}
				}
			}
			return null;
		}
	}

	public static CharSequence coerceItemText(Context context, ClipData.Item item, int flags) {
		// With flag bit 1 set, each item is coerced to text and any styling spans are dropped by
		// converting to a plain String. Otherwise styled text is kept.
		if ((flags & 1) != 0) {
			final CharSequence text = item.coerceToText(context);
			return (text instanceof Spanned) ? text.toString() : text;
		}
		return item.coerceToStyledText(context);
	}

	public static void replaceSelection(Editable ed, CharSequence replacement) {
		// Negative bounds, which appear when the text has no selection, are raised to 0, so the
		// content goes at the start.
		final int min = Math.max(0, Math.min(Selection.getSelectionStart(ed), Selection.getSelectionEnd(ed)));
		final int max = Math.max(0, Math.max(Selection.getSelectionStart(ed), Selection.getSelectionEnd(ed)));
		Selection.setSelection(ed, max);
		ed.replace(min, max, replacement);
	}
}
